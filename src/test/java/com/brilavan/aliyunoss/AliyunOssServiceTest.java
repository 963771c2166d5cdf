/*
 * Tests the OSS service from the generated provider against the servers OssServers starts. It
 * covers string uploads named by the second they start, file uploads reported through the
 * callback, failing inputs, and how getRemoteUrl builds a url. setUp gives CoreManager the
 * Application and sets the android id, the two values the upload folder is built from. Stored
 * content is checked by fetching its remote url through HttpClientManager.
 */
package com.brilavan.aliyunoss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.provider.Settings;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.router.gen.ServicesImplGen$$AliyunOssService;
import com.brilavan.core.common.router.service.AliyunOssService;
import com.brilavan.core.kinetic.api.CoreManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import standin.OssServers;

@RunWith(RobolectricTestRunner.class)
public class AliyunOssServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AliyunOssService service;

    @Before
    public void setUp() throws Exception {
        OssServers.start();
        CoreManager.getInstance().init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        service = (AliyunOssService) new ServicesImplGen$$AliyunOssService().getMap()
                .get(AliyunOssService.class).get(0);
    }

    private static HttpResponse fetch(String url) {
        return HttpClientManager.getInstance().getDataByUrlsync(url);
    }

    /**
     * Sets a new callback whose future keeps the first dstPath and success pair it receives; any
     * later report leaves the future unchanged.
     */
    private CompletableFuture<Map.Entry<String, Boolean>> callBack() {
        CompletableFuture<Map.Entry<String, Boolean>> result = new CompletableFuture<>();
        service.setAliyunOssUploadCallBack((dstPath, success) -> result.complete(new SimpleEntry<>(dstPath, success)));
        return result;
    }

    @Test
    public void uploadsAStringUnderASecondsName() throws Exception {
        // An empty string uploads nothing and leaves no file in the files dir.
        service.aliyunOss_upload("");
        assertEquals(0, app.getFilesDir().list().length);

        // The name is the start time in whole seconds, so the call is bracketed by the seconds
        // before and after; for example, 1000.9 s and 1001.2 s give the candidates 1000 and 1001.
        long first = System.currentTimeMillis() / 1000;
        service.aliyunOss_upload("some text");
        long last = System.currentTimeMillis() / 1000;

        HttpResponse stored = null;
        // The upload runs in the background, so this tries each candidate name up to 100 times,
        // 100 ms apart (about 10 seconds), until one returns 200.
        for (int i = 0; i < 100 && (stored == null || stored.getCode() != 200); i++) {
            Thread.sleep(100);
            for (long seconds = first; seconds <= last && (stored == null || stored.getCode() != 200); seconds++) {
                stored = fetch(service.getRemoteUrl(seconds + ".text", null));
            }
        }
        assertEquals(200, stored.getCode());
        assertEquals("some text", stored.getBody());
    }

    @Test
    public void uploadsAFileAndReportsTheResult() throws Exception {
        File source = new File(app.getCacheDir(), "a.txt");
        Files.write(source.toPath(), "file body".getBytes());

        CompletableFuture<Map.Entry<String, Boolean>> uploaded = callBack();
        service.upLoadFile(source.getPath(), "logs/a.txt");
        // The callback echoes the dstPath that was given, and the fetched bytes match the file.
        assertEquals(new SimpleEntry<>("logs/a.txt", true), uploaded.get(30, TimeUnit.SECONDS));
        assertArrayEquals("file body".getBytes(), HttpClientManager.getInstance()
                .getByteDataByUrlsync(service.getRemoteUrl("logs/a.txt", "")).getByteBody());

        CompletableFuture<Map.Entry<String, Boolean>> empty = callBack();
        service.upLoadFile("", "x");
        // getNow does not wait, so an empty source path must report false on the calling thread,
        // before upLoadFile returns.
        assertEquals(new SimpleEntry<>("x", false), empty.getNow(null));

        CompletableFuture<Map.Entry<String, Boolean>> missing = callBack();
        service.upLoadFile(new File(app.getCacheDir(), "none.txt").getPath(), "logs/none.txt");
        // A missing file reports false and stores nothing under its name, so the fetch gives 404.
        assertEquals(new SimpleEntry<>("logs/none.txt", false), missing.get(30, TimeUnit.SECONDS));
        assertEquals(404, fetch(service.getRemoteUrl("logs/none.txt", null)).getCode());

        CompletableFuture<Map.Entry<String, Boolean>> noToken = callBack();
        // With standin.token.down set the upload reports false; finally clears the property so
        // later tests see it unset.
        System.setProperty("standin.token.down", "true");
        try {
            service.upLoadFile(source.getPath(), "logs/b.txt");
            assertEquals(new SimpleEntry<>("logs/b.txt", false), noToken.get(30, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("standin.token.down");
        }
    }

    /** Here the agent's System.currentTimeMillis reads SystemClock.uptimeMillis, which moves only when told. */
    @Test
    @Config(instrumentedPackages = "com.brilavan.aliyunoss")
    public void uploadsStartedInDifferentSecondsKeepTheirNames() throws Exception {
        File first = new File(app.getCacheDir(), "first.txt");
        File second = new File(app.getCacheDir(), "second.txt");
        Files.write(first.toPath(), "first".getBytes());
        Files.write(second.toPath(), "second".getBytes());
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        service.setAliyunOssUploadCallBack((dstPath, success) -> results.add(success));

        // An empty dstPath names the file after the current second. Advancing the clock one second
        // between the two uploads gives two names, for example 100.text then 101.text, so the
        // second upload cannot overwrite the first.
        String firstName = SystemClock.uptimeMillis() / 1000 + ".text";
        service.upLoadFile(first.getPath(), "");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        String secondName = SystemClock.uptimeMillis() / 1000 + ".text";
        service.upLoadFile(second.getPath(), "");

        // poll returns null on timeout, which fails the comparison with true; both results are
        // awaited before either file is fetched.
        assertEquals(true, results.poll(30, TimeUnit.SECONDS));
        assertEquals(true, results.poll(30, TimeUnit.SECONDS));
        assertEquals("first", fetch(service.getRemoteUrl(firstName, null)).getBody());
        assertEquals("second", fetch(service.getRemoteUrl(secondName, null)).getBody());
    }

    @Test
    public void remoteUrlPrefixesTheUploadFolder() {
        // game/, then the package name of Robolectric's default app, then the android id from
        // setUp.
        String folder = "game/org.robolectric.default/9774d56d682e549c/";
        assertEquals("base/" + folder + "5.text", service.getRemoteUrl("5.text", "base/"));
        // A null base uses the same url that Utils returns for key a.
        assertEquals("https://dnwx-res.oss-cn-shenzhen.aliyuncs.com/" + folder + "5.text",
                service.getRemoteUrl("5.text", null));
    }
}
