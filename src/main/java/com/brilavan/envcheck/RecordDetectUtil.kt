/*
 * Tracks screen capture through a display listener and a file observer on the screenshots folder,
 * and reports a single recording flag. init registers the listener on the main looper and starts a
 * background thread for the observer. checkIsRecord only reads the flag and does no detection of
 * its own.
 */
package com.brilavan.envcheck

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import java.io.File

/**
 * 屏幕录制检测
 */
object RecordDetectUtil {

    /**
     * Starts false; checkIsRecord returns it as it stands.
     */
    internal var recording = false

    fun checkIsRecord(): Boolean {
        return recording
    }

    /**
     * What both screenshot observers do with an event: a file created in the screenshots folder
     * sets the flag.
     */
    internal fun onScreenshotEvent(dir: File, event: Int, path: String?) {
        if (event and FileObserver.CREATE != 0) {
            LogUtil.LOGD("screenshot $path in $dir")
            recording = true
        }
    }

    fun init(context: Context) {
        registerDisplayListener(context)
        findScreenshotObserver().run {
            Thread(ScreenshotWatchRunnable(this)).start()
        }
    }

    private fun registerDisplayListener(context: Context) {
        // Display callbacks are delivered on the main thread through a handler bound to the
        // context's main looper.
        val handler = Handler(context.mainLooper)
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .registerDisplayListener(ScreenshotDisplayListener(), handler)
    }

    //监听截图目录中的文件变化
    private fun findScreenshotObserver(): FileObserver? {
        var fileObserver: FileObserver? = null
        // Pictures is the base when it lists at least one entry; an empty or unreadable Pictures
        // folder falls back to DCIM.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val mediaChild = pictures?.listFiles()
        val parent = if (mediaChild != null && mediaChild.isNotEmpty()) {
            pictures
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        }
        parent?.run {
            val screenshot = File(this, "Screenshots/")
            // listFiles gives null for a missing or unreadable folder; that and an empty folder
            // both return null, so no observer is created.
            val files = screenshot.listFiles()
            if (files.isNullOrEmpty()) {
                LogUtil.LOGD("Not Found $screenshot")
                return null
            } else {
                // From API 29 the observer is built from a File; on older versions it is built
                // from the absolute path string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtil.LOGD("start Watching $screenshot  by file")
                    fileObserver = ScreenshotFileObserver(screenshot, screenshot)
                } else {
                    val screenshotPath = screenshot.absolutePath
                    LogUtil.LOGD("start Watching $screenshot  by filePath")
                    fileObserver = ScreenshotPathObserver(screenshot, screenshotPath)
                }
            }

        }
        return fileObserver
    }


}
