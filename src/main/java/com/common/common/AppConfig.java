package com.common.common;

/**
 * Process-wide settings of the library.
 */
public class AppConfig {
    /** Never null: a game until UserAppHelper.setAppType says otherwise. */
    public static AppType appType = AppType.GAME;
    /** Turns on debug logging, also in a release build. */
    public static boolean debug = false;
    /** Package names of the app markets; index 7 is Google Play. */
    public static String[] marketPackages = {
            "com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.xiaomi.market",
            "com.huawei.appmarket", "com.oppo.market", "com.bbk.appstore", "com.meizu.mstore",
            "com.android.vending"
    };
}
