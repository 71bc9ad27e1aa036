/*
 * Wraps two string lookups, EventLogger.transform and RemoteConfig.getConfigValue, so that an
 * exception prints a stack trace and yields "" instead of propagating. transformStringWithContext
 * does not use its context and delegates to transformStringOrEmpty.
 */
package com.common.common.utils;

import android.content.Context;

import analytics.EventLogger;
import online.torranor.RemoteConfig;

/**
 * 获取字符串的封装工具，异常时返回空
 */
public class StringTransformUtils {

    /**
     * 获取配置内参数的值
     *
     * @param context 上下文
     * @param key     key值
     * @return key对应的String字符串
     */
    public static String transformStringWithContext(Context context, String key) {
        return StringTransformUtils.transformStringOrEmpty(key);
    }

    /**
     * 封装 EventLogger.transform的封装，当异常时返回空
     *
     * @param key 键值
     * @return 获取的结果
     */
    public static String transformStringSafe(String key) {
        String result = "";
        try {
            // Only exceptions are replaced with the empty result; whatever transform returns is
            // passed through.
            result = EventLogger.transform(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 封装 RemoteConfig.getConfigValue 的封装，
     * 当异常时返回空
     *
     * @param key 获取键值
     * @return 获取的结果
     */
    public static String transformStringOrEmpty(String key) {
        String result = "";
        try {
            result = RemoteConfig.getConfigValue(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
