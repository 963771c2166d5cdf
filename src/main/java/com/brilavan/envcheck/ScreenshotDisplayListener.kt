/*
 * A display other than the default one being added (a screen recording or a cast) sets the
 * recording flag; its removal clears it.
 */
package com.brilavan.envcheck

import android.hardware.display.DisplayManager
import android.view.Display

class ScreenshotDisplayListener : DisplayManager.DisplayListener {

    override fun onDisplayAdded(displayId: Int) {
        if (displayId != Display.DEFAULT_DISPLAY) {
            LogUtil.LOGD("display added $displayId")
            RecordDetectUtil.recording = true
        }
    }

    override fun onDisplayRemoved(displayId: Int) {
        if (displayId != Display.DEFAULT_DISPLAY) {
            LogUtil.LOGD("display removed $displayId")
            RecordDetectUtil.recording = false
        }
    }

    override fun onDisplayChanged(displayId: Int) {
    }
}
