package com.beldavel.LLActivity.util;

import android.content.Intent;

public class LLInterfaces {
    /**
     * The host activity's lifecycle calls, forwarded to a plug-in; onActivityResult returns true
     * when the plug-in handled the result.
     */
    public interface ILLActivityListener {
        void onResume();

        void onPause();

        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void onStop();

        void onDestroy();
    }
}
