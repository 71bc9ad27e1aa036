/*
 * Fetches a remote parameter set on a background schedule, stores it in shared preferences and
 * private files, and serves lookups from an in-memory map. init must run first because it creates
 * the single-thread request queue and stores the context. After that, refreshConfig or
 * requestConfig builds the request body once and starts a SyncTask. Each SyncTask run posts the
 * encoded body, and parseResponse saves the parameters, server time, time zone, response hash,
 * experiment callbacks and any OSS-referenced files. Load results reach the game right away or
 * wait for onFirstFrame, and experiment callbacks are posted with bounded retries. All of this
 * state lives in one shared singleton.
 */
package online.torranor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.AppType;
import com.common.common.ActHelper;
import com.common.common.ConstantReader;
import com.common.common.HostConstants;
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigLoader;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.AdConfigManager;
import com.common.common.utils.AppInfoProvider;
import com.common.common.utils.CipherUtils;
import com.common.common.utils.DeviceIdProvider;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LaunchCounter;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.ParamEncoder;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.ThreadPoolProvider;
import com.common.route.UserGameHelperRoute;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;
import analytics.NdsEventFilter;
import analytics.RequestLogger;
import analytics.UserProperties;
import sync.SyncStateTracker;

/**
 * Singleton whose fields are shared by the scheduler thread running SyncTask, by Volley response
 * callbacks, by main-thread Handler runnables and by callers of the static getParam.
 */
class OnlineConfigManager {
    /**
     * prefsName and jsonCacheKey are the tag and key holding the last accepted parameter JSON;
     * getParam and getCachedParams reload it from there when the in-memory map is still null.
     */
    public static String prefsName = "onlineSp2";
    public static String jsonCacheKey = "onlineJson2";
    /**
     * Preference key under which saveRequestHash stores the last resultHashCode and from which
     * loadCachedRequestHash restores it on init.
     */
    private static String requestHashKey = "REQUEST_HASH_KEY";
    /**
     * Guards only the creation step in getInstance; no other member synchronizes on it.
     */
    private final static Object lock = new Object();
    private static volatile OnlineConfigManager instance;
    /**
     * elapsedRealtime reading taken when serverTime was received; getCurrentServerTime adds the
     * time elapsed since then. It is null until first read from preferences or set by
     * saveServerTime.
     */
    public Long dynamicServerTime;

    private Context context;
    /**
     * Host prefix for every config and callback URL; handleError and buildUrl put this same
     * default back when a request fails or the field is empty.
     */
    private String baseUrl = "https://config.remote.example:8608";

    /**
     * Null means the parameters have not been loaded yet; cacheParams creates the map and fills
     * it, and getParam reads from it.
     */
    private ConcurrentHashMap<String, String> paramValues;
    /**
     * Holds two kinds of entries in one map: event payloads keyed by event name, and retry
     * counters keyed by name plus "_RETRY_COUNT". It stays null until a response contains
     * abValueMap.
     */
    private ConcurrentHashMap<String, String> eventCallbacks;
    private Long serverTime;
    private String serverTimeZone;
    /**
     * Sent as cache_code so that the server can reply resultCache "same" instead of resending
     * unchanged parameters.
     */
    private String requestHash;

    /**
     * Built once per requestConfig, and the same map instance is handed to SyncTask. Because of
     * this, saveRequestHash writing cache_code here changes the body of every later request.
     */
    private Map<String, Object> commonParams;
    private RequestQueue requestQueue;
    /**
     * The executor currently running SyncTask; scheduleSync shuts down the old one before storing
     * a new one, so only one sync loop is live.
     */
    ScheduledExecutorService scheduler;
    /**
     * Event names still waiting for a confirmed callback; a copy-on-write list, so
     * reportPendingEvents can loop over a snapshot while onReportResult removes entries.
     */
    private List<String> pendingEvents = new CopyOnWriteArrayList<>();

    /**
     * Volley UUID of the latest config request, attached as relation_id to OSS download events so
     * they can be tied to it.
     */
    private String requestUuid = "";
    /**
     * Load result held back until the first frame: -1 means none, 0 means ten failures in a row, 1
     * means fresh parameters, 2 means the cache was reused.
     */
    private int loadStateCode = -1;
    boolean gameInitialized = false;
    /**
     * Set by each successful parseResponse; true only when the server answered resultCache "same".
     */
    private boolean resultFromCache = false;
    /**
     * Volatile because it is written on the scheduler thread and read by other threads; it becomes
     * true after the first successful sync and is never reset in this class.
     */
    private volatile boolean paramsReady = false;

    boolean syncing = false;

    private OnlineConfigManager() {

    }

    /**
     * Writes under prefsName, the same tag the read paths in getParam and getCachedParams use.
     */
    private void saveString(String key, String val) {
        SharedPreferencesUtil.getInstance().setStringWithTag(prefsName, key, val);
    }


    /**
     * shutdown lets a task that is already running finish but blocks later runs. This is why
     * SyncTask can shut down its own scheduler from inside run.
     */
    private void shutdownScheduler(ScheduledExecutorService scheduler){
        if(scheduler!=null){
            scheduler.shutdown();
        }
    }
    /**
     * Runs through scheduleWithFixedDelay and is used only as a Runnable. runCount lives on the
     * task object, so it counts consecutive failures across runs on one scheduler.
     */
    class SyncTask extends TimerTask {
        private int runCount;
        private ScheduledExecutorService scheduler;
        private Context context;
        private RequestQueue requestQueue;
        private Map<String, Object> params;

        public SyncTask(ScheduledExecutorService scheduler, Context context, RequestQueue requestQueue, Map<String, Object> params) {
            this.context = context;
            this.scheduler = scheduler;
            this.requestQueue = requestQueue;
            this.params = params;
        }

