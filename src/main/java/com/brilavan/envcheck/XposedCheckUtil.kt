/*
 * Looks for a hook framework by trying to load its well-known class names through Class.forName;
 * the first class that resolves returns true.
 */
package com.brilavan.envcheck

object XposedCheckUtil {

    private val xposedClassNames = arrayListOf(
        "de.robv.android.xposed.IXposedHookLoadPackage",
        "de.robv.android.xposed.XC_MethodHook",
        "de.robv.android.xposed.XposedHelpers",
        "de.robv.android.xposed.XposedModule",
        "de.robv.android.xposed.callbacks.XC_LoadPackage",
    )

    fun checkHasXposed(): Boolean {
        return hasXposedClass()
    }

    private fun hasXposedClass(): Boolean {
        // Each miss only logs the exception message and moves on; errors other than
        // ClassNotFoundException are not caught here.
        xposedClassNames.forEach {
            try {
                Class.forName(it)
                return true
            } catch (e: ClassNotFoundException) {
                e.message?.let {
                    logError("getClassError $it")
                }
            }
        }
        return false
    }

    private fun logError(message: String) {
        com.brilavan.core.common.utils.LogUtil.e("XposedCheckUtil", message)
    }
}
