/*
 * Looks for a Frida library mapped into this process: /proc/self/maps naming frida-agent or
 * frida-gadget returns true; a maps file that can't be read counts as none.
 */
package com.brilavan.envcheck

import java.io.File

object FridaCheckUtil {

    private val fridaLibraries = listOf("frida-agent", "frida-gadget")

    @JvmStatic
    fun checkFridaIsLoad(): Boolean {
        val maps = try {
            File("/proc/self/maps").readText()
        } catch (e: Exception) {
            LogUtil.LOGE("read maps error ${e.message}")
            return false
        }
        return fridaLibraries.any { maps.contains(it) }
    }
}
