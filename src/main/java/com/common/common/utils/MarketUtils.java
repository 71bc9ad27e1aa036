package com.common.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.AppConfig;
import com.common.common.UserAppHelper;
import com.wedobest.dl.R;

import support.FeedbackLauncher;

/**
 * 商场工具类
 */
public class MarketUtils {
    /**
     * 前往市场评论
     */
    public static boolean gotoMarketForComment(Context context) {
        String packageName = UserAppHelper.getPackageInfo(context);
        // The package name comes from UserAppHelper.getPackageInfo, not from the running Context.
        return gotoMarket(context, packageName, "", true);
    }

    public static boolean gotoMarket(Context context, String packageName, String marketPackageName, boolean showComments) {
        Logger.LogD("UserFeedbackUtils", "gotoMarket-> packageName:" + packageName
                + ",marketPackageName:" + marketPackageName + ",isComment:" + showComments);
        String channelName = AppInfoProvider.getInstance().getChannelName();
        // Returns false without showing any UI when the channel name contains a particular marker;
        // per the log message, that channel must not send users to third-party apps.
        if (channelName != null && channelName.contains("chuanyin")) {
            Logger.LogD("UserFeedbackUtils", "传音官方要求，需要移除所有会引导用户跳转到三方应用");
            return false;
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        intent.setPackage(AppConfig.marketPackages[7]);
        UserAppHelper.logDebug("即将跳转市场：" + "Google play");
        try {
            // If the pinned store app is not installed, startActivity throws
            // ActivityNotFoundException, which the catch below turns into the hint and a false
            // return.
            startActivityLogged(context, intent);
            UserAppHelper.logDebug("好评1启动");
            return true;
        } catch (Exception e) {
            UserAppHelper.logDebug("跳转失败：" + "Google play 不存在");
            showNoMarketHint(context);
        }
        return false;
    }

    private static void showNoMarketHint(Context context) {

        // The dialog needs a live Activity and runs on its UI thread. A finishing Activity or a
        // non-Activity context goes to the showToastSafely path instead.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(() -> showNoMarketDialog(context));
                return;
            }
        }
        ToastUtils.getInstance().showToastSafely(context,
                context.getString(R.string.no_market_hint), true);
    }

    private static void showNoMarketDialog(Context context) {
        String title = context.getString(R.string.hint);
        String msg = context.getString(R.string.no_market_hint);
        UserAppHelper.saveData(context, title, msg);
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * 打开用户反馈
     */
    public static void showFeedback(Context context) {
        FeedbackLauncher.launch(context);
    }

    /**
     * 去评分
     */
    public static boolean gotoMarketPackage(Context context, String packageName, String marketPackage) {
        return gotoMarket(context, packageName, marketPackage, false);
    }

    /**
     * 商城评论回调处理
     */
    public static boolean handleMarketResult(int requestCode, int resultCode, Intent data) {
        // 119 must match the request code used in gotoMarketForResult. resultCode and data are not
        // read, so any return with that code counts as handled. "COMMENT" is written only while it
        // is empty, so it keeps the time of the first return.
        if (119 == requestCode) {
            String comment = UserAppHelper.getString2("COMMENT", "");
            if (comment == null || "".equals(comment)) {
                UserAppHelper.setString2("COMMENT", NumberParser.getCurrentTime());
            }
            return true;
        }
        return false;
    }

    /**
     * 前往市场评论
     */
    public static boolean gotoMarketForResult(Activity activity) {
        if (null == activity) {
            // When the caller passes null, the top activity is used; if there is none, the method
            // returns false without showing anything.
            activity = UserAppHelper.getTopActivity();
            if (null == activity) {
                return false;
            }
        }
        // Always opens the store page of the running application; unlike gotoMarket, this method
        // takes no package parameter.
        String pkg = UserAppHelper.getApplication().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setPackage(AppConfig.marketPackages[7]);
        try {
            startActivityForResultLogged(activity, intent, 119);
            Logger.LogD("好评1启动");
            return true;
        } catch (Exception e) {
            UserAppHelper.logDebug("跳转失败：" +"Google play 不存在");
            // The hint goes through showToastSafely with the Application as context.
            ToastUtils.getInstance().showToastSafely(UserAppHelper.getApplication(),
                    UserAppHelper.getApplication().getString(R.string.no_market_hint), true);
        }
        return false;
    }

    // 记录调用日志后再启动，intent 为空时不启动
    public static void startActivityForResultLogged(Activity activity, Intent intent, int requestCode) {
        // The fixed marker is logged before the null check. A null intent returns silently without
        // throwing, so callers would take it as a successful start.
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // 记录调用日志后再启动，intent 为空时不启动
    public static void startActivityLogged(Context context, Intent intent) {
        // Same contract as startActivityForResultLogged: marker first, then a silent return on a
        // null intent.
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
