/*
 * Callbacks that report a permission request's or a sign-in's outcome as a boolean.
 */
package com.beldavel.LLSocialGPGS.util;

public class Interfaces {
    public interface ILLPermissionListener {
        void onComplete(boolean isPermitted);
    }

    public interface ILLSignInListener {
        void onComplete(boolean success);
    }
}
