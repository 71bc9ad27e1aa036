/*
 * Process-wide singleton that sets up shared services at startup and fronts many utility
 * singletons through static methods. init(Application) stores the application and must run first:
 * until then getApplication returns null, helpers that pass it on get null, and isAppExiting
 * reports true. Static flags track whether the app has started, been marked initialized or is
 * exiting, and an instance flag tracks state restoration. Launch tasks are kept in a name-to-done
 * map, with once-only tasks persisted in shared preferences. exitApp sends close events, sets the
 * exiting flag and kills the app's processes.
 */
package com.common.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.store.CMStore;
import com.common.common.store.StoreCallback;
import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.EventTracker;
import com.common.common.utils.FileProviderHelper;
import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ToastUtils;
import com.common.common.utils.DeviceIdProvider;
import com.common.common.utils.UserSession;
import com.common.common.utils.DataStore;
import com.common.common.utils.NumberParser;
import com.common.common.utils.AppInfoProvider;
import com.common.common.utils.StorageHelper;
import com.common.common.utils.AppStateManager;
import com.common.common.utils.AdConfigManager;
import com.common.common.workmanager.WorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import analytics.AnalyticsTracker;
import analytics.RequestLogger;
import online.torranor.RemoteConfig;
import monitor.ThreadInfoCallback;
import startup.StartupInitializer;

public class UserAppHelper {
    private List<AppTask> exitTasks;
    /**
     * Set only by init; while it is null, isAppExiting returns true, so saveAppInfo does nothing.
     */
    private Application application = null;
    private boolean enabled = true;
    private boolean hasInitialized = false;
    /**
     * Set by markAppInitialized and never cleared in this class.
     */
    private static boolean appInitialized = false;
    /**
     * Becomes true on the first setContext call and stays true.
     */
    protected static boolean appStarted = false;
    /**
     * Set by exitApp and cleared by resetAppExiting; while it is true, saveAppInfo skips saving.
     */
    protected static boolean appExiting = false;
    /**
     * Class name of the last non-null activity passed to setCurrentActivity; empty until then.
     */
    public static String currentActivityName = "";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile UserAppHelper instance;
	/**
	 * Launch task name mapped to whether it is done; filled by registerLaunchTask and
	 * finishLaunchTask.
	 */
	private Map<String, Boolean> startupTasks = new HashMap<String, Boolean>();

    public static String channelName = null;
    protected boolean testMode;
    protected Context context = null;