        /**
         * The fixed-delay schedule keeps firing, so a failed run is simply followed by the next
         * one 5 s later. On the 10th consecutive failure it reports state 0, resets the counter
         * and swaps to a new scheduler whose first run is 30 minutes away. For example, failures 1
         * to 9 only log, while failure 10 triggers the long pause.
         */
        private void handleRetry() {
            runCount++;
            UserAppHelper.logInfo("COM-NewOnlineParams", "同步失败，重试runCount:" + runCount + "--当前时间:" + System.currentTimeMillis());
            if (runCount >= 10) {
                UserAppHelper.logInfo("COM-NewOnlineParams", "同步失败，重复" + runCount + "次，然后间隔1800000毫秒在开始同步");
                notifyLoadState(0);
                reportSyncFailed();
                runCount = 0;
                // Creates a fresh SyncTask, so the next round starts with runCount 0 and reports
                // start again.
                rescheduleSync(scheduler,context, requestQueue, params, 30*60*1000, 5000);
            }

        }

        /**
         * Any code other than "0000" lands here, including OSS failures and server error codes,
         * which parseResponse maps to "-1".
         */
        private void handleEmptyResponse() {
            UserAppHelper.logInfo("COM-NewOnlineParams", "json解析数据为空，准备重试");
            handleRetry();
        }

        /**
         * Network errors and timeouts restore the default host before counting the failure, so the
         * next attempt goes to that host.
         */
        private void handleError(Exception e) {
            if (e != null) {
                UserAppHelper.logInfo("COM-NewOnlineParams", "同步失败，err:" + e.getMessage());
            }
            baseUrl = "https://config.remote.example:8608";
            handleRetry();
        }

