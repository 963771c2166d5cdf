/*
 * Flags a debuggable environment by reading the ro.debuggable property through the getprop binary
 * and, when that is not 1, by checking the app's own debuggable flag.
 */
package com.brilavan.envcheck

import android.content.Context
import android.content.pm.ApplicationInfo

object TestRomUtil {

    private fun getProp(prop: String): String? {
        try {
            val property = arrayOf("/system/bin/getprop", prop)
            // Any failure, including error output from getprop, is printed and turned into null.
            return CommandUtil.run(property)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    fun checkIsTest(context: Context): Boolean {
        return checkDebuggableApk(context)
    }


    /**
     * 检测 ro.debuggable = 1 和 apk是否开启可调试
     */
    private fun checkDebuggableApk(context: Context): Boolean {
        val debuggable: String? = getProp("ro.debuggable")
        // Output "1\n" trims to "1" and returns true, while "0\n" and a failed (null) read fall
        // through to FLAG_DEBUGGABLE.
        // getprop 输出末尾带换行
        return if (debuggable?.trim() == "1") {
            true
        } else {
            ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0).apply {
                LogUtil.LOGD("APK Manifest 是否开启Debug $this")
            }
        }
    }

}
