/*
 * Shows Android toasts through a lazily created singleton. Most overloads funnel into
 * showToast(Context, String, boolean), which maps the boolean to LENGTH_LONG or LENGTH_SHORT and
 * does nothing for a null context. Overloads without a context use the application from
 * UserAppHelper. showToastSafely is the only method that switches to the UI thread, and it shows
 * anything only for an Activity that is not finishing.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.common.common.UserAppHelper;

/**
 * Toast utils class
 * Use {@link #getInstance()} to obtain ToastUtils object
 */
public class ToastUtils {
    private static ToastUtils instance;

    /**
     * Private constructor to prevent direct instantiation.
     */
    private ToastUtils() {
    }

    /**
     * Return singleton instance of ToastUtils object
     */
    public static ToastUtils getInstance() {
        // Created on the first call. The class has no other fields, so every instance behaves the
        // same.
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }


    public void showToastSafely(final Context context, final String text, final boolean longDuration) {
        // A null context, a non-Activity context or a finishing Activity shows nothing; only the
        // debug log below is written.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(context, text, longDuration);
                    }
                });
                return;
            }
        }

        Logger.LogD("COM-ToastUtils","没有有效的activity");
    }



    // Show a Toast in the context of the Application
    public void showShortToast(String text) {
        showToast(UserAppHelper.getApplication(), text, false);
    }

    public void showLongToast(String text) {
        showToast(UserAppHelper.getApplication(), text, true);
    }

    /**
     * Toast.makeText runs on the caller's thread; unlike showToastSafely, this method does not
     * post to the UI thread.
     */
    public void showToast(Context context, String text, boolean longDuration) {
        if (context != null) {
            int length = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

            Toast.makeText(context, text, length).show();

        }
    }

    public void showNotice(Context context, String text, boolean longDuration) {
        showToast(context, text, longDuration);
    }

    public void showToast(Context context, String text) {
        showToast(context, text, false);
    }

    public void showText(String text) {
        showToast(UserAppHelper.getApplication(), text, false);
    }

    /**
     * duration goes straight to Toast, which defines only LENGTH_SHORT and LENGTH_LONG.
     */
    public void showToastWithDuration(Context context, String text, int duration) {
        if (context != null) {

            Toast.makeText(context, text, duration).show();
        }
    }

    // 扩展方法
    public void showShortToastIn(Context context, String text) {
        showToast(context, text, false);
    }

    public void showLongToastIn(Context context, String text) {
        showToast(context, text, true);
    }
}
