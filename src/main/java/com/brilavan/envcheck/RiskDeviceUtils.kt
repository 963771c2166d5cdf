/*
 * Collects low-level device signals: system properties read by reflection, build constants matched
 * against markers, developer and debugging switches in the settings, and a direct query of the
 * secure settings provider. Every reader catches its failures and falls back to a default, null or
 * false, so callers get a value rather than an exception.
 */
package com.brilavan.envcheck

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.lang.reflect.Method

object RiskDeviceUtils {
     @JvmStatic
     @SuppressLint("PrivateApi")
     fun getSystemProp(key: String, dft: String?): String? {
          try {
               // SystemProperties is not public API, so its static get(key, default) is looked up
               // and invoked reflectively; any failure, or a null result, returns dft.
               val c: Class<*> = Class.forName("android.os.SystemProperties")
               val m: Method =
                    c.getDeclaredMethod("get", String::class.java, String::class.java)
               m.isAccessible = true
               val result: String? = m.invoke(null, key, dft) as String?
               if (result != null) return result
          } catch (ignored: Throwable) {
          }
          return dft
     }

     @JvmStatic
     fun isDebugRom(): Boolean {
          // Each build field is lowercased and matched by substring, and the first match returns
          // true; for example a TAGS value of "release-keys,Test-Keys" matches "test-keys". Null
          // fields are skipped.
          val tagsLower: String? =
               Build.TAGS?.lowercase()
          if (tagsLower?.contains("test-keys") == true) return true
          val buildType: String? =
               Build.TYPE?.lowercase()
          // Both eng and userdebug build types count, so only other types such as user pass this
          // step.
          if (buildType?.contains("eng") == true || buildType?.contains("userdebug") == true) return true
          val product: String? =
               Build.PRODUCT?.lowercase()
          if (product?.contains("aosp") == true) return true
          val model: String? =
               Build.MODEL?.lowercase()
          if (model?.contains("aosp") == true || model?.contains("google") == true) return true
          val manufacturer: String? =
               Build.MANUFACTURER?.lowercase()
          if (manufacturer?.contains("google") == true) return true
          val fp: String? =
               Build.FINGERPRINT?.lowercase()
          if (fp?.contains("dev-keys") == true
               || fp?.contains("springer") == true || fp?.contains("sdk_phone_x86") == true
          ) return true
          val host: String? =
               Build.HOST?.lowercase()
          if (host?.contains("baidu.com") == true || host?.contains("google.com") == true || host?.contains(
                    "virtual"
               ) == true
          ) return true
          // IS_EMULATOR and IS_DEBUGGABLE are read reflectively as static fields; if IS_EMULATOR
          // is missing, the exception also skips the IS_DEBUGGABLE check and false is returned.
          try {
               val isEmulator = Build::class.java
                    .getDeclaredField("IS_EMULATOR")
               isEmulator.isAccessible = true
               // The value is converted through its string form, so only a value printing as
               // "true" in any case counts.
               if (isEmulator[null]?.toString()?.toBoolean() == true) return true
               val isDebug = Build::class.java
                    .getDeclaredField("IS_DEBUGGABLE")
               isDebug.isAccessible = true
               if (isDebug[null]?.toString()?.toBoolean() == true) return true
          } catch (ignored: Throwable) {
          }
          return false
     }

     @JvmStatic
     fun isDevModeOn(context: Context): Boolean {
          // Any failure, including a missing setting, reports the mode as off.
          return try {
               Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED
               ) != 0
          } catch (ignored: Throwable) {
               false
          }
     }

     @JvmStatic
     fun isUsbDebugOn(context: Context): Boolean {
          // The wireless debugging setting is read only from Android 11; a read failure falls
          // through to the USB check.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               try {
                    val wifiAdb = Settings.Global.getInt(
                         context.contentResolver,
                         "adb_wifi_enabled",
                         0
                    )
                    if (wifiAdb != 0) return true
               } catch (ignored: Throwable) {
               }
          }
          try {
               val usbAdb = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.ADB_ENABLED, 0
               )
               if (usbAdb > 0) return true
          } catch (ignored: Throwable) {
          }
          // As a last signal, any non-empty service.adb.tcp.port property counts as debugging on;
          // null is passed as the default, so an absent property yields false.
          val adbInSysProps: String? =
               getSystemProp("service.adb.tcp.port", null)
          return adbInSysProps != null && adbInSysProps.isNotEmpty()
     }

     @SuppressLint("SdCardPath")
     fun isOpenVPN() {

     }

     @JvmStatic
     @SuppressLint("Range")
     fun safeGetSecuritySettings(context: Context, key: String): String? {
          // The settings provider is queried directly for the value column of the row whose name
          // equals key, rather than going through Settings.Secure.
          var cursor: Cursor? = null
          try {
               cursor =
                    context.contentResolver.query(
                         Uri.parse("content://settings/secure"),
                         arrayOf("value"), "name=?", arrayOf(key),
                         null
                    )
               // No cursor or no matching row returns null, as do a null value and any exception;
               // the finally block closes the cursor on every path and ignores close errors.
               if (cursor == null || !cursor.moveToFirst()) {
                    return null
               }
               return if (cursor.isNull(0)) null else cursor.getString(0)
          } catch (e: Throwable) {
               return null
          } finally {
               try {
                    cursor?.close()
               } catch (ignored: Throwable) {
               }
          }
     }


}
