/*
 * Watches the screenshots folder, from API 29 on: a file created there sets the recording flag.
 */
package com.brilavan.envcheck

import android.os.Build
import android.os.FileObserver
import androidx.annotation.RequiresApi
import java.io.File

@RequiresApi(Build.VERSION_CODES.Q)
class ScreenshotFileObserver(private val dir: File, file: File) : FileObserver(file, CREATE) {

    override fun onEvent(event: Int, path: String?) = RecordDetectUtil.onScreenshotEvent(dir, event, path)
}
