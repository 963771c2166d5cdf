/*
 * The permissions the Google sign-in connector can request and check.
 */
package com.beldavel.LLSocialGPGS.util;

public enum LLGooglePermission {
    Profile,
    DriveAppFolder,
    GamesLite
}
