/*
 * Drives UserAppHelper end to end under Robolectric. newProcess wipes the singletons so that each
 * init behaves like a fresh launch. start seeds manifest metadata and a stored online config JSON
 * before calling init. Calling newProcess and start again inside one test keeps the application's
 * SharedPreferences, which is how the tests check what survives a relaunch. Most checks read
 * results back through ReportingService entries, shadow services and stored preferences.
 */
package com.common.common;

import static com.common.common.UserAppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.volley.*;
import com.common.common.utils.*;
import com.common.common.workmanager.*;

import java.io.File;
import java.lang.reflect.*;
import java.security.Permission;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import analytics.RequestLogger;
import standin.ReportingService;

@RunWith(RobolectricTestRunner.class)
public class UserAppHelperTest {
    private Application app;

    /**
     * Runs before each test and again in the middle of some tests. Nulling the static instance
     * fields through reflection makes the next getInstance build new objects.
     */
    @Before
    public void newProcess() throws Exception {
        // A new process: none of the per-process singletons made yet.
        for (Class<?> c : new Class<?>[]{UserAppHelper.class, ActivityStackManager.class,
                Class.forName("online.torranor.OnlineConfigManager")}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The exit test leaves the exiting flag set, and saveAppInfo writes nothing while it is
        // set, so the flag is cleared here.
        getInstance().resetAppExiting();
        AppConfig.debug = false;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Constants are read as key/value pairs, so ("DBT_APPID", "777") becomes one metadata entry;
     * an odd count throws on constants[i + 1]. commit is synchronous, so init already sees the
     * JSON stored under onlineSp2/onlineJson2.
     */
    private UserAppHelper start(String online, String... constants) {
        Bundle b = new Bundle();
        for (int i = 0; i < constants.length; i += 2) {
            b.putString(constants[i], constants[i + 1]);
        }
        pkg().applicationInfo.metaData = b;
        app.getSharedPreferences("onlineSp2", 0).edit().putString("onlineJson2", online).commit();
        getInstance().init(app);
        return getInstance();
    }

    private PackageInfo pkg() {
        // The internal mutable PackageInfo is edited in place, so metadata and signatures set on
        // it show up in later lookups.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    private static boolean logged(String name, String key, Object value) {
        // A null key matches any entry with that name; otherwise the named param must equal value.
        return ReportingService.entries().stream().anyMatch(e -> e.name.equals(name) && (key == null || value.equals(e.params.get(key))));
    }

    @Test
    public void initAppliesOnlineConfig() throws Exception {
        start("{\"net_log_switch\":\"1\",\"net_log_types\":\"remotecfg,cdn\",\"cmwm_samplingrate\":\"100\"}");
        WorkManager.execute(new NamedTask("sampled") {
            protected void execute() {
            }
        });
        // The task runs on a pool thread, so this polls up to 50 times at 100 ms each, about five
        // seconds, for its cmwm_thread_info entry.
        for (int i = 0; i < 50 && !logged("cmwm_thread_info", "thread_name", "sampled"); i++) {
            Thread.sleep(100);
        }
        assertTrue(logged("cmwm_thread_info", "thread_name", "sampled"));
        Method m = VolleySingleton.class.getDeclaredMethod("getIntercepter");
        m.setAccessible(true);
        RequestIntercepter ri = (RequestIntercepter) m.invoke(null);
        // For remotecfg the path matters too: /obtain is intercepted and /appUpgrade is not. The
        // unlisted ads type and a null type are not intercepted.
        assertTrue(ri.isRequestOnIntercept("/obtain", "remotecfg"));
        assertFalse(ri.isRequestOnIntercept("/appUpgrade", "remotecfg"));
        assertFalse(ri.isRequestOnIntercept("/x", "ads") || ri.isRequestOnIntercept("/x", null));
        // Turning the RequestLogger switch off also stops cdn interception, so the intercepter
        // reads the logger's current settings on each call.
        RequestLogger.getInstance().configure(false, Arrays.asList("cdn"));
        assertFalse(ri.isRequestOnIntercept("/x", "cdn"));
    }

    @Test
    public void apisixSwitchOffUnlessOnlineValueParsesToOne() throws Exception {
        String[] apisix = {"APISIX_APPID", "a", "APISIX_KEY", "k", "APISIX_PUBLIC_KEY", "p"};
        VolleySingleton.initEncryptionData("-", "-", "-");
        // The "-" triple seeded above stays in place with "0". After a relaunch with "yes", init
        // installs the manifest's APISIX values.
        start("{\"enable_apisix_encrypt\":\"0\"}", apisix);
        assertEquals("[-, -, -]", Arrays.toString(VolleySingleton.getEncryptionData()));
        newProcess();
        start("{\"enable_apisix_encrypt\":\"yes\"}", apisix);
        assertEquals("[a, k, p]", Arrays.toString(VolleySingleton.getEncryptionData()));
    }

    @Test
    public void onceOnlyTaskStaysDoneEveryLaunchTaskStartsUndone() throws Exception {
        UserAppHelper h = start("{}");
        // A fresh init leaves updateOnlineConfig2 pending, so nothing counts as done until that
        // task is finished.
        assertFalse(h.areLaunchTasksDone());
        h.finishLaunchTask("updateOnlineConfig2", false);
        // The second argument marks a task as rerun on every launch (true) or done once only
        // (false).
        h.registerLaunchTask("once", false);
        h.registerLaunchTask("every", true);
        h.finishLaunchTask("once", false);
        h.finishLaunchTask("every", true);
        assertTrue(h.areLaunchTasksDone());
        newProcess();
        h = start("{}");
        // After a relaunch the once-only task is still done from its stored record, while the
        // every-launch task starts undone again.
        h.registerLaunchTask("once", false);
        assertTrue(h.areLaunchTasksDone());
        h.registerLaunchTask("every", true);
        assertFalse(h.areLaunchTasksDone());
    }

    @Test
    public void appInfoKeptAcrossProcessesNotBeforeInit() throws Exception {
        setChannel("early");
        getInstance().saveAppInfo();
        assertFalse(app.getSharedPreferences("DBT_APP_STATE", 0).contains("state"));
        start("{}");
        setChannel("c1");
        getInstance().saveAppInfo();
        // c2 is set but never saved, so the relaunch must bring back c1.
        setChannel("c2");
        newProcess();
        start("{}").restoreAppInfo();
        assertTrue(getConfigInfo().contains("\"channel\":\"c1\""));
        setChannel("c3");
        // loadAppInfo reloads the saved c1 over the in-memory c3.
        getInstance().loadAppInfo();
        assertTrue(getConfigInfo().contains("\"channel\":\"c1\""));
    }

    @Test
    public void exitReportsKillsOwnProcessesThenExits() {
        start("{}");
        String pkg = app.getPackageName();
        // Only the process named exactly after the package (pid 1001) is expected to be killed;
        // the :push process and the foreign one are left running.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(new RunningAppProcessInfo(pkg, 1001, null),
                new RunningAppProcessInfo(pkg + ":push", 1002, null), new RunningAppProcessInfo("other", 1003, null)));
        // System.exit becomes a SecurityException whose message carries the status, so "exitVM.0"
        // means exit(0) and the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
                if (p.getName().startsWith("exitVM")) {
                    throw new SecurityException(p.getName());
                }
            }
        });
        try {
            getInstance().exitApp();
            fail();
        } catch (SecurityException expected) {
            assertEquals("exitVM.0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(logged("app", "label", "app_close") && logged("app_close", null, null));
        assertTrue(ShadowProcess.wasKilled(1001) && isAppExiting());
        assertFalse(ShadowProcess.wasKilled(1002) || ShadowProcess.wasKilled(1003));
        // Once the app is exiting, saveAppInfo no longer writes, so "late" never reaches the
        // stored state.
        setChannel("late");
        getInstance().saveAppInfo();
        assertFalse(app.getSharedPreferences("DBT_APP_STATE", 0).getString("state", "").contains("late"));
    }

    @Test
    public void storedValuesReadBack() {
        start("{}");
        setString2("s", "v");
        setInt2("i", 7);
        setBoolean2("b", true);
        assertEquals("v 7 true", getString2("s", "") + " " + getInt2("i", 0) + " " + getBoolean2("b", false));
        saveData(app, "k", "d");
        assertEquals("d", app.getSharedPreferences("DBT_DATA_STORE", 0).getString("k", ""));
        handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://h/open")));
        // TreeMap fixes the key order of the printed map. A VIEW intent with an https URI is
        // stored as a deep_link open source.
        assertEquals("{open_source=deep_link, open_uri=https://h/open}", new TreeMap<>(getStoredMap("open_source")).toString());
        // Both certification values start at -2, and setCertificationState(1) moves both to 1.
        assertEquals("-2 -2", getCertificationInfo() + " " + getCertificationStatus());
        setCertificationState(1);
        assertEquals("1 1", getCertificationInfo() + " " + getCertificationStatus());
        setPrivacyAgreed(true);
        assertTrue(getBoolean2("DBT_PRIVACY_AGREED", false));
    }

    @Test
    public void debugLevelsAndLogsFollowShownLogs() {
        start("{}");
        setAppDebugStatic(1);
        // With debug off and level 1, querying 1, 3 and 2 gives 1, 0 and 0, and nothing is logged
        // under COM-UserAppHelper.
        assertEquals("100", "" + getAppDebugStatic(1) + getAppDebugStatic(3) + getAppDebugStatic(2));
        assertTrue(ShadowLog.getLogsForTag("COM-UserAppHelper").isEmpty());
        AppConfig.debug = true;
        // Re-initing with AppConfig.debug on makes level 3 read 1. After setting level 2, querying
        // 1 and 3 gives 2 and 0.
        start("{}");
        assertEquals(1, getAppDebugStatic(3));
        setAppDebugStatic(2);
        assertEquals("20", "" + getAppDebugStatic(1) + getAppDebugStatic(3));
        logInfo("T", "i");
        logDebug("d");
        logError("e");
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("COM-UserAppHelper");
        // logInfo logs under its own tag, while logDebug and logError go to COM-UserAppHelper in
        // call order, as its last two entries.
        assertEquals("i d e", ShadowLog.getLogsForTag("T").get(0).msg + " " + l.get(l.size() - 2).msg + " " + l.get(l.size() - 1).msg);
    }

    @Test
    public void deviceAndAppInfoAreTheDevicesOwn() throws Exception {
        // Every device value is fixed before start so the helper's readings can be compared with
        // known input. This covers the signature, the debuggable flag, ANDROID_ID, advertising_id,
        // the IMEI with READ_PHONE_STATE granted, and the manifest constants.
        pkg().signatures = new Signature[]{new Signature("abcd")};
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        var cr = app.getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "id-7");
        Settings.Secure.putString(cr, "advertising_id", "oa-1");
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("8600");
        start("{}", "DBT_APPID", "777", "CHANNEL", "huawei", "HWAds", "true");
        // getDeviceInfo(true) gives the IMEI and getDeviceInfo(false) gives the ANDROID_ID; the
        // OAID comes from the advertising_id setting.
        assertEquals("id-7 8600 8600 id-7 oa-1", getDeviceId() + " " + getImei(app) + " "
                + getDeviceInfo(true) + " " + getDeviceInfo(false) + " " + getOaid(app));
        assertEquals("robolectric robolectric MOBILE 320x470,160 false", getDeviceBrand() + " " + getDeviceModel() + " " + getNetworkType(app) + " " + getScreenInfo(app) + " " + isDeviceRooted());
        assertEquals("com.wedobest.dl 7838496fd0586421bbb500bb6f472f13 27ec7f487115015c18cc24e938d12742",
                getPackageInfo(app) + " " + getAppSign(app) + " " + getDeviceToken());
        assertEquals(getUserId(), getString2("DBT_USER_ID", "-"));
        // The platform follows the CHANNEL constant, and HWAds "true" turns Huawei ads on.
        assertEquals("777 huawei huawei true", getAppId() + " " + getChannel() + " " + getPlatform() + " " + isHuaweiAdsEnabled());
        // Free space can shift between the two reads, so a tolerance of 1 << 26 bytes (64 MiB) is
        // allowed.
        assertEquals(app.getFilesDir().getUsableSpace(), getFreeSpace(), 1 << 26);
        assertTrue(isDebuggable() && isShowLog());
        assertEquals("cmwm-pool", getThreadPool().submit(() -> Thread.currentThread().getName()).get());
        setAppType(AppType.SDK_TYPE);
        String type = getAppTypeName();
        setAppType(AppType.GAME);
        assertEquals("sdk game", type + " " + getAppTypeName());
        File apk = new File(app.getFilesDir(), "u.apk");
        assertEquals(Uri.parse("file://" + apk), getFileUri(app, apk));
        // installApk returns -1 for a missing file. Once the file exists it returns 0 after
        // starting an activity with the APK MIME type.
        assertEquals(-1, installApk(app, apk));
        assertTrue(apk.createNewFile());
        assertEquals(0, installApk(app, apk));
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        var act = Robolectric.buildActivity(Activity.class).create();
        assertSame(act.get(), getTopActivity());
        act.destroy();
        // Destroying the activity removes it from the stack the helper tracks.
        assertTrue(getActivityStack().isEmpty());
    }

    @Test
    public void everyToastCallShowsItsText() {
        start("{}");
        ToastUtils t = ToastUtils.getInstance();
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        Runnable[] calls = {() -> showToast(app, "0"), () -> showNotice(app, "1", true), () -> removeConfig("2"),
                () -> saveConfig(app, "3"), () -> t.showShortToast("4"), () -> t.showLongToast("5"),
                () -> t.showToast(app, "6", true), () -> t.showNotice(app, "7", false), () -> t.showToast(app, "8"),
                () -> t.showText("9"), () -> t.showToastWithDuration(app, "10", 1), () -> t.showShortToastIn(app, "11"),
                () -> t.showLongToastIn(app, "12"), () -> t.showToastSafely(act, "13", false)};
        // Each call must show a toast whose text is its own index, and this includes removeConfig
        // and saveConfig.
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            assertEquals(String.valueOf(i), ShadowToast.getTextOfLatestToast());
        }
        act.finish();
        // showToastSafely shows nothing for a finishing activity or for the plain application, so
        // the count stays at the number of calls.
        t.showToastSafely(act, "finishing", false);
        t.showToastSafely(app, "no activity", false);
        assertEquals(calls.length, ShadowToast.shownToastCount());
    }
}
