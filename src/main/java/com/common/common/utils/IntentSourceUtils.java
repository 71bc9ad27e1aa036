/*
 * Works out how the app was opened from its launch Intent and keeps the last path segment of the
 * launch URI. parseIntentData stores that segment in a static field, which getOpenAppUserInfo
 * reads and clearOpenAppUserInfo resets. getOpenSourceInfo returns a map of "open_source" and
 * "open_uri", or null. The public oneSignalPush flag is set by other code before getOpenSourceInfo
 * runs and is reset once it has been reported.
 */
package com.common.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class IntentSourceUtils {

    /**
     * One-shot: getOpenSourceInfo clears it as soon as it reports it, so each set produces one
     * report.
     */
    public static boolean oneSignalPush = false;
    private static String openAppUserInfo = "";

    private static boolean isLocalPush(Bundle bundle) {
        if (bundle == null) return false;
        // CM_TYPE is read only when the key exists and defaults to empty, so the equals call below
        // never sees null.
        String cmType = bundle.keySet().contains("CM_TYPE") ? bundle.getString("CM_TYPE", "") : "";
        return cmType.equals("LOCAL_PUSH");
    }

    private static boolean isHttpsIntent(Intent intent) {
        if (intent == null) return false;
        return "https".equals(intent.getScheme());
    }

    private static boolean isUmengPush(Bundle bundle) {
        if (bundle == null) return false;
        String cmType = bundle.keySet().contains("CM_TYPE") ? bundle.getString("CM_TYPE", "") : "";
        return cmType.equals("UM_PUSH_REMOTE");
    }

    private static boolean isFirebasePush(Bundle bundle) {
        if (bundle == null) return false;
        // Only the presence of this key matters; its value is not read.
        return bundle.keySet().contains("google.message_id");
    }

    private static boolean isWidgetIntent(Intent intent) {
        if (intent == null) return false;
        return "widget_open".equals(intent.getScheme());
    }

    public static void parseIntentData(Intent intent) {
        try {
            if (intent == null) {
                Logger.LogD("parseIntentData: Intent is null");
                return;
            }

            Uri data = intent.getData();
            String action = intent.getAction();

            Logger.LogD("parseIntentData: Data exists, action: " + (null == action ? "null" : action));

            // Example: a URI with path "/a/b/uid42" splits into ["", "a", "b", "uid42"], so
            // "uid42" is stored. A path of "/" splits into an empty array, because Java drops
            // trailing empty strings, and takes the else branch.
            if (data != null && !TextUtils.isEmpty(data.getPath())) {
                String[] paths = data.getPath().split("/");
                if (paths.length > 0) {
                    // The previous value is replaced only when a usable path arrives; otherwise it
                    // stays until clearOpenAppUserInfo is called.
                    openAppUserInfo = paths[paths.length - 1];
                    Logger.LogD("parseIntentData: openAppUserInfo=" + openAppUserInfo);
                } else {
                    Logger.LogD("parseIntentData: Path does not contain any segments");
                }
            } else {
                Logger.LogD("parseIntentData: Path is empty or null");
            }
        } catch (Exception e) {
            Logger.LogD("parseIntentData: Exception occurred", e.getMessage());
        }
    }

    public static String getOpenAppUserInfo() {
        return openAppUserInfo;
    }

    public static void clearOpenAppUserInfo() {
        openAppUserInfo = "";
    }

    private static boolean isOtherProtocolIntent(Intent intent) {
        if (intent == null) return false;
        return !TextUtils.isEmpty(intent.getScheme());
    }

    /**
     * The order of checks sets the priority: the Firebase message key in the extras, then the
     * oneSignalPush flag, then the CM_TYPE push types, then the widget scheme, then https, then
     * any other non-empty scheme. Example: an intent with scheme "https" and CM_TYPE "LOCAL_PUSH"
     * is reported as local_push. The method returns null rather than an empty map for a null
     * intent or when nothing matches, such as an intent with no scheme and no extras.
     */
    public static Map<String, String> getOpenSourceInfo(Intent intent) {
        Map<String, String> openSourceMap = new HashMap<>();
        if (intent != null) {
            if (isFirebasePush(intent.getExtras())) {
                openSourceMap.put("open_source", "push");
                openSourceMap.put("open_uri", "firebase_push");
                return openSourceMap;
            }

            // This branch does not inspect the intent: while the flag is set, any intent without
            // the Firebase key is reported as onesignal_push.
            if (oneSignalPush) {
                openSourceMap.put("open_source", "push");
                openSourceMap.put("open_uri", "onesignal_push");
                oneSignalPush = false;
                return openSourceMap;
            }

            if (isUmengPush(intent.getExtras())) {
                openSourceMap.put("open_source", "push");
                openSourceMap.put("open_uri", "umeng_push");
                return openSourceMap;
            }

            if (isLocalPush(intent.getExtras())) {
                openSourceMap.put("open_source", "push");
                openSourceMap.put("open_uri", "local_push");
                return openSourceMap;
            }

            if (isWidgetIntent(intent)) {
                openSourceMap.put("open_source", "widget_open");
                Uri uri = intent.getData();
                if (uri != null) {
                    openSourceMap.put("open_uri", uri.toString());
                }
                return openSourceMap;
            }

            if (isHttpsIntent(intent)) {
                openSourceMap.put("open_source", "deep_link");
                Uri uri = intent.getData();
                if (uri != null) {
                    openSourceMap.put("open_uri", uri.toString());
                }
                return openSourceMap;
            }

            if (isOtherProtocolIntent(intent)) {
                // The string is kept exactly as written; changing it changes the value that is
                // reported.
                openSourceMap.put("open_source", "other_protocal");
                Uri uri = intent.getData();
                if (uri != null) {
                    openSourceMap.put("open_uri", uri.toString());
                }
                return openSourceMap;
            }
        }
        return null;
    }

}