        @Override
        public void run() {
            // Paired with markSyncDone in finally, so the flag clears even when an exception
            // escapes the try.
            markSyncing();
            try {
                // Start is reported only on the first attempt of a round, not on each 5 s retry.
                if (runCount == 0) {
                    reportSyncStart();
                }

                // Blocks this scheduler thread for up to 10 s while the request runs on the
                // queue's own thread.
                String result = fetchOnlineConfig(context,requestQueue, params);
                //解析
                String errorCode = parseResponse(context,result);
                if ("0000".equals(errorCode)) {
                    reportSyncSuccess(runCount);
                    //回调外部的接口，表明远程参数拉取完成
                    notifyLoadState(resultFromCache ? 2 : 1);
                    SyncStateTracker.finish(SyncStateTracker.ONLINE_CONFIG);
                    UserAppHelper.logInfo("COM-NewOnlineParams", "同步成功,30分钟后再次同步,数据=" + result);
                    runCount = 0;
                    UserAppHelper.getInstance().finishLaunchTask("updateOnlineConfig2", false);
                    //30*60*1000 30分钟拉去一次
                    rescheduleSync(scheduler,context, requestQueue, params, 30*60*1000, 5000);

                    // Set after rescheduling, so isParamsReady turns true only once parameters
                    // have been accepted and stored.
                    markParamsReady();
                    Logger.LogD("COM-NewOnlineParams", "通知在线参数已经拿到, 结果 " + isParamsReady());
                } else {
                    handleEmptyResponse();
                }
            } catch (InterruptedException e) {
                // 处理异常
                handleError(e);
                // Restores the interrupt flag, which the catch had cleared, so the executor can
                // see it.
                Thread.currentThread().interrupt();
            } catch (ExecutionException | TimeoutException e) {
                handleError(e);
            } catch (Exception e) {
                // Any other exception stops the schedule for good: no reschedule and no load-state
                // callback until requestConfig runs again.
                UserAppHelper.logInfo("COM-NewOnlineParams", "同步程序异常，err:" + e);
                shutdownScheduler(scheduler);
            } finally {
                // Clears the syncing flag on every exit path.
                markSyncDone();
            }
        }

    }
    /**
     * Each empty argument is replaced: appId by getAppId, channel by getPlatform, version by
     * getOaid. For the SDK app type, appId is always overridden. Any exception is rethrown as a
     * RuntimeException, which leaves requestConfig before a schedule starts.
     */
    private Map<String, Object> buildRequestParams(Context context, String appId, String channel, String version) {
        try {
            String defaultAppId = UserAppHelper.getAppId();
            String openId = UserAppHelper.getOaid(context);
            String platform = UserAppHelper.getPlatform();

            if (TextUtils.isEmpty(appId)) {
                appId = defaultAppId;
            }
            if (TextUtils.isEmpty(channel)) {
                channel = platform;
            }
            if (TextUtils.isEmpty(version)) {
                version = openId;
            }
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                appId = AdConfigManager.getAppId(UserAppHelper.getApplication());
            }
            // The value from getFreeSpace is turned into a Date, read as milliseconds, and
            // formatted as yyyy-MM-dd HH:mm:ss in the Asia/Shanghai zone.
            TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long freeSpace = UserAppHelper.getFreeSpace();
            df.setTimeZone(tz);
            String timestamp = df.format(new Date(freeSpace));

            // Any non-zero debug value adds is_test; zero leaves the key out entirely rather than
            // sending false.
            boolean appDebug = ActHelper.getAppDebugStatic() != 0;

            Map<String, Object> params = new HashMap<>();
            params.put("_pkg", UserAppHelper.getPackageInfo(context));
            params.put("_manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
            params.put("_brand", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
            params.put("zone", UserAppHelper.getImei(context));
            params.put("_ad_id", ActHelper.getAdzConfigAppId());
            params.put("_dev_model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
            params.put("_inst_time", timestamp);
            params.put("_inst_ver", ActHelper.getInstallVersion(context));
            params.put("_ori_chnl", UserAppHelper.getCertificationStatus());
            params.put("_os_version", Build.VERSION.SDK_INT);
            params.put("_chnl_flag", AppInfoProvider.getInstance().getChannelFlag());
            params.put("_chnl2_flag", AppInfoProvider.getInstance().getChannel2Flag());
            params.put("_chnl_country", AppInfoProvider.getInstance().getChannelCountry());
            params.put("_chnl_azb", AppInfoProvider.getInstance().getChannelAzb());
            params.put("_chnl_ab", AppInfoProvider.getInstance().getChannelAb());
            params.put("_dbt_id", appId);
            params.put("_dev_id", UserAppHelper.getDeviceInfo(false));
            params.put("_chnl", channel);
            params.put("lang", LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version", version);
            params.put("is_new", isNewUser());
            params.put("_region",DevicesUtils.getRegion(context)); //地区参数
            params.put("client_callback",true); //由端上上报参数的回调结果

            // cache_code is present only once a hash was restored by init or saved by an earlier
            // response; a first install sends none.
            if (getRequestHash() != null) {
                params.put("cache_code", getRequestHash());
            }
            if (appDebug) {
                params.put("is_test", true);
            }
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                params.put("proxy", "1");
            }
            if (!TextUtils.isEmpty(AdConfigManager.getCompanyName())) {
                params.put("_company_name", AdConfigManager.getCompanyName());
            }
            //接口版本
            params.put("api_ver", 1.2);
            // User properties are copied last, so one with the same name replaces a built-in key;
            // a property named lang, for example, overrides the locale value. A JSONException is
            // only printed, and the params built so far are still returned.
            try {
                Map<String, Object> userProps = UserProperties.getAll();
                if (userProps == null) {
                    Logger.LogE("COM-NewOnlineParams", "注意，用户设置的用户属性获取不到");
                } else {
                    Logger.LogI("COM-NewOnlineParams", "用户设置的用户属性为 = " + userProps.toString());
                    for (String key : userProps.keySet()) {
                        params.put(key, userProps.get(key));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return params;

        } catch (Exception e) {
            // The wrapped cause is dropped; only this fixed message reaches the caller.
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }

    /**
     * Appends the path to baseUrl, falling back to the default host if the field was emptied.
     */
    private String buildUrl(String url) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://config.remote.example:8608";
        }
        UserAppHelper.logInfo("COM-NewOnlineParams", "getFullUrl  curBaseUrl:" + baseUrl);
        return baseUrl + url;
    }


    /**
     * Lazily loads the stored value; 0 means it was never saved or was reset.
     */
    private long getDynamicServerTime() {
        if (dynamicServerTime == null) {
            dynamicServerTime = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", 0L);
        }
        return dynamicServerTime;
    }

    /**
     * Skipped unless isReportEnabled, like the success and failure reports.
     */
    private void reportSyncStart() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "start");
        AnalyticsTracker.trackEvent("DBTOnlineConfig2", map, 1);
    }

    /**
     * Returns "0000" only when the response is accepted and stored. Every other outcome returns
     * "-1": a non-"0000" server code, a missing code, a missing paramValueMap, an OSS failure or a
     * parse error. SyncTask treats all of these the same way.
     */
    private String parseResponse(Context context, String result) {
        String errCode = "";
        try {
            JsonParser parser = new JsonParser();
            JsonObject responseObject = (JsonObject) parser.parse(result);
            JsonElement code = responseObject.get("code");
            JsonElement unixTimeStampElement = responseObject.get("unixTimeStamp");
            // Server time and time zone are saved before the code is checked, so even a rejected
            // response updates the clock.
            if (unixTimeStampElement != null) {
                saveServerTime(unixTimeStampElement.getAsLong());
            }
            JsonElement zoneTimeElement = responseObject.get("zoneTime");
            if (zoneTimeElement != null) {
                saveTimeZone(zoneTimeElement.getAsString());
            }
            //解析出要回调的事件名称
            JsonElement abValueMap = responseObject.get("abValueMap");
            // A new abValueMap replaces the callback map and pending list completely, which also
            // drops any retry counters for earlier events.
            if (abValueMap != null){
                Logger.LogD("COM-NewOnlineParams","解析到abValueMap");
                JsonObject event = abValueMap.getAsJsonObject();
                if (event != null){
                    eventCallbacks = new ConcurrentHashMap<>();
                    pendingEvents.clear();
                    Set<String> keys = event.keySet();
                    for (String key : keys){
                        pendingEvents.add(key);
                        eventCallbacks.put(key, event.get(key).getAsString());
                    }
                    Logger.LogD("COM-NewOnlineParams",eventCallbacks.toString());
                }
            }
            // A missing code field throws NullPointerException here, which the outer catch turns
            // into "-1".
            if (code.isJsonPrimitive()) {
                JsonObject paramObj;
                errCode = code.getAsJsonPrimitive().getAsString();
                if ("0000".equals(errCode)) {
                    paramObj = (JsonObject) responseObject.get("paramValueMap");
                    resultFromCache = false;
                    // On resultCache "same", the stored JSON is reused with the current request
                    // version added, then written back and reloaded. OSS download and hash saving
                    // are skipped, and the response still counts as a success even if merging the
                    // version fails.
                    if (paramObj.has("resultCache")) {
                        String cacheResCode = paramObj.get("resultCache").getAsString();
                        if ("same".equals(cacheResCode)) {
                            resultFromCache = true;
                            String cachedParams = SharedPreferencesUtil.getInstance().getStringWithTag(prefsName, jsonCacheKey, "");
                            try {
                                JsonObject jObject  = (JsonObject) new JsonParser().parse(cachedParams);
                                jObject.addProperty("_cur_req_ver", DeviceIdProvider.getInstance().getRequestVersion(context));
                                cachedParams = jObject.toString();
                                saveString(jsonCacheKey,cachedParams);
                                cacheParams(cachedParams);
                                Logger.LogD("COM-NewOnlineParams","请求缓存生效中，缓存参数配置 = " + cachedParams);
                            } catch (Exception e) {
                               Logger.LogD("COM-NewOnlineParams","请求缓存生效中，本地配置合并版本号失败");
                            }
                            Logger.LogD("COM-NewOnlineParams", "请求缓存生效中，忽略下发的参数配置");
                            return errCode;
                        }
                    }
                    // Fresh parameters also carry _cur_req_ver, so the stored JSON always records
                    // the request version it was fetched with.
                    paramObj.addProperty("_cur_req_ver", DeviceIdProvider.getInstance().getRequestVersion(context));
                    //下载oss文件
                    boolean success = downloadOssFiles(context, responseObject);

                    if (success) {
                        String json = paramObj.toString();
                        // The hash is saved only together with freshly accepted parameters, so
                        // cache_code always matches what is cached.
                        if (responseObject.has("resultHashCode")) {
                            String hash = responseObject.get("resultHashCode").getAsString();
                            saveRequestHash(hash);
                            Logger.LogD("COM-NewOnlineParams","保存下发的参数配置，hash = " + hash);
                        }
                        // Preferences are written before memory, so the stored JSON and the
                        // in-memory map hold the same values.
                        saveString(jsonCacheKey, json);
                        cacheParams(json);
                        Logger.LogD("COM-NewOnlineParams","请求缓存不生效，保存下发的参数配置");
                    } else {
                        Logger.LogD("COM-NewOnlineParams","请求OSS过程出现异常，本次请求不生效。");
                        return "-1";
                    }
                    return errCode;
                }
            }
        } catch (Exception e) {
            UserAppHelper.logInfo("COM-NewOnlineParams", "同步程序异常，返回数据解析异常:" + e);
            return "-1";
        }

        return "-1";
    }

    /**
     * Loads a parameter JSON into paramValues, then overlays OSS file contents listed in the
     * mapper file.
     */
    private void cacheParams(String json) {
        // The map is created even when json is empty, so getParam sees a non-null map afterwards
        // and does not read preferences again.
        if (instance.paramValues == null) {
            instance.paramValues = new ConcurrentHashMap<>();
        }
        // Empty input or "{}" keeps the current entries; the map is cleared only once a non-empty
        // object parses. Primitives are stored via getAsString, while objects, arrays and JSON
        // null are stored via toString. For example, {"a":1,"b":{"c":2}} gives a="1" and
        // b="{\"c\":2}".
        if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
            try {
                JsonObject paramObj = (JsonObject) new JsonParser().parse(json);
                getInstance().paramValues.clear();

                Set<String> keys = paramObj.keySet();
                for (String paramName : keys) {
                    JsonElement paramValue = paramObj.get(paramName);
                    String value = "";
                    //处理子对象
                    if (paramValue != null && paramValue.isJsonPrimitive()) {
                        value = paramValue.getAsString();
                    } else if (paramValue != null) {
                        value = paramValue.toString();
                    }
                    if (value != null && paramName != null) {
                        getInstance().paramValues.put(paramName, value);

                    }
                }

                //处理nds事件上报日志过滤属性
                NdsEventFilter.getInstance().update(paramObj.get("nds_event_filter"));
            } catch (Exception e) {
                // A parse failure empties the map rather than leaving a partial set.
                getInstance().paramValues.clear();
            }
        }

        //处理OSS配置文件
        if (fileExists(UserAppHelper.getApplication(), "RCFOSSConfigMapper")) {
            // The mapper JSON maps parameter names to local file names written by
            // downloadOssFiles. It is applied after the regular parameters, so a name in both
            // takes the file content. This also runs when json was empty.
            String str = readFile(UserAppHelper.getApplication(), "RCFOSSConfigMapper");
            try {
                if (!TextUtils.isEmpty(str)) {
                    Logger.LogD("COM-NewOnlineParams", "OSS配置文件内容 = " + str);
                }
                // An empty mapper string fails to parse and is caught; entries put before the
                // failure remain.
                JsonObject ossObj = (JsonObject) new JsonParser().parse(str);
                Set<String> keys = ossObj.keySet();
                for (String paramName : keys) {
                    String ossFileName = ossObj.get(paramName).getAsString();
                    String ossFileContent = readFile(UserAppHelper.getApplication(), ossFileName);
                    Logger.LogD("COM-NewOnlineParams", "OSS配置文件内容 key:" + paramName + " value:" + ossFileContent);
                    getInstance().paramValues.put(paramName, ossFileContent);

                    //处理nds事件上报日志过滤jsonconfig属性
                    if ("nds_event_filter".equals(paramName)) {
                        // The file text is wrapped as a primitive here, unlike the raw element
                        // passed for the inline nds_event_filter value.
                        NdsEventFilter.getInstance().update(new JsonPrimitive(ossFileContent));
                    }
                }
            } catch (Exception e) {
                Logger.LogD("COM-NewOnlineParams", "解析OSS配置文件出现异常");
            }
        }
    }

    /**
     * Before the first frame only the latest code is kept; for example, 0 followed by 1 leaves 1.
     */
    private void notifyLoadState(int result) {
        //如果游戏已经初始化，则直接上报该事件，反之，保存该结果待首帧到达时回调
        if (gameInitialized) {
            Logger.LogD("COM-NewOnlineParams_gameCallback","游戏已初始化，直接上报事件，code = " + result);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(result);
        } else {
            Logger.LogD("COM-NewOnlineParams_gameCallback","游戏还未初始化，添加事件，code = " + result);
            loadStateCode = result;
        }
    }

    /**
     * Pairs the server stamp with elapsedRealtime at the moment of receipt; both go to preferences
     * so the pair survives a restart.
     */
    private void saveServerTime(long unixTimeStamp) {
        serverTime = unixTimeStamp;
        dynamicServerTime = SystemClock.elapsedRealtime();
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", unixTimeStamp);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", dynamicServerTime);

    }

