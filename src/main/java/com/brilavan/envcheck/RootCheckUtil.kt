/*
 * Decides whether the device is rooted by combining file checks with which lookups. checkIsRoot
 * joins three signals with non-short-circuit or, so every probe runs even after one succeeds. A
 * failing which command throws out of checkIsRoot instead of counting as false. The file checks
 * only test existence and names and never run the files.
 */
package com.brilavan.envcheck

import java.io.File
import java.io.IOException

object RootCheckUtil {
    /**
     * su 文件可能存在的路径
     * @return List<String>
     */
    private fun getSuPaths(): List<String> {
        // Fixed candidate locations; a hit on any one of them is enough.
        return listOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        )
    }

    /**
     * 是否有su文件
     *
     * @return Boolean
     */
    private fun hasSuBinary(): Boolean {
        // Stops at the first path that exists and logs it.
        getSuPaths().forEach {
            if (File(it).exists()) {
                logMessage("checkHasSU : $it")
                return true
            }
        }
        return false
    }


    private fun logMessage(msg: String) {
        com.brilavan.core.common.utils.LogUtil.d("RootCheckUtil", msg)
    }

    /**
     * 检测 /sbin 目录下是否有 Magisk 文件
     *
     * @return Boolean
     */
    private fun hasMagiskInSbin(): Boolean {
        val path = File("/sbin/")
        // A missing /sbin, an unreadable one or one with no entries returns false; any entry whose
        // name contains the lowercase marker returns true, and the match is case-sensitive.
        if (path.exists() and path.isDirectory) {
            path.listFiles()?.let {
                if (it.isNotEmpty()) {
                    it.forEach {
                        if (it.name.contains("magisk")) {
                            logMessage("check has Magisk ${it.path}")
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * which magisk 检测
     * @return Boolean
     */
    private fun hasWhichMagisk(): Boolean {
        // Any non-empty output from which counts as found; errors from the command propagate.
        val result = CommandUtil.execWhich("magisk")
        logMessage("checkWhichMagisk result : $result")
        if (result.isNotEmpty()) {
            return true
        }
        return false
    }

    /**
     * which su 检测
     * @return Boolean
     */
    private fun hasWhichSu(): Boolean {
        val result = CommandUtil.execWhich("su")
        logMessage("which exec result : $result")
        if (result.isNotEmpty()) {
            return true
        }
        return false
    }


    @Throws(CommandUtil.CommandExecError::class, IOException::class)
    fun checkIsRoot(): Boolean {
        // The magisk checks run first, then the su files, then which su; because or evaluates all
        // of them, an exception from either which call ends the whole check even when a file check
        // already matched.
        return checkMagiskOrWhich() or hasSuBinary() or hasWhichSu()
    }

    /**
     * 检测 /sbin 下的 Magisk or which magisk 命令
     * @return Boolean
     */
    private fun checkMagiskOrWhich(): Boolean {
        return hasMagiskInSbin() or hasWhichMagisk()
    }

}
