/*
 * Catches uncaught exceptions for the whole process: init installs the shared instance as the
 * thread default and keeps the handler it replaced. handleException reports and swallows socket
 * errors and finalizer-watchdog timeouts, and records a memory event for OutOfMemoryError. Any
 * other crash shows an error toast from a worker thread and then goes to the previous handler.
 * When there was no previous handler, the crash is reported instead and the process kills itself.
 * uncaughtException wraps this path so that a failure inside it still ends in the previous handler
 * or a process kill.
 */
package com.common.common;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.utils.DevicesUtils;
import com.common.common.utils.EventTracker;
import com.common.common.utils.Logger;
import com.common.common.utils.LowMemoryChecker;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.WorkManager;
import com.wedobest.dl.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import report.CrashReporter;
import report.ModeInfoProvider;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Compared with the failing thread's name to recognise errors thrown on the runtime's
     * finalizer watchdog daemon, which are reported and swallowed instead of crashing the app.
     */
    private String watchdogThreadName = "FinalizerWatchdogDaemon";
    /**
     * Substring looked for in a watchdog exception's message; a match treats the exception as a
     * finalizer timeout even when its type is neither TimeoutException nor Error.
     */
    private String timeoutMessage = "timed out";
    private static CrashHandler instance;
    public static CrashHandler getInstance()
    {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        // The previous default is captured only while defaultHandler is still null, so the handler
        // installed before this class is kept, while the context is refreshed on every call.
        if (defaultHandler==null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    private void showErrorHint(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        final String msg = throwable.getLocalizedMessage();
        // The hint is shown from a separate named task so it does not depend on the crashing
        // thread; msg is read now because the task runs later.
        NamedTask task = new NamedTask("ShowErrorHintThread") {
            @Override
            protected void execute() {
                // Gives the worker thread a Looper so toast code that needs a message queue can
                // run there; loop() below then keeps processing that queue and does not return, so
                // this worker stays occupied.
                Looper.prepare();
                Logger.LogE("COM-AppExceptionHandler", "程序出现异常：" + msg);
                UserAppHelper.showToast(CrashHandler.this.context, UserAppHelper.getApplication().getString(R.string.exception_exist));
                Looper.loop();
            }
        };

        WorkManager.execute(task);
    }

    public void handleException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // A second copy of the stack trace is written into memory so the full text can go to
        // reportError when there is no previous handler.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ex.printStackTrace(new PrintStream(baos));
        String exceptionStr = new String(baos.toByteArray());

        // Socket errors are reported, shown as a network notice and returned from without reaching
        // the previous handler, so the process keeps running.
        if (ex instanceof SocketException) {
            Logger.LogE("COM-AppExceptionHandler", "网络连接出错");
            CrashReporter.report(ex);
            UserAppHelper.showNotice(context, UserAppHelper.getApplication().getString(R.string.net_error), false);
            return;
        } else if (TextUtils.equals(this.watchdogThreadName, thread.getName())) {
            if (ex instanceof TimeoutException || ex instanceof Error) {
                Log.e("COM-AppExceptionHandler", "finalizer recovery timeout, ex.class: " + ex.getClass().getName());
                CrashReporter.report(ex);
                return;
            } else if (!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().contains(this.timeoutMessage)) {
                Log.e("COM-AppExceptionHandler", "finalizer recovery timeout, ex.class: " + ex.getClass().getName());
                CrashReporter.report(ex);
                return;
            }
        } else if (ex instanceof OutOfMemoryError) {
            Log.e("COM-AppExceptionHandler", "happen OutOfMemoryError : " + ex.getClass().getName());
            reportLowMemory();
        }

        showErrorHint(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            CrashReporter.report(ex);
            UserAppHelper.reportError(exceptionStr);

            // The 3000 ms pause gives the queued toast and the reports time to run before the
            // process is torn down.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ActHelper.onKillProcess(UserAppHelper.getApplication());

            UserAppHelper.logDebug("killing self 1");
            // System.exit follows as a second attempt, and the last log line is reached only if
            // both killProcess and exit return.
            android.os.Process.killProcess(android.os.Process.myPid());

            UserAppHelper.logDebug("killing self 2");
            System.exit(0);

            UserAppHelper.logDebug("killing self 3");
        }
    }

    private void reportLowMemory() {
        HashMap<String, Object> events = new HashMap<String, Object>();
        events.put("exception_type", 8);
        events.put("device_low_memory", LowMemoryChecker.isLowMemory(UserAppHelper.getApplication()));
        // Raw values are divided by 0x100000 (1,048,576) and truncated to int; for example,
        // 3,221,225,472 becomes 3072.
        events.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / 0x100000));
        events.put("device_avail_memory_size", (int) (DevicesUtils.getAvailMemory(UserAppHelper.getApplication()) / 0x100000));
        events.put("game_name", ModeInfoProvider.getInstance().getGameName());
        events.put("mode_name", ModeInfoProvider.getInstance().getModeName());
        events.put("mode_level", ModeInfoProvider.getInstance().getModeLevel());
        EventTracker.trackEvent("app_exception", events);
        // Blocks this thread for 100 ms after trackEvent, before handleException goes on to show
        // the hint and terminate.
        SystemClock.sleep(100);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If handling itself throws, the original exception, not the new one, is forwarded to the
        // previous handler, or the process is killed when there is none.
        try {
            handleException(thread,ex);
        } catch (Throwable t) {
            t.printStackTrace();
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
