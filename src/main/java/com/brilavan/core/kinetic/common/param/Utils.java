/*
 * The app's identifiers and the hosts it uploads to, read from the Application given to CoreManager.
 */
package com.brilavan.core.kinetic.common.param;

import android.provider.Settings;

import com.brilavan.core.kinetic.api.CoreManager;

public class Utils {
    /**
     * Host of each kind; "a" is the upload bucket.
     */
    private static String host(String key) {
        return "a".equals(key) ? "https://dnwx-res.oss-cn-shenzhen.aliyuncs.com/" : "";
    }

    public static String get_appid() {
        return CoreManager.getInstance().getApplication().getPackageName();
    }

    public static String get_androidid() {
        return Settings.Secure.getString(CoreManager.getInstance().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getHostUrl(String key, String path) {
        return host(key) + path;
    }
}