    /**
     * Checks once without the lock, then again inside it, so two racing threads cannot both create
     * an instance.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Returns null until init has run.
     */
    public static Application getApplication() {
        return getInstance().application;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Context getContext() {
        return context;
    }

    @Deprecated
    public static String getChannel() {
        return AppInfoProvider.getInstance().getChannel();
    }

    /**
     * Clearing the flag lets saveAppInfo save again after exitApp has set it.
     */
    public void resetAppExiting() {
        appExiting = false;
    }

    private void initWorkManager() {
        // The sampling rate is read from remote config as a raw string and handed to WorkManager
        // unparsed; the callbacks forward thread reports as the cmwm_thread_info analytics event
        // and send log lines to Logger.LogD.
        String samplingRateInfo = RemoteConfig.getString("cmwm_samplingrate");

        WorkManager.init(UserAppHelper.isDebug(), samplingRateInfo, new ThreadInfoCallback() {
            @Override
            public void onThreadInfo(HashMap<String, Object> params) {
                AnalyticsTracker.onEvent("cmwm_thread_info", params);
            }

            @Override
            public void log(String tag, String msg) {
                Logger.LogD(tag, msg);
            }
        });
    }

    /**
     * The store is set up first, Logger is initialized before initWorkManager hands it log lines,
     * and the Volley interceptor is registered last, so any request started by an earlier step is
     * not passed through it.
     */
    public void init(Application app) {
        application = app;
        initStore(app);
        Logger.init(application);
        initWorkManager();
        AdConfigManager.init(application, AdConfigManager.getInstance().getAppId());
        AppInfoProvider.getInstance().init(application);
        StartupInitializer.init(application);
        initApisixEncryption();

        VolleySingleton.registerIntercepter(new RequestIntercepter() {

            @Override
            public void networkOnTimeoutFail(String requestId, String type,
                                             String params, int timeout, String dns) {
                // Each callback turns a null or empty DNS value into "" before passing it to
                // RequestLogger.
                dns = TextUtils.isEmpty(dns) ? "" : dns;
                RequestLogger.getInstance().onTimeoutFail(requestId, dns, params, timeout);
            }

            @Override
            public void networkOnSuccess(String requestId, String type,
                                         int resultCode, String dns) {
                dns = TextUtils.isEmpty(dns) ? "" : dns;
                RequestLogger.getInstance().onSuccess(requestId, dns, type, resultCode);
            }

            @Override
            public void networkOnStart(String requestId, String type,
                                       String dns) {
                dns = TextUtils.isEmpty(dns) ? "" : dns;
                RequestLogger.getInstance().onStart(requestId, dns, type);
            }

            @Override
            public void networkOnFail(String requestId, String type,
                                      String params, int errorCode, String dns) {
                dns = TextUtils.isEmpty(dns) ? "" : dns;
                RequestLogger.getInstance().onFail(requestId, dns, type, params, errorCode);
            }

            @Override
            public void networkOnCodeFail(String requestId, String type,
                                          String params, String result, int code, String dns) {
                dns = TextUtils.isEmpty(dns) ? "" : dns;
                RequestLogger.getInstance().onCodeFail(requestId, dns, type, params, result, code);
            }

            @Override
            public boolean isRequestOnIntercept(String url, String type) {
                boolean shouldIntercept = false;
                if (RequestLogger.getInstance().isEnabled()) {
                    List<String> interceptTypes = RequestLogger.getInstance().getInterceptTypes();
                    if (type != null && type.equals("remotecfg")) {
                        Logger.LogD("COM-UserAppHelper", "CONFIG URL = " + url);
                        //不拦截升级请求
                        if (url.contains("appUpgrade")) {
                            return false;
                        }
                    }
                    if (type != null && interceptTypes.contains(type)) {
                        shouldIntercept = true;
                    }
                }

                return shouldIntercept;
            }

            @Override
            public boolean isNetworkReachable() {
                return true;
            }
        });
    }

    private void initApisixEncryption() {
        // 1 is the fallback passed to NumberParser.toInt, and only a result of exactly 1 sets the
        // encryption data, so a value of 0 or 2 skips it. Each ConstantReader value defaults to an
        // empty string.
        int isEnabled = NumberParser.toInt(ActHelper.getOnlineConfigParams(APISIX_PARAM_KEY), 1);
        if(isEnabled == 1){
            VolleySingleton.initEncryptionData(ConstantReader.getAdsContantValueString(APPID_PARAM_KEY, ""),
                    ConstantReader.getAdsContantValueString(KEY_PARAM_KEY, ""),
                    ConstantReader.getAdsContantValueString(PUBLIC_KEY_PARAM_KEY, ""));
        }
    }

    /**
     * The callback's getContext returns this method's context parameter, which shadows the
     * instance field, so the store gets the Application from init rather than the field set by
     * setContext. Log lines print only while isDebug is true.
     */
    private void initStore(Context context) {
        CMStore.init(context, new StoreCallback() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void log(String tag, String msg) {
                if (UserAppHelper.isDebug()) {
                    android.util.Log.i(tag, msg);
                }
            }

            @Override
            public boolean isDebug() {
                return UserAppHelper.isDebug();
            }
        });
    }

    /**
     * Hook run by runExitTasks.
     */
    public interface AppTask {
        void execute();
    }

    public static String getScreenInfo(Context context) {
        return DevicesUtils.getScreenInfo(context);
    }

    @Deprecated
    public static String getDeviceId() {
        return DevicesUtils.getDeviceId();
    }

    @Deprecated
    public static void showNotice(Context context, String msg, boolean longTime) {
        ToastUtils.getInstance().showNotice(context, msg, longTime);
    }

    @Deprecated
    public static void saveData(Context context, String key, String data) {
        DataStore.getInstance().save(context, key, data);
    }

