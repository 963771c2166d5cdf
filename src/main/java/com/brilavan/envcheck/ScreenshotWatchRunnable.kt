/*
 * Starts the screenshot observer, when there is one.
 */
package com.brilavan.envcheck

import android.os.FileObserver

class ScreenshotWatchRunnable(private val observer: FileObserver?) : Runnable {

    override fun run() {
        observer?.startWatching()
    }
}
