/*
 * Tests the device-environment checks of AntiUtil and RiskDeviceUtils under Robolectric by
 * changing one input at a time and asserting that the answer follows it. The inputs are a class
 * file on the test classpath, a memory-mapped file, a screenshot folder and an extra display, the
 * Build fields, secure and global settings, a system property, and a property file named by
 * GETPROP_FILE. Most tests assert false on the untouched sandbox first, so a check that always
 * answers true fails them. The root test also pins how CommandUtil returns output and reports
 * errors.
 */
package com.brilavan.envcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.SecureSettingsProvider;

@RunWith(RobolectricTestRunner.class)
public class AntiUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void checkRootFindsSuWhereWhichFindsIt() throws Exception {
        assertTrue(AntiUtil.checkRoot());
        // seq 100000 prints 9×2 + 90×3 + 900×4 + 9000×5 + 90000×6 + 7 = 588895 characters, so run
        // must return all of a large output, trailing newline included. The 30 s limit turns a run
        // that never returns into a failure.
        assertEquals(588895, Executors.newSingleThreadExecutor()
                .submit(() -> CommandUtil.INSTANCE.run(new String[]{"seq", "100000"})).get(30, TimeUnit.SECONDS).length());
        // sh exits with status 0 here, so this shows that output on stderr alone makes run throw.
        assertThrows(CommandUtil.CommandExecError.class,
                () -> CommandUtil.INSTANCE.run(new String[]{"sh", "-c", "echo failed >&2"}));
    }

    @Test
    public void checkXposedFindsAHookClassOnceItCanBeLoaded() throws Exception {
        assertFalse(AntiUtil.checkXposed());

        // ClassWriter(0) computes no frames or sizes, and this class needs none because it has no
        // methods. The bytes go under target/test-classes so that the class can be loaded by that
        // name.
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "de/robv/android/xposed/XposedHelpers", null,
                "java/lang/Object", null);
        File hookClass = new File("target/test-classes/de/robv/android/xposed/XposedHelpers.class");
        hookClass.getParentFile().mkdirs();
        Files.write(hookClass.toPath(), writer.toByteArray());
        try {
            assertTrue(AntiUtil.checkXposed());
        } finally {
            hookClass.delete();
        }
    }

    @Test
    public void checkFridaSeesAMappedFridaLibrary() throws Exception {
        assertFalse(AntiUtil.checkFrida());

        File library = new File(Files.createTempDirectory("lib").toFile(), "frida-agent-64.so");
        try (RandomAccessFile file = new RandomAccessFile(library, "rw")) {
            file.write(new byte[64]);
            // Mapping the file puts its path among the process's memory mappings, which is the
            // state checkFrida is expected to detect.
            MappedByteBuffer mapped = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, 64);
            assertTrue(AntiUtil.checkFrida());
            // Reading the buffer after the check keeps it reachable, so the mapping is not
            // released before checkFrida runs. The byte is 0 because the file was written with
            // zeros.
            assertEquals(0, mapped.get(0));
        }
    }

    @Test
    public void checkIsRecordFollowsDisplaysAndScreenshots() throws Exception {
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Screenshots");
        screenshots.mkdirs();
        // The file is made before init, so a screenshot that already exists must not count as
        // recording.
        new File(screenshots, "old.png").createNewFile();
        AntiUtil.init(app);
        assertFalse(AntiUtil.checkIsRecord());

        int display = ShadowDisplayManager.addDisplay("w100dp-h100dp");
        assertTrue(AntiUtil.checkIsRecord());
        ShadowDisplayManager.removeDisplay(display);
        assertFalse(AntiUtil.checkIsRecord());

        // The observer starts on its own thread: a screenshot is taken until one is seen, for 2 s.
        for (int i = 0; i < 40 && !AntiUtil.checkIsRecord(); i++) {
            new File(screenshots, "new" + i + ".png").createNewFile();
            Thread.sleep(50);
        }
        assertTrue(AntiUtil.checkIsRecord());
    }

    @Test
    public void checkTestRomReadsTheBuildFields() {
        assertFalse(AntiUtil.checkTestRom());

        // A mixed-case tag inside a list still counts, so the tag match ignores case.
        ShadowBuild.setTags("release-keys,Test-Keys");
        assertTrue(AntiUtil.checkTestRom());
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setType("userdebug");
        assertTrue(AntiUtil.checkTestRom());
        ShadowBuild.setType("user");
        // With type user and release keys, only the emulator image name in the fingerprint is left
        // to make this true.
        ShadowBuild.setFingerprint("vendor/sdk_phone_x86/1:user/release-keys");
        assertTrue(AntiUtil.checkTestRom());
    }

    @Test
    public void checkAccessibilityEnabledNeedsTheSwitchAndAListedService() {
        Robolectric.setupContentProvider(SecureSettingsProvider.class, "settings");
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.baidu.springer/.CaptureService");

        Settings.Secure.putString(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, "1");
        assertTrue(AntiUtil.checkAccessibilityEnabled(app));
        // The service stays listed, so the switch alone decides the answer.
        Settings.Secure.putString(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, "0");
        assertFalse(AntiUtil.checkAccessibilityEnabled(app));
    }

    @Test
    public void checkPrimeDevicePermissionLooksForTheListedAdmin() {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        assertFalse(AntiUtil.checkPrimeDevicePermission(app));

        // An active admin from the listed package makes the check true.
        shadowOf(dpm).setActiveAdmin(new ComponentName("com.baidu.springer", "com.baidu.springer.Admin"));
        assertTrue(AntiUtil.checkPrimeDevicePermission(app));
    }

    @Test
    public void checkApkIsEnableDebugReadsRoDebuggableThenTheAppFlag() throws Exception {
        File props = new File(System.getenv("GETPROP_FILE"));
        Files.write(props.toPath(), "ro.debuggable=1\n".getBytes());
        assertTrue(AntiUtil.checkApkIsEnableDebug(app));

        Files.write(props.toPath(), "ro.debuggable=0\n".getBytes());
        // With the property at 0 and the flag cleared the answer is false, so the next step shows
        // that the app flag is consulted when ro.debuggable is 0.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(AntiUtil.checkApkIsEnableDebug(app));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(AntiUtil.checkApkIsEnableDebug(app));
    }

    @Test
    public void devModeAndUsbDebugFollowTheirSettings() {
        assertFalse(RiskDeviceUtils.isDevModeOn(app));
        assertFalse(RiskDeviceUtils.isUsbDebugOn(app));

        // Android reads these two through Settings.Secure from Global; Robolectric keeps them apart.
        Settings.Secure.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertTrue(RiskDeviceUtils.isDevModeOn(app));
        // Each of the three switches is set alone and reset to 0 before the next, so each one is
        // shown to be enough by itself.
        Settings.Global.putInt(resolver, "adb_wifi_enabled", 1);
        assertTrue(RiskDeviceUtils.isUsbDebugOn(app));
        Settings.Global.putInt(resolver, "adb_wifi_enabled", 0);
        Settings.Secure.putInt(resolver, Settings.Secure.ADB_ENABLED, 1);
        assertTrue(RiskDeviceUtils.isUsbDebugOn(app));
        Settings.Secure.putInt(resolver, Settings.Secure.ADB_ENABLED, 0);
        ShadowSystemProperties.override("service.adb.tcp.port", "5555");
        assertTrue(RiskDeviceUtils.isUsbDebugOn(app));
    }
}
