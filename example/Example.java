/*
 * An app's part, and no more, run under Robolectric (which stands in for Android): hands its
 * Application to CoreManager, runs each environment check, uploads through the OSS service to the
 * token and OSS stand-ins, signs in through the Google sign-in stand-in, and maps a binding id.
 * It prints what each call returned and asserts nothing. Run: mvn -q test -Dtest=Example
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.alrero.dip_android.DataBinderMapperImpl;
import com.beldavel.LLSocialGPGS.util.LLGoogleSignInConnector;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.router.gen.ServicesImplGen$$AliyunOssService;
import com.brilavan.core.common.router.service.AliyunOssService;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.envcheck.AntiUtil;
import com.brilavan.envcheck.RiskDeviceUtils;
import com.google.android.gms.auth.api.signin.SignInActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.OssServers;
import standin.SecureSettingsProvider;

/**
 * Runs under RobolectricTestRunner, so Settings, activities, content providers and the files dir
 * work on the JVM; the one test goes through each area in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * String concatenation turns a null result into the text null, so a missing value still prints
     * a line.
     */
    private static void show(String call, Object result) {
        System.out.println("example: " + call + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's id, which Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // CoreManager must hold the Application before the OSS service is used, because the upload
        // folder in getRemoteUrl contains the package name and this android id, as
        // AliyunOssServiceTest's expected url shows.
        CoreManager.getInstance().init(app);
        show("CoreManager.getApplication()", CoreManager.getInstance().getApplication());

        // Registers SecureSettingsProvider under the settings authority before AntiUtil.init, so
        // content-resolver calls for that authority reach it.
        Robolectric.setupContentProvider(SecureSettingsProvider.class, "settings");
        // Paths.get throws NullPointerException when GETPROP_FILE is unset, so the run needs that
        // environment variable.
        Files.write(Paths.get(System.getenv("GETPROP_FILE")), "ro.debuggable=0\n".getBytes());
        AntiUtil.init(app);
        show("AntiUtil.checkRoot()", AntiUtil.checkRoot());
        show("AntiUtil.checkXposed()", AntiUtil.checkXposed());
        show("AntiUtil.checkFrida()", AntiUtil.checkFrida());
        show("AntiUtil.checkIsRecord()", AntiUtil.checkIsRecord());
        show("AntiUtil.checkTestRom()", AntiUtil.checkTestRom());
        show("AntiUtil.checkAccessibilityEnabled(app)", AntiUtil.checkAccessibilityEnabled(app));
        show("AntiUtil.checkPrimeDevicePermission(app)", AntiUtil.checkPrimeDevicePermission(app));
        show("AntiUtil.checkApkIsEnableDebug(app)", AntiUtil.checkApkIsEnableDebug(app));
        show("RiskDeviceUtils.isDevModeOn(app)", RiskDeviceUtils.isDevModeOn(app));
        show("RiskDeviceUtils.isUsbDebugOn(app)", RiskDeviceUtils.isUsbDebugOn(app));

        // Starts the servers before the service is fetched, since the uploads and the fetch below
        // talk to them.
        OssServers.start();
        // The generated provider maps each service interface to a SparseArray of implementations;
        // key 0 holds the one used here, cast from Object.
        AliyunOssService oss = (AliyunOssService) new ServicesImplGen$$AliyunOssService().getMap()
                .get(AliyunOssService.class).get(0);
        // The callback runs on another thread, so this future carries its dstPath and success
        // back. If both uploads report, the future keeps only the first completion.
        CompletableFuture<String> uploaded = new CompletableFuture<>();
        oss.setAliyunOssUploadCallBack((dstPath, success) -> uploaded.complete(dstPath + ", " + success));
        oss.aliyunOss_upload("a string from the example");
        File report = new File(app.getFilesDir(), "report.txt");
        Files.write(report.toPath(), "a file from the example".getBytes());
        oss.upLoadFile(report.getPath(), "example/report.txt");
        // Waits at most 30 seconds and throws TimeoutException if no result arrives.
        show("uploadResult", uploaded.get(30, TimeUnit.SECONDS));
        // A null base gives the default host, so fetching this url reads back the stored file.
        String url = oss.getRemoteUrl("example/report.txt", null);
        show("getRemoteUrl(\"example/report.txt\", null)", url);
        show("HttpClientManager.getDataByUrlsync(url).getBody()", HttpClientManager.getInstance().getDataByUrlsync(url).getBody());

        // The web client id is set before initializeInstance, the same order the connector test
        // uses.
        LLGoogleSignInConnector.requestServerAuthCode("example-web-client-id");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LLGoogleSignInConnector.initializeInstance(activity);
        LLGoogleSignInConnector connector = LLGoogleSignInConnector.getInstance();
        connector.setListener(success -> show("ILLSignInListener.onComplete", success));
        // Starts the sign-in screen for a result; the shadow of the activity hands back the
        // started intent.
        connector.authenticate(true);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get());
        // Passes the screen's result back with the original request code, as a host activity would
        // forward onActivityResult.
        connector.getActivityListener().onActivityResult(started.requestCode, screen.getResultCode(), screen.getResultIntent());
        show("getServerAuthCode()", connector.getServerAuthCode());

        // In data binding BR._all is 0, so this prints _all, which DataBinderMapperImplTest
        // expects for that id.
        show("DataBinderMapperImpl.convertBrIdToString(0)", new DataBinderMapperImpl().convertBrIdToString(0));
    }
}