    /**
     * Returns "" for unknown keys or on any failure. onParamRead is called every time, even when
     * the lookup failed.
     */
    public static String getParam(String key) {
        String result = "";
        try {
            // The first lookup loads the stored JSON, so parameters from the previous session are
            // available before any sync finishes.
            if (getInstance().paramValues == null) {
                String json = SharedPreferencesUtil.getInstance().getStringWithTag(prefsName, jsonCacheKey, "");
                getInstance().cacheParams(json);
            }
            if (getInstance().paramValues.containsKey(key)) {
                result = getInstance().paramValues.get(key);
            }
        } catch (Exception e) {
        }
        RemoteConfig.getInstance().onParamRead(key);
        return result;
    }

    /**
     * Zeroes both values in memory and preferences, so getCurrentServerTime returns 0 until a new
     * response arrives.
     */
    private void resetServerTime() {
        dynamicServerTime = serverTime = 0L;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", 0L);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", 0L);
    }

    private void reportSyncSuccess(int retryCount) {
        if (!isReportEnabled()) {
            return;
        }
        Logger.LogD("COM-NewOnlineParams_gameCallback","在线参数拉取成功，上报打点DBTOnlineConfig2");
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("count", retryCount);
        AnalyticsTracker.trackEvent("DBTOnlineConfig2", map, 1);
    }

    /**
     * initialDelay sets when the first run starts, and delay is measured from the end of one run
     * to the start of the next. The previous scheduler is shut down first, so two loops never run
     * at once.
     */
    private void scheduleSync(Context context, RequestQueue requestQueue, Map<String, Object> params, long initialDelay, long delay ) {
        shutdownScheduler(this.scheduler);
        ScheduledExecutorService scheduler = ThreadPoolProvider.newScheduledPool("cmwm-OnlineConfigNewThreadPool");
        scheduler.scheduleWithFixedDelay(new SyncTask(scheduler,context, requestQueue, params), initialDelay, delay, TimeUnit.MILLISECONDS);
        this.scheduler = scheduler;
    }

    /**
     * Must run before refreshConfig or requestConfig, which use requestQueue and context. Calling
     * it again replaces the queue. The queue has one worker thread, so config, callback and OSS
     * requests run one after another.
     */
    public static OnlineConfigManager init(Context context) {
        instance = getInstance();
        RequestQueueConfig config = new RequestQueueConfig();
        config.setThreadPoolSize(1);
        instance.requestQueue = Volley.newRequestQueue(context, config);
        instance.context = context;
        instance.loadCachedRequestHash();
        instance.requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
        return instance;
    }

    /**
     * Double-checked locking; the volatile instance field makes the constructed object visible to
     * other threads.
     */
    public static OnlineConfigManager getInstance() {

        if (instance == null) {
            synchronized (OnlineConfigManager.lock) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lazily loads the stored stamp; 0 means none is stored.
     */
    private long getServerTime() {
        if (serverTime == null) {
            serverTime = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", 0L);
        }
        return serverTime;
    }

    private void reportSyncFailed() {
        if (!isReportEnabled()) {
            return;
        }
        Logger.LogD("COM-NewOnlineParams_gameCallback","在线参数拉取失败，上报打点DBTOnlineConfig2");
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "failed");
        AnalyticsTracker.trackEvent("DBTOnlineConfig2", map, 1);

    }

    /**
     * Shuts down the caller's scheduler, and scheduleSync also shuts down this.scheduler. These
     * are normally the same object, and calling shutdown twice has no further effect.
     */
    private void rescheduleSync(ScheduledExecutorService scheduler,Context context,RequestQueue requestQueue, Map<String, Object> params, long initialDelay, long delay) {
        shutdownScheduler(scheduler);
        scheduleSync(context, requestQueue, params, initialDelay, delay);
    }

    /**
     * The params are serialized to JSON, then encoded and signed into the query string together
     * with scVer. The response is decrypted before it is returned. Any failure propagates to
     * SyncTask.run as an exception.
     */
    private String fetchOnlineConfig(Context context,RequestQueue requestQueue, Map<String, Object> params) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        Gson gson = new Gson();
        String postData = gson.toJson(params);
        UserAppHelper.logInfo("COM-NewOnlineParams", "请求参数为 == " + postData);
        String encryptData = ParamEncoder.encode(postData);
        String sign = ParamEncoder.sign(postData);
        String query = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encryptData,sign,"1.1");
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, buildUrl("/DbtRemoteConfig/getParameter/obtain" + query),
                future,
                future
        ) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }
        };
        // Recorded before queueing so that OSS events logged during this sync carry this request's
        // UUID.
        requestUuid = stringRequest.getRequestUUID();
        stringRequest.setTag("OnlineConfigNewThread");
        // 设置不缓存
        stringRequest.setShouldCache(false);
        // 5 s socket timeout, no Volley-level retries and zero backoff; retrying is left to
        // SyncTask's 5 s loop.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(5 * 1000, 0, 0);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
        // Throws ExecutionException on a Volley error and TimeoutException after 10 s; run counts
        // both as a failed attempt.
        String result = future.get(10 * 1000L, TimeUnit.MILLISECONDS);
        result = CipherUtils.decrypt(result, "YOUR_16_BYTE_KEY", "0000000000000000");
        UserAppHelper.logInfo("COM-NewOnlineParams", "json解密成功：" + result);
        return result;
    }

    /**
     * 安排重新上报事件
     * @param eventName 事件名称
     * */
    void scheduleRetry(String eventName) {
        // The counter starts at "0" in reportEvent. Failures raise it to 1, 2 and 3, each followed
        // by a resend 10 s later. A failure seen with the count at 3 drops the event. That gives
        // four attempts at most. Without a counter entry, nothing happens.
        String key = eventName + "_RETRY_COUNT";
        String value = eventCallbacks.get(key);
        if (value != null) {
            int currentCnt = Integer.parseInt(value);
            if (currentCnt < 3){
                int newCnt = currentCnt + 1;
                eventCallbacks.put(key, String.valueOf(newCnt));
                // The retry runs on the main looper, and reportCallback re-reads the payload then.
                // If a newer abValueMap removed the event in the meantime, no request is sent.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportCallback(eventName);
                    }
                }, 10 * 1000);
            }else {
                // Removes the payload, the pending entry and the counter, so reportPendingEvents
                // no longer sends this event.
                eventCallbacks.remove(eventName);
                pendingEvents.remove(eventName);
                eventCallbacks.remove(key);
            }
        }
    }

    /**
     * Delivers any load result held back before the first frame; later results go straight through
     * notifyLoadState. loadStateCode is not cleared here.
     */
    public void onFirstFrame() {
        gameInitialized = true;
        if (loadStateCode != -1) {
            Logger.LogD("COM-NewOnlineParams_gameCallback","首帧到达，回调结果：" + loadStateCode);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(loadStateCode);
        }
    }

    /**
     * Null is ignored, so an earlier zone stays in place.
     */
    void saveTimeZone(String zoneTime) {
        if (zoneTime != null) {
            serverTimeZone = zoneTime;
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "DBT_ServerTimeZoneKey", zoneTime);
        }
    }

    /**
     * The launch task is registered only when the network is up; SyncTask finishes it on success.
     * Empty arguments make buildRequestParams use its defaults.
     */
    public OnlineConfigManager refreshConfig() {
        //处理异步在线参数逻辑
        if (NetworkUtils.isAvailable(context)) {
            UserAppHelper.getInstance().registerLaunchTask("updateOnlineConfig2", false);
        }

        SyncStateTracker.start(SyncStateTracker.ONLINE_CONFIG);
        NetConfigLoader.getInstance().refresh();
        return requestConfig("", "", "");
    }

    /**
     * Called by SyncTask after a successful sync; nothing in this class sets the flag back to
     * false.
     */
    public void markParamsReady() {
        this.paramsReady = true;
    }

    /**
     * 处理获取到的OSS链接
     * 从OSS下载文件，根据配置决定是否解密，
     * 下载文件时超时时间5s
     */
    boolean downloadOssFiles(Context context, JsonObject jsonObject) {
        //存在ossUrlParam字段时下载OSS文件
        if(jsonObject.has("ossUrlParam")){
            // ossUrlParam lists parameter names whose values in paramValueMap are paths on the OSS
            // host. Up to five rounds are tried, and each round downloads every file. The mapper
            // file is written only after a full round succeeds, and false is returned on any
            // failure so parseResponse rejects the whole response.
            try {
                JsonArray ossUrls = jsonObject.getAsJsonArray("ossUrlParam");
                JsonObject ossUrlEncryption = jsonObject.getAsJsonObject("ossUrlEncryption");

                JsonElement ossSecretKey = jsonObject.get("remoteOssSecretKey");
                // A missing key leaves the secret null, which makes downloadFile refuse any file
                // marked encrypted.
                String ossSecretKeyStr = ossSecretKey == null ? null : ossSecretKey.getAsString();
                Map<String, String> ossUrlParamMap = new HashMap<>();
                JsonObject paramValueMap = jsonObject.getAsJsonObject("paramValueMap");
                for (JsonElement je : ossUrls) {
                    String key = je.getAsString();
                    // Names listed in ossUrlParam but absent from paramValueMap are skipped
                    // silently.
                    if (paramValueMap.has(key)) {
                        ossUrlParamMap.put(key, paramValueMap.get(key).getAsString());
                    }
                }
                Logger.LogD("COM-NewOnlineParams", "【OSS】ossUrlParamMap = " + ossUrlParamMap.toString());
                //按照key下载oss文件，并将文件名记录到ossLinkDetailLink
                JsonObject ossLinkDetailLink = new JsonObject();
                String url = "";
                boolean isSuccess = false;
                // A failure restarts the round with every file. For example, if the second of
                // three files fails in round 1, round 2 downloads all three again. After five
                // failed rounds the method throws, which the catch below turns into false.
                for (int i = 0; i < 5; i++) {
                    String requestId = UUID.randomUUID().toString();
                    long startTime = System.currentTimeMillis();
                    try {
                        for (String key : ossUrlParamMap.keySet()) {
                            //判断是否需要加密
                            JsonElement encrypt = ossUrlEncryption == null ? null : ossUrlEncryption.get(key);
                            boolean isEncrypt = encrypt != null && encrypt.getAsBoolean();
                            //下载文件并与key对应
                            url = "https://oss.remote.example" + ossUrlParamMap.get(key);

                            // The local file name is the signature of the full URL, so the same
                            // URL always maps to the same file and overwrites it.
                            String fileName = ParamEncoder.sign(url);
                            if (!downloadFile(context, url, fileName, isEncrypt, ossSecretKeyStr)) {
                                Logger.LogD("COM-NewOnlineParams", "【OSS】OSS文件下载失败" + url);
                                throw new RuntimeException("文件下载失败");
                            }
                            ossLinkDetailLink.add(key, new JsonPrimitive(fileName));
                        }
                        isSuccess = true;
                        // The duration covers the whole round; the host reported is the last URL
                        // tried.
                        int timeConsuming = (int) (System.currentTimeMillis() - startTime);
                        reportOssEvent(true, url, requestId, i + 1, timeConsuming);
                        break;
                    } catch (Exception e) {
                        Logger.LogD("COM-NewOnlineParams", "【OSS】下载文件内容出现异常" + url);
                        int timeConsuming = (int) (System.currentTimeMillis() - startTime);
                        reportOssEvent(false, url, requestId, i + 1, timeConsuming);
                    }
                }
                if (!isSuccess) {
                    Logger.LogD("COM-NewOnlineParams", "【OSS】OSS文件整体下载失败");
                    throw new RuntimeException("文件下载失败");
                }
                // The mapper is written last, so cacheParams never sees names whose files are
                // still missing.
                writeFile(context, "RCFOSSConfigMapper", ossLinkDetailLink.toString());
                Logger.LogD("COM-NewOnlineParams", "【OSS】OSS文件 全部下载成功！");
            }catch (Exception e) {
                Logger.LogD("COM-NewOnlineParams", "【OSS】解析OSS配置出现异常");
                return false;
            }
        }else {
            // Without ossUrlParam the old mapper is deleted, so cacheParams stops overlaying
            // earlier OSS values. The method returns true whether or not the delete succeeded.
            if (fileExists(context, "RCFOSSConfigMapper")) {
                Logger.LogD("COM-NewOnlineParams", "【OSS】ossLocalFileName existed, delete it");
                boolean deleteRst = deleteLocalFile(context, "RCFOSSConfigMapper");
                if (deleteRst) {
                    Logger.LogD("COM-NewOnlineParams", "【OSS】ossLocalFileName delete success.");
                } else {
                    Logger.LogD("COM-NewOnlineParams", "【OSS】ossLocalFileName delete fail.");
                }
            }
            Logger.LogD("COM-NewOnlineParams", "【OSS】没有找到ossUrlParam字段");
        }
        return true;
    }

    /**
     * 删除指定的本地文件
     * */
    boolean deleteLocalFile(Context context, String fileName) {
        // Deletes from the app's private files directory, where writeFile stores data.
        return context.deleteFile(fileName);
    }

    /**
     * 刷新实验的回调接口
     * */
    public void reportEvent(String key) {
        //当匹配到事件名称时
        if (eventCallbacks != null &&eventCallbacks.containsKey(key)){
            Logger.LogD("COM-NewOnlineParams","【callback】匹配到事件名称 = " + key);
            //已在重试中的事件不再重复上报
            if (eventCallbacks.containsKey(key + "_RETRY_COUNT")){
                Logger.LogD("COM-NewOnlineParams","匹配到事件名称 = " + key + " 当前重试次数 = " + eventCallbacks.get(key+"_RETRY_COUNT"));
            }else {
                Logger.LogD("COM-NewOnlineParams","【callback】上报事件名称 = " + key);
                // Setting the counter before sending marks the event as in flight, so a second
                // reportEvent for the same key is ignored instead of starting a parallel send.
                eventCallbacks.put(key + "_RETRY_COUNT", "0");
                reportCallback(key);
            }
        }
    }
    /**
     * Set on the scheduler thread; the field is not volatile.
     */
    void markSyncing(){
        syncing = true;
    }


    /**
     * 获取远端时间
     */
    public long getCurrentServerTime() {
        // The server stamp is advanced by the elapsedRealtime time since it was received. For
        // example, stamp 1000000 saved at elapsed 50000 and read at elapsed 80000 gives 1030000. A
        // reference of 0, or one larger than now (elapsedRealtime restarts at boot), resets both
        // values and returns 0.
        long serverTime = getServerTime();
        if (serverTime == 0) {
            return 0L;
        }
        long sysTime = SystemClock.elapsedRealtime();
        long dynamicServerTime = getDynamicServerTime();
        if (dynamicServerTime != 0 && dynamicServerTime <= sysTime) {
            serverTime = serverTime + sysTime - dynamicServerTime;
            return serverTime;
        } else {
            resetServerTime();
            return 0L;
        }
    }

    /**
     * Also writes into commonParams, the map SyncTask keeps reusing, so the next request carries
     * the new cache_code without rebuilding the body. Empty hashes are ignored.
     */
    void saveRequestHash(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            this.requestHash = hash;
            commonParams.put("cache_code", hash);
            SharedPreferencesUtil.getInstance().setStringWithTag(prefsName, requestHashKey, hash);
        }
    }


    /**
     * Called from init, so a hash from the previous session is available before buildRequestParams
     * adds cache_code.
     */
    void loadCachedRequestHash() {
        Logger.LogD("COM-NewOnlineParams", "getCachedRequestHash begin...");
        String cachedRequestHash = SharedPreferencesUtil.getInstance().getStringWithTag(prefsName, requestHashKey, "");
        if (!TextUtils.isEmpty(cachedRequestHash)) {
            Logger.LogD("COM-NewOnlineParams", "getCachedRequestHash " + cachedRequestHash);
            this.requestHash = cachedRequestHash;
        }
    }
    /**
     * 刷新实验的回调接口
     * */
    void reportCallback(final String eventName) {
        // The payload is the abValueMap value for this event, encoded and signed into the query
        // string. The request is asynchronous on the shared queue. A decrypted code "0000" counts
        // as success; anything else, including network errors, goes to onReportResult as a
        // failure.
        final String paramsData = eventCallbacks.get(eventName);
        if (paramsData != null) {
            //网络请求
            String sign = null;
            String callbackUrl = buildUrl("/DbtRemoteConfig/getParameter/callback");
            String encryptStr = ParamEncoder.encode(paramsData);
            try {
                // If signing throws, sign stays null and String.format writes the literal text
                // "null" into the query.
                sign = ParamEncoder.sign(paramsData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String callbackCompleteUrl = callbackUrl + String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encryptStr,sign);
            Logger.LogD("COM-NewOnlineParams", "【callback】上报事件名称 = " + eventName + " 上报数据 = " + paramsData + " 上报地址 = " + callbackCompleteUrl);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    callbackCompleteUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response is decrypted with the same fixed parameters as the
                            // config response before the code is read.
                            response = CipherUtils.decrypt(response, "YOUR_16_BYTE_KEY", "0000000000000000");
                            Logger.LogD("COM-NewOnlineParams", "【callback】json解密成功：" + response);
                            //解析是否成功
                            try {
                                if (response != null) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    if ("0000".equals(code)) {
                                        onReportResult(true,eventName);
                                    } else {
                                        onReportResult(false,eventName);
                                    }
                                } else {
                                    onReportResult(false,eventName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onReportResult(false,eventName);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onReportResult(false,eventName);
                }
            }){
                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }

                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }
            };
            stringRequest.setTag("OnlineConfigNewCallbackThread");
            requestQueue.add(stringRequest);
        }
    }


    /**
     * 上报oss请求上报事件
     * @param success 请求是否成功
     * @param host 当前oss链接
     * @param uuid 本次请求唯一id
     * @param count 本次请求是第几次重试，取值范围 [1,5]
     * @param duration 本次请求耗时，毫秒
     * */
    void reportOssEvent(boolean success, String host, String uuid, int count, int duration) {
        // Returns early unless request logging is enabled for "remotecfg"; it does not depend on
        // isReportEnabled.
        if (!RequestLogger.getInstance().isEnabled("remotecfg")) {
            Logger.LogD("COM-NewOnlineParams", "OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("host", host);
        extra.put("bizid", "remotecfg_oss");
        extra.put("uuid", uuid);
        extra.put("count", count);
        extra.put("relation_id", requestUuid);
        extra.put("request_status", success ? "success" : "fail");
        extra.put("_duration_ms", duration);
        RequestLogger.getInstance().logOssRequest(extra);
    }
    /**
     * 上报等待上报的游戏实验
     * */
    public void reportPendingEvents(){
        // Events already in flight are skipped inside reportEvent, so calling this repeatedly does
        // not duplicate sends.
        if (!pendingEvents.isEmpty()){
            //网络请求
            Logger.LogD("COM-NewOnlineParams","【callback】 通知事件上报,所有abValueMap事件");
            for (String event : pendingEvents){
                reportEvent(event);
            }
        }
    }

    /**
     * Builds the body once and runs the first sync right away, retrying every 5 s while runs fail.
     * Returns the singleton so calls can be chained.
     */
    public OnlineConfigManager requestConfig(String appid, String channel, String openId) {
        this.commonParams = buildRequestParams(context, appid, channel, openId);
        scheduleSync(context, requestQueue, this.commonParams,0,5000L);
        return OnlineConfigManager.getInstance();
    }

    /**
     * 下载文件
     * 文件加密，先请求到之后解密，然后写入到文件，文件不加密，请求到文件后写入文件
     */
    boolean downloadFile(Context context, String url, String fileName, boolean isEncrypt, String secretKey) throws Exception {
        // Only runs the GET; framework encryption is off for this request. It uses the same 5 s
        // timeout with no retries and waits up to 10 s. A thrown exception fails the current round
        // in downloadOssFiles. An empty body is written as an empty file because decryption only
        // runs on non-empty text.
        boolean rst = false;
        //判断秘钥不为空
        if (isEncrypt && TextUtils.isEmpty(secretKey)) {
            Logger.LogD("COM-NewOnlineParams", "【OSS】文件加密 但密钥为空，失败");
            return false;
        }
        RequestFuture<String> future = RequestFuture.newFuture();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url,
                    future,
                    future
                    ) {
                @Override
                protected boolean useFrameworkEncryption() {
                    return false;
                }

                @Override
                public String getBizName() {
                    return HostConstants.CDN.getBizName();
                }
            };
            stringRequest.setTag("OnlineConfigNewThread");
            RetryPolicy retryPolicy = new DefaultRetryPolicy(5 * 1000, 0, 0);
            stringRequest.setRetryPolicy(retryPolicy);
            requestQueue.add(stringRequest);
        String result = future.get(10 * 1000L, TimeUnit.MILLISECONDS);
        Logger.LogD("COM-NewOnlineParams","【OSS】下载文件内容 = " + url);

        if (!TextUtils.isEmpty(result) && isEncrypt) {
            result = CipherUtils.decrypt(result, secretKey, "0000000000000000");
        }

        if (result != null) {
            writeFile(context, fileName, result);
            rst = true;
        } else {
            Logger.LogD("COM-NewOnlineParams", "【OSS】下载文件内容出现异常");
        }
        return rst;
    }
    /**
     * 读取存储到本地的文件
     */
    public String readFile(Context context, String fileName) {
        // Lines are joined without separators; for example, "a\nb" gives "ab". A missing file
        // raises an IOException, which is caught, so "" is returned.
        StringBuilder content = new StringBuilder();
        try (FileInputStream fileInputStream = context.openFileInput(fileName);
             InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * 根据文件名判断文件是否存在
     */
    boolean fileExists(Context context, String fileName){
        // Checks the private files directory used by openFileInput and openFileOutput.
        File filePath = context.getFilesDir();
        File file = new File(filePath,fileName);
        return file.exists();
    }

    /**
     * 是否需要上报
     */
    public boolean isReportEnabled() {
        // Defaults to false when the constant is absent, so start, success and failure events are
        // then skipped.
        return ConstantReader.getAdsContantValueBool("isReportDBTOnlineConfigSyncResult", false);
    }

    /**
     * 获取缓存的参数
     */
    HashMap<String, String> getCachedParams() {
        // Loads from preferences on first use and returns a copy, so changes by the caller do not
        // reach the live map.
        if (getInstance().paramValues == null) {
            String json = SharedPreferencesUtil.getInstance().getStringWithTag(prefsName, jsonCacheKey, "");
            cacheParams(json);
        }
        return new HashMap<>(instance.paramValues);
    }

    /**
     * Returns null until init restores a hash or a response supplies one.
     */
    public String getRequestHash() {
        return requestHash;
    }

    public boolean isParamsReady() {
        return paramsReady;
    }

    /**
     * 将数据写入到文件
     */
    void writeFile(Context context, String fileName, String content) {
        // MODE_PRIVATE replaces any existing content. Text is encoded with the platform default
        // charset, and failures are only printed.
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否新用户
     */
    public boolean isNewUser() {
        // A launch count of 0 or 1 counts as new; 2 or more does not.
        return LaunchCounter.getInstance().getLaunchCount(UserAppHelper.getApplication()) < 2;
    }

    public String getServerTimeZone() {
        // A stored empty string is returned as null, the same as "never received".
        if (serverTimeZone == null) {
            serverTimeZone = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "DBT_ServerTimeZoneKey", "");
        }
        return TextUtils.isEmpty(serverTimeZone) ? null : serverTimeZone;
    }

    void markSyncDone(){
        syncing = false;
    }
    /**
     * 回调的结果处理
     * */
    void onReportResult(boolean rst, String eventName){
        // Success clears the payload, the pending entry and the counter together; failure hands
        // off to scheduleRetry, which limits further attempts.
        if (rst){
            //将事件及其重试次数从缓存中移除
            eventCallbacks.remove(eventName);
            pendingEvents.remove(eventName);
            eventCallbacks.remove(eventName + "_RETRY_COUNT");
            Logger.LogD("COM-NewOnlineParams","【callback】" + eventName + " 上报成功，移除缓存。");
        }else{
            Logger.LogD("COM-NewOnlineParams","【callback】" + eventName + " 10s 后重试上报。");
            scheduleRetry(eventName);
        }
    }
}
