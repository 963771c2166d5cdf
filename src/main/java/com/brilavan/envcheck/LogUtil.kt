/*
 * Routes this package's debug and error messages to the core logger under the shared tag
 * "AntiUtil".
 */
package com.brilavan.envcheck

object LogUtil {

    @JvmStatic
    fun LOGD(msg: String) {
        com.brilavan.core.common.utils.LogUtil.d("AntiUtil", msg)
    }

    fun LOGE(msg: String) {
        com.brilavan.core.common.utils.LogUtil.e("AntiUtil", msg)
    }

}
