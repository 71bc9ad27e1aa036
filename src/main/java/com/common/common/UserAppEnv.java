/*
 * Java side of a native bridge: three native methods pass calls and client messages to native
 * code, while the static getters and initStaticLibrary forward to the class of the same name in
 * com.common. Each helper picks its target by app type. It calls this object's native method when
 * AppType.SDK equals the configured type name, and the com.common environment's method otherwise.
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {
    public static final String TAG = "COM-UserAppEnv";
    static UserAppEnv appJni = null;

    public static Context appContext = null;

    public native Object jniCall(String name, Object param);

    public native String sendAndRecvByClient(String action, String key, String data, int code);

    public native boolean sendDataByClient(String action, String key, String data, int code);

    /**
     * Returns the com.common.UserAppEnv environment, not an instance of this class.
     */
    public static synchronized com.common.UserAppEnv getAppEnv() {
        return com.common.UserAppEnv.getAppEnv();
    }

    public static Context getAppMain() {
        return com.common.UserAppEnv.getAppMain();
    }

    public static AssetManager getAssetManager() {
        return com.common.UserAppEnv.getAssetManager();
    }

    public static void initStaticLibrary(Context context) {
        com.common.UserAppEnv.initStaticLibrary(context);
    }

    public Object jniCallHelper(String name, Object param) {
        return AppType.SDK.equals(UserAppHelper.getAppTypeName()) ? this.jniCall(name, param) : com.common.UserAppEnv.getAppEnv().jniCall(name, param);
    }

    public Object sendAndRecvByClientHelper(String action, String key, String data, int code) {
        return AppType.SDK.equals(UserAppHelper.getAppTypeName()) ? this.sendAndRecvByClient(action, key, data, code) : com.common.UserAppEnv
                .getAppEnv().sendAndRecvByClient(action, key, data, code);
    }

    public Object sendDataByClientHelper(String action, String key, String data, int code) {
        return AppType.SDK.equals(UserAppHelper.getAppTypeName()) ? this.sendDataByClient(action, key, data, code) : com.common.UserAppEnv.getAppEnv().sendDataByClient(action, key, data, code);
    }
}
