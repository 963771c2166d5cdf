/*
 * Sends debug messages to android.util.Log under the caller's tag.
 */
package com.beldavel.LLActivity.util;

import android.util.Log;

public class LLCustomDebug {
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
