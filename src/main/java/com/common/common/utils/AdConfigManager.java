/*
 * Keeps one app id, set by init from the caller's value or else from the DBT_APPID manifest
 * constant. Until init runs, getAppId returns an empty string.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.ConstantReader;

/**
 * The ad-config app id (constant DBT_APPID) and company name (constant COMPANY_NAME).
 */
public class AdConfigManager {
    private static final AdConfigManager instance = new AdConfigManager();
    private String appId = "";

    public static AdConfigManager getInstance() {
        return instance;
    }

    /**
     * Keeps the given app id, or the app's constant when none is given.
     */
    public static void init(Application app, String appId) {
        // A null or empty id falls back to the constant, which is itself empty when the manifest
        // has none.
        instance.appId = TextUtils.isEmpty(appId) ? getAppId(app) : appId;
    }

    public String getAppId() {
        return appId;
    }

    public static String getAppId(Context context) {
        return ConstantReader.getAdsContantValueString("DBT_APPID", "");
    }

    /**
     * Encodes the manifest constant, not the id kept by init, through ParamEncoder.
     */
    public static String getEncodedAppId(Context context) {
        return ParamEncoder.encode(getAppId(context));
    }

    public static String getCompanyName() {
        return ConstantReader.getAdsContantValueString("COMPANY_NAME", "");
    }
}
