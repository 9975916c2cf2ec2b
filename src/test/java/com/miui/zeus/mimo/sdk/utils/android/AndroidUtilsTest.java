/*
 * Unit tests for the static helpers of AndroidUtils, run on Robolectric's application with shadows
 * for the package manager, telephony, system properties and display. setUp resets the static
 * fields AndroidUtils keeps (imei, hashedMac, recordStore and the screen sizes), so a value left
 * by one test cannot answer another. The tests cover package lookups, the rules deciding when
 * getImei returns the device id, hashed ids and ROM properties, screen metrics, and the content
 * URI that installApk builds through FileProvider.
 */
package com.miui.zeus.mimo.sdk.utils.android;

import static android.Manifest.permission.READ_PHONE_STATE;
import static com.miui.zeus.mimo.sdk.utils.android.AndroidUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.miui.zeus.mimo.sdk.FileProvider;
import com.miui.zeus.mimo.sdk.utils.AppContextHolder;
import com.miui.zeus.mimo.sdk.utils.HashUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        imei = null;
        hashedMac = null;
        recordStore = null;
        minScreenSize = 0;
        maxScreenSize = 0;
    }

    /**
     * Registers a package with the shadow package manager; enabled set to false lets a test see
     * how helpers treat an installed but disabled app.
     */
    private void install(String pkg, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2";
        info.versionCode = 12;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = enabled;
        info.applicationInfo.nonLocalizedLabel = "Demo";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void packageQueriesForPresentDisabledAndMissing() {
        install("p.on", true);
        install("p.off", false);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "p.on";
        main.activityInfo.name = "p.on.Main";
        // Only p.on gets a launcher activity, so the launcher lookup and startAppByPackageName can
        // succeed for it alone.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("p.on"), main);

        assertEquals("1.2", getPackageVersionName(app, "p.on"));
        assertNull(getPackageVersionName(app, "p.none"));
        assertEquals(12, getPackageVersionCode(app, "p.on"));
        // A disabled package reports DISABLED_VERSION instead of its code 12, yet
        // isPackageInstalled still counts it as installed.
        assertEquals(DISABLED_VERSION, getPackageVersionCode(app, "p.off"));
        assertEquals(NOT_INSTALLED_VERSION, getPackageVersionCode(app, "p.none"));
        assertTrue(isPackageInstalled(app, "p.off"));
        assertFalse(isPackageInstalled(app, "p.none"));
        assertEquals("Demo", getAppName(app, "p.on"));
        assertNull(getAppName(app, "p.none"));
        assertEquals("p.on.Main", getLauncherActivityName(app, "p.on"));
        assertNull(getLauncherActivityName(app, "p.none"));
        // Robolectric records the start, so the next started activity shows which component was
        // resolved.
        assertTrue(startAppByPackageName(app, "p.on"));
        assertEquals("p.on.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(startAppByPackageName(app, "p.none"));
    }

    @Test
    public void imeiPermissionRulesOnApi28AndStoredId() {
        // Robolectric runs SDK 35 only (its other SDKs lack Arm's native libraries): API 28 is set.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static final and set by reflection; the finally block puts the old value back
        // so that later tests do not see API 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            imeiRulesOnApi28();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private void imeiRulesOnApi28() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860001");
        // Without READ_PHONE_STATE no id is returned, although the telephony service has one.
        assertNull(getImei(app));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Even with the permission, the restrict property set to 1 blocks the id, while 0 lets it
        // through.
        ShadowSystemProperties.override("ro.miui.restrict_imei_p", "1");
        assertNull(getImei(app));
        ShadowSystemProperties.override("ro.miui.restrict_imei_p", "0");
        assertEquals("860001", getImei(app));

        imei = null;
        // Clearing the cached imei and the record store preferences makes the next call ask the
        // device again instead of reusing a stored id.
        app.getSharedPreferences(RECORD_STORE_NAME, 0).edit().clear().commit();
        ShadowSystemProperties.override("ro.miui.restrict_imei_p", "1");
        // With the restrict property on, the privileged permission is enough on its own.
        shadowOf(app).grantPermissions(READ_PRIVILEGED_PHONE_STATE_PERMISSION);
        assertEquals("860001", getImei(app));

        imei = null;
        shadowOf(app).denyPermissions(READ_PHONE_STATE, READ_PRIVILEGED_PHONE_STATE_PERMISSION);
        // Both permissions are now denied, yet the id is still expected: the record store was
        // cleared only before the previous call, so it still holds the id.
        assertEquals("860001", getImei(app));
    }

    @Test
    public void getImeiRefusedAboveApi28() {
        // Runs at the default SDK, above 28, where even both permissions give null.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860001");
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_PRIVILEGED_PHONE_STATE_PERMISSION);
        assertNull(getImei(app));
    }

    @Test
    public void hashedIdsAndSystemProperties() {
        Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2");
        // getHashedAndroidId is expected to hash the Settings.Secure android_id with
        // HashUtils.hash.
        assertEquals(HashUtils.hash("a1b2"), getHashedAndroidId(app));
        // A hash already in the record store under WLAN_MAC_KEY is returned as is.
        getRecordStore().putString(WLAN_MAC_KEY, "storedhash");
        assertEquals("storedhash", getHashedMac(app));

        // Without the ROM properties, the version falls back to UNKNOWN_VALUE and region and
        // language to the default Locale; once the properties are overridden, their values are
        // returned.
        assertEquals("android", getRomType());
        assertEquals(UNKNOWN_VALUE, getMiuiVersionName());
        assertEquals(Locale.getDefault().getCountry(), getRegion());
        assertEquals(Locale.getDefault().getLanguage(), getLanguage());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowSystemProperties.override("ro.miui.region", "IN");
        ShadowSystemProperties.override("persist.sys.language", "hi");
        assertEquals("xiaomi", getRomType());
        assertEquals("V14", getMiuiVersionName());
        assertEquals("IN", getRegion());
        assertEquals("hi", getLanguage());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizesAndDensity() {
        // xhdpi is density 2, so a 360x640 dp screen is 720x1280 px; min and max are its short and
        // long sides.
        assertEquals(2f, getDeviceDensity(app), 0f);
        assertEquals(720, getMinScreenSize(app));
        assertEquals(1280, getMaxScreenSize(app));
    }

    @Test
    public void installApkGivesReadableContentUri() throws Exception {
        // Registers the provider under the package name plus ".fileprovider", the authority the
        // URI from installApk has to resolve through.
        Robolectric.setupContentProvider(FileProvider.class, app.getPackageName() + ".fileprovider");
        File apk = new File(app.getCacheDir(), "demo.apk");
        // Any small byte array serves; the test only compares the contents read back through the
        // URI.
        byte[] bytes = {'P', 'K', 3, 4, 7};
        Files.write(apk.toPath(), bytes);

        installApk(app, apk.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        // The installer needs the read grant flag to open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // Opening the same URI for writing must fail, so only read access is exposed.
        try {
            app.getContentResolver().openOutputStream(intent.getData());
            fail();
        } catch (Exception expected) {
        }
    }
}