    /**
     * AppConfig.appType is static and shared; getAppTypeName reads its name, and UserAppEnv
     * compares that name with AppType.SDK to choose a native target.
     */
    public static void setAppType(AppType appType) {
        AppConfig.appType = appType;
    }

    public static String getAppTypeName() {
        return AppConfig.appType.name;
    }

    @Deprecated
    public static void setStatisticsEnabled(boolean enabled) {
        AnalyticsTracker.setEnabled(enabled);
    }

    @Deprecated
    public static void setString2(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), key, value);
    }

    @Deprecated
    public static void setInt2(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), key, value);
    }

    @Deprecated
    public static String getString2(String key, String defaultValue) {
        return SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), key, defaultValue);
    }

    @Deprecated
    public static Map<String, Object> getStoredMap(String key) {
        return AppStateManager.getInstance().getMap(key);
    }

    @Deprecated
    public static void removeConfig(String key) {
        ToastUtils.getInstance().showText(key);
    }

    @Deprecated
    public static void showToast(Context context, String text) {
        ToastUtils.getInstance().showToast(context, text);
    }

    @Deprecated
    public static int getInt2(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void setBoolean2(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(UserAppHelper.getApplication(), key, value);
    }

    @Deprecated
    public static boolean getBoolean2(String key, boolean defaultValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(UserAppHelper.getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void setPrivacyAgreed(boolean confirm) {
        UserSession.setPrivacyAgreed(confirm);
    }

    @Deprecated
    public static void setChannel(String channel) {
        AppStateManager.getInstance().setChannel(channel);
    }

    @Deprecated
    public static void handleIntent(Intent intent) {
        AppStateManager.getInstance().handleIntent(intent);
    }

    /**
     * Persisted through setInt2 under DBTCertificationInfo; getCertificationInfo returns -2 when
     * nothing has been stored.
     */
    public static void setCertificationState(int certification) {
        UserAppHelper.setInt2("DBTCertificationInfo", certification);
    }

    public static int getCertificationInfo() {
        return UserAppHelper.getInt2("DBTCertificationInfo", -2);
    }

    @Deprecated
    public static String getCertificationStatus() {
        return AppInfoProvider.getInstance().getCertificationStatus();
    }

    @Deprecated
    public static boolean isDeviceRooted() {
        return DevicesUtils.isRooted();
    }

    @Deprecated
    public static void reportError(String errorMessage) {
        ActHelper.reportError(getApplication(), errorMessage);
    }

    public boolean isStateRestored() {
        return stateRestored;
    }

    public void setCurrentActivity(Activity act) {
        // A null activity leaves the previous name in place.
        if (act != null) {
            currentActivityName = act.getClass().getName();
        }
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return FileProviderHelper.getUriForFile(context, file);
    }

    @Deprecated
    public static int installApk(Context context, File apkFile) {
        return StorageHelper.getInstance().installApk(context, apkFile);
    }

    @Deprecated
    public static long getFreeSpace() {
        return StorageHelper.getInstance().getFreeSpace(UserAppHelper.getApplication());
    }

    @Deprecated
    public static String getDeviceInfo(boolean isIMEI) {
        return DevicesUtils.getDeviceInfo(isIMEI);
    }

    @Deprecated
    public static String getPlatform() {
        return AppInfoProvider.getInstance().getChannel();
    }

    public static String getAppId() {
        return AdConfigManager.getInstance().getAppId();
    }

    @Deprecated
    public static String getAppSign(Context context) {
        return FileProviderHelper.getAppSign(context);
    }

    @Deprecated
    public static String getPackageInfo(Context context) {
        return UserSession.getPackageInfo(context);
    }

    @Deprecated
    public static String getOaid(Context context) {
        return DeviceIdProvider.getInstance().getOaid(context);
    }

    @Deprecated
    public static String getImei(Context context) {
        return DevicesUtils.getImei(context);
    }

    @Deprecated
    public static String getNetworkType(Context context) {
        return DevicesUtils.getNetworkType(context);
    }

    public static boolean isAppInitialized() {
        return appInitialized;
    }

    @Deprecated
    public static boolean isDebuggable() {
        return ActivityStackManager.getInstance(UserAppHelper.getApplication()).isDebuggable();
    }

    @Deprecated
    public static void saveConfig(Context context, String str) {
        ToastUtils.getInstance().showShortToastIn(context, str);
    }

    @Deprecated
    public static ExecutorService getThreadPool() {
        return WorkManager.getExecutor();
    }

    @Deprecated
    public static String getDeviceBrand() {
        return DevicesUtils.getBrand();
    }

    @Deprecated
    public static String getDeviceModel() {
        return DevicesUtils.getModel();
    }

    @Deprecated
    public static String getDeviceToken() {
        return UserSession.getDeviceToken(UserAppHelper.getApplication());
    }

    @Deprecated
    public static String getUserId() {
        return UserSession.getUserId();
    }

    @Deprecated
    public static String getConfigInfo() {
        return AppStateManager.getInstance().getConfigInfo();
    }

    @Deprecated
    public static boolean isShowLog() {
        return Logger.isShowLog();
    }

    public static boolean isHuaweiAdsEnabled() {
        // The channel check is a case-sensitive substring match; only a matching channel reads the
        // HWAds constant, which itself defaults to false.
        if (AppInfoProvider.getInstance().getChannel().contains("huawei")) {
            return ConstantReader.getAdsContantValueBool("HWAds", false);
        }
        return false;
    }

    @Deprecated
    public static void logInfo(String tag, String msg) {
        Logger.LogD(tag, msg);
    }

    @Deprecated
    public static void logDebug(String msg) {
        Logger.LogD("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static void logError(String msg) {
        Logger.LogE("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static Activity getTopActivity() {
        return ActivityStackManager.getInstance(UserAppHelper.getApplication()).getTopActivity();
    }

    @Deprecated
    public static List<Activity> getActivityStack() {
        return ActivityStackManager.getInstance(UserAppHelper.getApplication()).getActivityStack();
    }

    public static void markAppInitialized() {
        appInitialized = true;
    }

    public void setTestMode(boolean value) {
        testMode = value;
    }

    public void setContext(Context ctx) {
        // Only the first call logs and sets appStarted; every call replaces the stored context.
        if (!appStarted) {
            logDebug("app started...");
            appStarted = true;
        }
        context = ctx;
    }

    public void exitApp() {
        // Loads saved app info and sends the close events before appExiting is set. Setting the
        // flag before killing processes makes any saveAppInfo call during teardown a no-op.
        // System.exit runs only if killing this app's processes has not already ended the current
        // one.
        logDebug("app exit..");
        UserAppHelper.getInstance().loadAppInfo();

        ActHelper.onEvent("app", "app_close");
        ActHelper.onNewEvent("app_close");
        EventTracker.initEvents(getApplication());

        appExiting = true;

        killAppProcesses(getApplication());
        System.exit(0);
    }

    public static boolean isDebug() {
        return AppConfig.debug;
    }

    public static boolean isAppExiting() {
        // Before init the application is null, and the app is treated as exiting.
        if (getApplication() == null) {
            return true;
        }
        return appExiting;
    }

    public static void killAppProcesses(Context context) {
        if (context == null) {
            return;
        }
        // Any failure while listing or killing processes is printed and swallowed, so this method
        // does not throw.
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();

            // A null or empty process list means there is nothing to kill.
            if (runningProcesses == null || runningProcesses.isEmpty()) {
                return;
            }

            List<Integer> pids = new ArrayList<Integer>();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                String processName = context.getPackageName();

                // The process name must equal the package name exactly, so a secondary process
                // such as package:remote is not collected; pid 0 is skipped below.
                if (processInfo.processName.equals(processName)) {
                    pids.add(processInfo.pid);
                }
            }
            for (int pid : pids) {
                if (pid != 0) {
                    Logger.LogD("COM-BaseActivity", "killProcess：" + pid);
                    android.os.Process.killProcess(pid);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void setAppDebugStatic(int debug) {
        Logger.LogD("COM-UserAppHelper", "setAppDebugStatic---debug:" + debug);
        // Stored as an int under COM-game-debug and read back by getAppDebugStatic.
        UserAppHelper.setInt2("COM-game-debug", debug);

    }

    /**
     * Mode 1 returns the stored value (0 if unset). Mode 3 returns 1 only when the stored value is
     * 1 and Logger shows logs, and any other mode returns 0. For example, a stored 1 with logging
     * off gives 0 in mode 3 but 1 in mode 1.
     */
    public static int getAppDebugStatic(int debug) {
        int result = 0;
        if (debug == 1) {
            result = UserAppHelper.getInt2("COM-game-debug", 0);
        } else if (debug == 3) {
            if (UserAppHelper.getInt2("COM-game-debug", 0) == 1) {
                if (Logger.isShowLog()) {
                    result = 1;
                }
            }
        }
        Logger.LogD("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + debug + ",result:" + result);
        return result;
    }

    public void loadAppInfo() {
        AppStateManager.getInstance().load(UserAppHelper.getApplication());
    }

    public void saveAppInfo() {
        // Skipped once exitApp has run, and also before init, because isAppExiting is true in both
        // cases.
        if (!isAppExiting()) {
            AppStateManager.getInstance().save(UserAppHelper.getApplication());
            logDebug("保存应用信息了");
        }
    }

    /**
     * Guards restoreAppInfo so that restoring runs at most once per helper instance.
     */
    protected boolean stateRestored = false;

    public void restoreAppInfo() {
        if (!stateRestored) {
            AppStateManager.getInstance().restore(UserAppHelper.getApplication());
            stateRestored = true;
            logDebug("还原应用信息了");
        }
    }

    public void registerLaunchTask(String taskName, boolean isEveryLaunch) {
        // Once-only tasks (isEveryLaunch false) take their done flag from shared preferences under
        // dbt_launcher_task_ plus the name, so a task finished on an earlier launch starts as
        // done. Every-launch tasks always start unfinished. Registering a name again overwrites
        // its flag.
        boolean done = false;
        if (!isEveryLaunch) {
            done = SharedPreferencesUtil.getInstance().getBoolean(UserAppHelper.getApplication(), "dbt_launcher_task_" + taskName, false);
        }

        startupTasks.put(taskName, done);
        logInfo("COM-UserAppHelper", "注册启动任务(任务名称:" + taskName + ",是否每次启动任务:" + isEveryLaunch + ",是否完成:" + done + ")");
    }

    public void finishLaunchTask(String taskName, boolean isEveryLaunch) {
        // Returns early if the task is already done. Otherwise the task is marked done even if it
        // was never registered, and once-only tasks are also persisted. For example, finishing
        // login with isEveryLaunch false stores true under dbt_launcher_task_login, so the next
        // launch's registration starts it as done.
        if (startupTasks.containsKey(taskName)) {
            if (startupTasks.get(taskName)) {
                return;
            }
        }
        startupTasks.put(taskName, true);

        if (!isEveryLaunch) {
            SharedPreferencesUtil.getInstance().setBoolean(UserAppHelper.getApplication(), "dbt_launcher_task_" + taskName, true);
        }
        logInfo("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + isEveryLaunch + ")");
    }

    public boolean areLaunchTasksDone() {
        // With no tasks registered, the launch counts as complete.
        if (startupTasks.size() == 0) {
            logInfo("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }
        // A null or false value counts as unfinished; the first one found is logged and ends the
        // check. HashMap order is unspecified, so which task name gets logged is not fixed.
        for (Map.Entry<String, Boolean> entry : startupTasks.entrySet()) {
            if (entry.getValue() != null && entry.getValue()) {
                continue;
            }
            if (entry.getKey() != null) {
                logInfo("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
            }
            return false;
        }

        return true;
    }

    public void runExitTasks() {
        // Runs the tasks in list order and skips null entries; a null list does nothing.
        if (exitTasks != null) {
            for (AppTask o : exitTasks) {
                if (o != null) {
                    o.execute();
                }
            }
        }
    }

    /**
     * Online config key read by initApisixEncryption; the three keys below are ConstantReader
     * names for the values passed to VolleySingleton.initEncryptionData.
     */
    private static final String APISIX_PARAM_KEY = "enable_apisix_encrypt";
    private static final String APPID_PARAM_KEY = "APISIX_APPID";
    private static final String KEY_PARAM_KEY = "APISIX_KEY";
    private static final String PUBLIC_KEY_PARAM_KEY = "APISIX_PUBLIC_KEY";
}
