/*
 * Static helpers that wrap Android platform calls for package queries (version, install state, APK
 * signatures, launching), device identifiers (IMEI, MAC, Android ID), build and system properties,
 * screen metrics, user agents and APK install intents. Most methods catch exceptions and fall back
 * to null, false, -1 or an empty string rather than throwing. Several results are cached in static
 * fields on first success, so later calls skip the system query. IMEI and hashed MAC go one step
 * further: they are also kept in a lazily created RecordStore, so a value found once is read back
 * from the store before the system is asked again. The package version helpers all go through
 * getPackageInfo, whose null result the callers turn into NOT_INSTALLED_VERSION or null.
 */
package com.miui.zeus.mimo.sdk.utils.android;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.miui.zeus.mimo.sdk.FileProvider;
import com.miui.zeus.mimo.sdk.utils.AppContextHolder;
import com.miui.zeus.mimo.sdk.utils.HashUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.RecordStore;
import com.miui.zeus.mimo.sdk.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public final class AndroidUtils {
    public static final String TAG = "AndroidUtils";
    /**
     * Sentinel that getPackageVersionCode returns when no package info can be read;
     * DISABLED_VERSION below covers a package that is present but disabled.
     */
    public static final int NOT_INSTALLED_VERSION = -1;
    // Installed but disabled
    public static final int DISABLED_VERSION = -2;
    /**
     * Name passed to RecordStore when getRecordStore first builds it; IMEI_KEY and WLAN_MAC_KEY
     * are the keys under which getImei and getHashedMac save their values in that store.
     */
    public static final String RECORD_STORE_NAME = "_m_rec";
    public static final String IMEI_KEY = "imei";
    public static final String WLAN_MAC_KEY = "wlan_mac";
    public static final String UNKNOWN_VALUE = "UNKNOWN";
    /**
     * Checked instead of READ_PHONE_STATE on API 28 when the ro.miui.restrict_imei_p property
     * reads "1".
     */
    public static final String READ_PRIVILEGED_PHONE_STATE_PERMISSION = "android.permission.READ_PRIVILEGED_PHONE_STATE";

    /**
     * Cached screen sizes in pixels, where zero means not yet computed, so the getters keep
     * recomputing until a non-zero value has been stored.
     */
    public static volatile int minScreenSize;
    public static volatile int maxScreenSize;
    public static volatile int reservedInt;

    /**
     * Created on first use by getRecordStore; volatile lets other threads see the instance once it
     * has been published by the double-checked lock.
     */
    public static volatile RecordStore recordStore;
    /**
     * In-memory caches that getHashedMac and getImei consult before the record store; empty or
     * null means not yet known.
     */
    public static volatile String hashedMac;

    public static volatile String imei;

    /**
     * Falls back to the given context, including null, when no application context is available,
     * so the caller always gets something back to use.
     */
    public static Context getAppContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        return context;
    }

    /**
     * Any exception, such as NameNotFoundException for an absent package or a NullPointerException
     * from a null context, collapses to null, and callers read null as not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flag) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flag);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        return getPackageVersionName(context, context.getPackageName());
    }

    /**
     * Null when the package can't be read; versionName itself may also be null for an installed
     * package.
     */
    public static String getPackageVersionName(Context context, String packageName) {
        PackageInfo packageInfo;
        if ((packageInfo = getPackageInfo(context, packageName, 0)) != null) {
            return packageInfo.versionName;
        }
        return null;
    }

    /**
     * Scans the whole installed-package list and returns true as soon as either of the two
     * hard-coded package names appears; a null context, no PackageManager, an empty list or any
     * exception all give false.
     */
    public static boolean hasUc(Context context) {
        String ucIntlPackage = "com.UCMobile.intl";
        String ucEnPackage = "com.uc.browser.en";
        try {
            if (context == null) {
                Logger.error(TAG, "hasUc context is null");
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
            if (installedPackages == null || installedPackages.isEmpty()) {
                return false;
            }
            for (int i = 0; i < installedPackages.size(); i++) {
                if (ucIntlPackage.equals(installedPackages.get(i).packageName)) {
                    return true;
                }
                if (ucEnPackage.equals(installedPackages.get(i).packageName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Logger.error(TAG, "HasUC Exception", e);
            return false;
        }
    }

    /**
     * Available space of the file system holding the given file, in KB.
     */
    public static long getAvailableSpaceKb(File file) {
        if (file == null) {
            return 0L;
        }
        StatFs statFs = new StatFs(file.getPath());
        // Block size is widened to long before multiplying so large volumes don't overflow int;
        // e.g. 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes, which divided
        // by 1024 gives 4,000,000 KB.
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks() / 1024L;
    }

    public static int getAppVersionCode(Context context) {
        return getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * Three outcomes: -1 when the lookup fails, -2 when the package exists but
     * applicationInfo.enabled is false, otherwise the real versionCode. Because the enabled check
     * comes first, a disabled app never reports its version.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
        if (packageInfo == null) {
            return NOT_INSTALLED_VERSION;
        }
        if (!packageInfo.applicationInfo.enabled) {
            return DISABLED_VERSION;
        }
        return packageInfo.versionCode;
    }

    /**
     * Reads metadata from an APK file on disk rather than from an installed package; a null
     * context or path, or any parse exception, yields null.
     */
    public static PackageInfo getPackageArchiveInfo(Context context, String path, int flag) {
        if (context == null || path == null) {
            return null;
        }

        try {
            return context.getPackageManager().getPackageArchiveInfo(path, flag);
        } catch (Exception e) {
            return null;
        }
    }

    public static Signature[] getApkSignatures(Context context, String path) {
        PackageInfo packageInfo;
        // GET_SIGNATURES asks the archive parser to fill packageInfo.signatures; null comes back
        // if the archive can't be parsed.
        if ((packageInfo = getPackageArchiveInfo(context, path, PackageManager.GET_SIGNATURES)) != null) {
            return packageInfo.signatures;
        }
        return null;
    }

    /**
     * Whether the top activity of the running task belongs to the given package.
     *
     * @param context context
     * @param pkgName package name
     * @return result
     */
    public static boolean isAppOnTop(Context context, String pkgName) {
        // Only the single most recent task is requested, since just its top activity is compared.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1);
        // Each link in the chain is null-checked, so an empty task list or a task without a top
        // activity yields false instead of throwing.
        return runningTaskInfos != null && !runningTaskInfos.isEmpty() && runningTaskInfos.get(0) != null &&
                runningTaskInfos.get(0).topActivity != null &&
                TextUtils.equals(runningTaskInfos.get(0).topActivity.getPackageName(), pkgName);
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageInfo packageInfo;
        // Requires both a PackageInfo and its applicationInfo; unlike getPackageVersionCode, a
        // disabled package still counts as installed here.
        return (packageInfo = getPackageInfo(context, pkgName, 0)) != null && packageInfo.applicationInfo != null;
    }

    public static boolean isMainThread() {
        // A worker thread without a Looper gets null from myLooper and so reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean startAppByPackageName(Context context, String pkg) {
        try {
            // The launch intent is null when the package has no launcher entry, which gives false;
            // a failure inside startActivity is logged and also gives false.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "startAppWithPackageName exception", e);
            return false;
        }
    }

    /**
     * Several packages can share one uid, hence a list; null when the uid maps to no package or
     * the lookup throws.
     */
    public static List<String> getCallerPackageNames(Context context, int uid) {
        try {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null) {
                return null;
            }
            return Arrays.asList(packages);
        } catch (Exception e) {
            Logger.error(TAG, "getCallerPackageNames exception", e);
        }
        return null;
    }

    /**
     * Only NameNotFoundException is caught; any other exception, for example from a null context,
     * reaches the caller.
     */
    public static Drawable getAppIcon(Context context, String pkgName) {
        try {
            return context.getPackageManager()
                    .getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.error(TAG, "getAppIconDrawable exception", nnfe);
        }
        return null;
    }

    /**
     * Resolves ACTION_MAIN with CATEGORY_LAUNCHER, limited to the given package, and returns the
     * class name of the first match in the resolver's order; no match or an error gives null.
     */
    public static String getLauncherActivityName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            List<ResolveInfo> launcherActivities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (launcherActivities == null) {
                return null;
            }
            if (launcherActivities.isEmpty()) {
                return null;
            }
            return launcherActivities.get(0).activityInfo.name;
        } catch (Exception e) {
            Logger.error(TAG, "getLauncherActivity exception", e);
        }

        return null;
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // The label may be a CharSequence resource, so toString flattens it; a missing package
            // lands in the catch and yields null.
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            Logger.error(TAG, "getApplicationName exception", e);
        }

        return null;
    }

    public static boolean isDeviceProvisioned(Context context) {
        try {
            boolean provisioned;
            ContentResolver resolver = context.getContentResolver();
            // device_provisioned lives in Settings.Global from API 17 and in Settings.System
            // before; a missing key defaults to 0, which reads as not provisioned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                provisioned = Settings.Global.getInt(resolver, "device_provisioned", 0) != 0;
            } else {
                provisioned = Settings.System.getInt(resolver, "device_provisioned", 0) != 0;
            }
            if (!provisioned) {
                Logger.warn(TAG, "Provisioned: " + provisioned);
            }
            return provisioned;
        } catch (Exception e) {
            Logger.error(TAG, "isDeviceProvisioned exception", e);
            // A failed read is reported as provisioned, so an error never makes the device look
            // unset to callers.
            return true;
        }
    }

    /**
     * Looks in the imei field, then the record store, then TelephonyManager if the permission
     * check passes; a value read from the system is written back to the store so later runs skip
     * the system call. A null context only matters when nothing is cached.
     */
    public static String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            RecordStore recordStore = getRecordStore();
            // Overwrites the field with the stored value, which may be null, before deciding
            // whether to query the system.
            imei = recordStore.getString(IMEI_KEY, null);
            if (TextUtils.isEmpty(imei)) {
                if (context == null) {
                    return null;
                }
                try {
                    if (!hasImeiPermission(context)) {
                        return null;
                    }
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // An exception here, such as a SecurityException, is swallowed below and
                    // leaves imei as it was, possibly empty.
                    imei = tm.getDeviceId();
                    if (!TextUtils.isEmpty(imei)) {
                        recordStore.putString(IMEI_KEY, imei);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return imei;
    }

    /**
     * Returns true only on API 28 or lower. On exactly API 28 with ro.miui.restrict_imei_p equal
     * to "1" it needs READ_PRIVILEGED_PHONE_STATE, otherwise READ_PHONE_STATE; both checks use
     * this process's pid and uid. Any newer API level gives false.
     */
    public static boolean hasImeiPermission(Context context) {
        boolean canReadImei = false;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion <= Build.VERSION_CODES.P) {
            if (sdkVersion == Build.VERSION_CODES.P && "1".equals(SystemProperties.get("ro.miui.restrict_imei_p"))) {
                int permission = context.checkPermission(READ_PRIVILEGED_PHONE_STATE_PERMISSION, android.os.Process.myPid(), android.os.Process.myUid());
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                canReadImei = true;
            } else {
                int phoneState = context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid());
                canReadImei = phoneState == PackageManager.PERMISSION_GRANTED;
            }

            return canReadImei;
        }
        return false;
    }

    /**
     * Hashes through HashUtils only when getImei produced a non-empty value, otherwise null.
     */
    public static String getHashedImei(Context context) {
        String imei = getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return HashUtils.hash(imei);
        }
        return null;
    }

    /**
     * Same cache chain as getImei, but the record store holds the already hashed MAC, so the raw
     * address is never saved. The result, possibly null, is logged on each call.
     */
    public static String getHashedMac(Context context) {
        if (TextUtils.isEmpty(hashedMac)) {
            RecordStore recordStore = getRecordStore();
            hashedMac = recordStore.getString(WLAN_MAC_KEY, null);
            if (TextUtils.isEmpty(hashedMac)) {
                String mac = getMacAddress(context);
                if (!TextUtils.isEmpty(mac)) {
                    hashedMac = HashUtils.hash(mac);
                    getRecordStore().putString(WLAN_MAC_KEY, hashedMac);
                }
            }
        }
        Logger.info(TAG, "hashedMac: " + hashedMac);
        return hashedMac;
    }

    /**
     * get the android Mac address
     *
     * @param context context
     * @return mac address
     */
    public static String getMacAddress(Context context) {
        try {
            String macAddress = null;
            // Before API 23 the address comes from WifiManager's connection info; from API 23 on
            // it is read from the wlan0 network interface. Any exception, such as a null
            // WifiManager or WifiInfo, ends in null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                macAddress = info.getMacAddress();
            } else {
                macAddress = getWlanMacAddress();
            }
            return macAddress;
        } catch (Exception e) {
            Logger.error(TAG, "Get the mac exception", e);
        }
        return null;
    }

    /**
     * get the mac address of the wlan0 interface, used from android M on
     *
     * @return mac address
     * @see Build.VERSION_CODES#M
     */
    public static String getWlanMacAddress() {
        // Walks every network interface, skipping nulls, interfaces not named wlan0 and ones
        // without a hardware address, and formats the first one that qualifies.
        String macAddress = null;
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            if (enumeration == null) {
                return null;
            }
            String wlanInterfaceName = "wlan0";
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                if (networkInterface == null) {
                    continue;
                }
                String interfaceName = networkInterface.getName();
                if (!TextUtils.equals(wlanInterfaceName, interfaceName)) {
                    continue;
                }

                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length <= 0) {
                    continue;
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : address) {
                    // %02X on a byte prints its unsigned two-digit hex value, so (byte) -1 becomes
                    // "FF" and 10 becomes "0A", each followed by a colon.
                    macBuilder.append(String.format("%02X:", b));
                }
                int builderLength = macBuilder.length();
                if (builderLength > 0) {
                    // Drops the trailing colon, so the bytes 10 and -1 give "0A:FF".
                    macBuilder.deleteCharAt(builderLength - 1);
                }

                macAddress = macBuilder.toString();
                return macAddress;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Get the mac address on android M failed.", e);
        }
        return macAddress;
    }

    /**
     * The unlocked check avoids taking the lock after creation, and the second check inside the
     * lock stops two threads that both saw null from each building a store.
     */
    public static RecordStore getRecordStore() {
        if (recordStore == null) {
            synchronized (AndroidUtils.class) {
                if (recordStore == null) {
                    recordStore = new RecordStore(RECORD_STORE_NAME);
                }
            }
        }
        return recordStore;
    }

    public static String getHashedAndroidId(Context context) {
        String hashedAndroidId = "";
        try {
            // Any exception from the lookup or the hash leaves the empty string as the result.
            hashedAndroidId = HashUtils.hash(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        } catch (Exception ignored) {
        }
        return hashedAndroidId;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getIncrementalVersion() {
        // A null or empty INCREMENTAL value is replaced by UNKNOWN_VALUE.
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? UNKNOWN_VALUE : Build.VERSION.INCREMENTAL;
    }

    public static String getMiuiVersionName() {
        return SystemProperties.get("ro.miui.ui.version.name", UNKNOWN_VALUE);
    }

    public static String getRomType() {

        Logger.debug(TAG, "ro.miui.ui.version.name = ", SystemProperties.get("ro.miui.ui.version.name"));
        Logger.debug(TAG, "ro.miui.ui.version.code = ", SystemProperties.get("ro.miui.ui.version.code"));
        // Returns "android" only when SystemProperties.get gives null for both properties; a value
        // for either one gives the other label.
        if (SystemProperties.get("ro.miui.ui.version.name") == null && SystemProperties.get("ro.miui.ui.version.code") == null) {
            return "android";
        }
        return "xiaomi";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getLocaleString() {
        // Locale.toString yields forms such as "en_US", or an empty string when there is no
        // default locale.
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    public static String getLanguage() {
        // get persist.sys.language first
        String language = SystemProperties.get("persist.sys.language", "");
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    public static String getHttpUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Cache for getWebUserAgent; empty means not yet resolved, and it stays empty after a failure,
     * so the next call retries.
     */
    public static String webUserAgent = "";

    public static String getWebUserAgent() {
        if (StringUtils.isNotEmpty(webUserAgent)) {
            return webUserAgent;
        }
        // Prepares a Looper on a thread that lacks one, so that the pre-API-17 branch, which
        // builds a WebView, runs on a Looper thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webUserAgent = WebSettings.getDefaultUserAgent(AppContextHolder.getContext());
            } else {
                webUserAgent = new WebView(AppContextHolder.getContext()).getSettings().getUserAgentString();
            }
        } catch (Exception e) {
            Logger.error(TAG, "getWebUA error:", e);
        }
        return webUserAgent;
    }

    /**
     * Tries the ro.miui.region property first; if it is empty, it takes the country of the first
     * entry in LocaleList.getDefault() on API 24+ through reflection, then the default Locale's
     * country. An exception in the reflection skips the Locale fallback as well, so the result can
     * stay empty.
     */
    public static String getRegion() {
        String region = SystemProperties.get("ro.miui.region", "");
        try {
            if (TextUtils.isEmpty(region)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Class<?> clazz = Class.forName("android.os.LocaleList");
                    Method getDefaultMethod = clazz.getMethod("getDefault");
                    Object localeListDefault = getDefaultMethod.invoke(null);
                    Method sizeMethod = localeListDefault.getClass().getMethod("size");
                    Object sizeObjectValue = sizeMethod.invoke(localeListDefault);
                    // Return values are type-checked before casting, so an unexpected size or
                    // country type leaves region unchanged and lets the Locale fallback run.
                    if (sizeObjectValue instanceof Integer) {
                        int localeListSize = (Integer) sizeObjectValue;
                        if (localeListSize > 0) {
                            Method getMethod = localeListDefault.getClass().getMethod("get", int.class);
                            Object firstObject = getMethod.invoke(localeListDefault, 0);
                            Method getCountryMethod = firstObject.getClass().getMethod("getCountry");
                            Object country = getCountryMethod.invoke(firstObject);
                            if (country instanceof String) {
                                region = (String) country;
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(region)) {
                    region = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getRegion e : ", e);
        }
        return region;
    }

    public static String getCarrierName() {
        return SystemProperties.get("ro.carrier.name", "");
    }

    public static float getDeviceDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.error(TAG, "getDeviceDensity exception", e);
        }
        // -1 signals failure and can't be confused with a real density, which is positive.
        return -1;
    }

    public static int getMinScreenSize(Context context) {
        if (minScreenSize == 0) {
            // API 19+ reads the full display size through getRealMetrics, earlier versions use the
            // resource display metrics. Taking the minimum makes the result independent of
            // rotation: 1080x2340 and 2340x1080 both give 1080.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics realMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
                minScreenSize = Math.min(realMetrics.heightPixels, realMetrics.widthPixels);
            } else {
                minScreenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }
        }

        return minScreenSize;
    }

    public static int getMaxScreenSize(Context context) {
        if (maxScreenSize == 0) {
            // Same source choice as getMinScreenSize but taking the larger side, so 1080x2340
            // gives 2340 in either orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics realMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
                maxScreenSize = Math.max(realMetrics.heightPixels, realMetrics.widthPixels);
            } else {
                maxScreenSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }
        }

        return maxScreenSize;
    }

    public static boolean isDebugBuild() {
        try {
            // Loads the BuildConfig class named after the app's package and reads its static DEBUG
            // field; a missing class or field, or a value that isn't a Boolean, ends in false.
            final Class<?> config = Class.forName(AppContextHolder.getContext().getPackageName()
                    + ".BuildConfig");
            return (Boolean) (config.getField("DEBUG").get(null));
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Zero means not resolved; it stays zero when the framework dimen is missing, so every later
     * call retries the lookup under the lock.
     */
    public static volatile int navigationBarHeight;

    public static int getNavigationBarHeight(Context context) {
        // Lock-free fast path once a positive height is cached; the lookup itself runs inside the
        // class lock. The code does not check whether a navigation bar is actually shown, only the
        // framework dimen value.
        if (navigationBarHeight > 0) {
            return navigationBarHeight;
        }

        synchronized (AndroidUtils.class) {
            if (navigationBarHeight == 0) {
                int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (id > 0) {
                    navigationBarHeight = context.getResources().getDimensionPixelSize(id);
                }
            }
        }

        return navigationBarHeight;
    }

    public static void setViewBackground(View v, Drawable drawable) {
        if (v == null) {
            return;
        }
        // setBackground exists from API 16, so older versions use setBackgroundDrawable; a null
        // view is ignored, while a null drawable is passed on as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Settings.Secure.getString can return null, so callers may see null as well as the
            // empty fallback.
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            Logger.error(TAG, "getAndroidId Exception: ", e);
        }
        return androidId;
    }

    /**
     * Get the ro.product.mod_device property.
     *
     * @return mod device string
     */
    public static String getModDevice() {
        return SystemProperties.get("ro.product.mod_device", "");
    }

    /**
     * Get the ro.miui.customized.region property.
     *
     * @return region string
     */
    public static String getCustomizedRegion() {
        return SystemProperties.get("ro.miui.customized.region", "");
    }

    /**
     * check the first boot of the device
     *
     * @return true if first boot, otherwise false
     */
    public static boolean isFirstBoot() {
        try {
            // Reflectively calls the static ActivityThread.getPackageManager and then isFirstBoot
            // on the object it returns; any reflection failure is logged and reported as false.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method getPackageManagerMethod = activityThread.getMethod("getPackageManager");
            Object packageManagerObject = getPackageManagerMethod.invoke(null);
            Method isFirstBoot = packageManagerObject.getClass().getMethod("isFirstBoot");
            return (Boolean) isFirstBoot.invoke(packageManagerObject);
        } catch (Exception e) {
            Logger.error(TAG, "IsFirstBoot exception", e);
            return false;
        }
    }

    public static void installApk(Context context, String apk) {
        try {
            Logger.debug(TAG, "installApkIntently.");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Before API 24 the installer gets a file Uri directly. From API 24 on it gets a
            // content Uri from FileProvider with authority "<package>.fileprovider", plus a read
            // grant so the installer can open it. NEW_TASK lets this start from a non-activity
            // context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apk));
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } catch (Exception e) {
                    Logger.error(TAG, "Unable to get content uri", e);
                    // Without a content Uri no intent is sent, and the method returns silently
                    // after logging.
                    return;
                }
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.debug(TAG, "installApkIntently.", e);
        }
    }
}
