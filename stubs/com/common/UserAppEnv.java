// Stand-in for the bridge to the vendor's native library, which cannot be had. It keeps the
// context given to initStaticLibrary and loads the native stand-in (stubs/native/userappenv.c)
// there; the calls hand their data back unchanged, as there is no native side to transform it,
// and log what they were given.
package com.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

public class UserAppEnv {
    private static final UserAppEnv appEnv = new UserAppEnv();
    private static Context appMain;

    public static synchronized UserAppEnv getAppEnv() {
        return appEnv;
    }

    public static Context getAppMain() {
        return appMain;
    }

    public static AssetManager getAssetManager() {
        return appMain == null ? null : appMain.getAssets();
    }

    public static void initStaticLibrary(Context context) {
        appMain = context;
        System.loadLibrary("userappenv");
    }

    public String jniCall(String name, Object param) {
        Log.i("UserAppEnv", "jniCall " + name);
        return param == null ? null : String.valueOf(param);
    }

    public String sendAndRecvByClient(String action, String key, String data, int code) {
        Log.i("UserAppEnv", "sendAndRecvByClient " + action + " " + key + " " + code);
        return data;
    }

    public boolean sendDataByClient(String action, String key, String data, int code) {
        Log.i("UserAppEnv", "sendDataByClient " + action + " " + key + " " + code);
        return data != null;
    }
}
