/*
 * Watches the screenshots folder by its path, before API 29: a file created there sets the
 * recording flag.
 */
package com.brilavan.envcheck

import android.os.FileObserver
import java.io.File

@Suppress("DEPRECATION")
class ScreenshotPathObserver(private val dir: File, path: String) : FileObserver(path, CREATE) {

    override fun onEvent(event: Int, path: String?) = RecordDetectUtil.onScreenshotEvent(dir, event, path)
}
