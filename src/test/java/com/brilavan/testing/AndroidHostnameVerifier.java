/*
 * Android's default hostname verifier checks the name against the certificate; the JVM's refuses
 * every name. Set for the whole test run, as the OSS SDK reads the default.
 */
package com.brilavan.testing;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class AndroidHostnameVerifier extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }
}
