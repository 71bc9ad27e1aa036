/*
 * Robolectric tests of how CrashHandler handles uncaught exceptions. Each test starts with no
 * CrashHandler instance, an empty report log, and a default handler that collects what it receives
 * in passedOn. That lets each test see whether a crash was swallowed or passed on to the previous
 * handler.
 */
package com.common.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;

import com.wedobest.dl.R;

import java.net.SocketException;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.ReportingService;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final List<Throwable> passedOn = new ArrayList<>();
    private final List<ReportingService.Entry> reports = ReportingService.entries();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        UserAppHelper.getInstance().init(app);
        reports.clear();
        set(CrashHandler.class, null, "instance", null);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    }

    @Test
    public void crashShowsHintAndGoesToPreviousHandler() throws Exception {
        CrashHandler.getInstance().init(app);
        // init runs twice, yet the exception must reach passedOn exactly once and no report may be
        // recorded.
        CrashHandler.getInstance().init(app);
        RuntimeException ex = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        assertEquals(List.of(ex), passedOn);
        assertTrue(reports.isEmpty());
        String hint = app.getString(R.string.exception_exist);
        // The hint toast may show up asynchronously, so the test polls up to 100 times at 50 ms
        // each, five seconds in all.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(hint); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowToast.showedToast(hint));
    }

    @Test
    public void socketErrorIsSwallowed() {
        handle(Thread.currentThread(), new SocketException("reset"));
        assertTrue(passedOn.isEmpty());
        assertEquals("java.net.SocketException", reports.get(0).name);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.net_error)));
    }

    @Test
    public void watchdogTimeoutsAreSwallowed() {
        Thread watchdog = new Thread("FinalizerWatchdogDaemon");
        Throwable other = new IllegalStateException("bad");
        // On a thread named FinalizerWatchdogDaemon, the timeout, the stack overflow and the
        // "timed out" message are each reported and swallowed. Only the fourth, unrelated error
        // reaches the previous handler.
        for (Throwable t : List.of(new TimeoutException(), new StackOverflowError(), new RuntimeException("x timed out"), other)) {
            handle(watchdog, t);
        }
        assertEquals(3, reports.size());
        assertEquals(List.of(other), passedOn);
    }

    @Test
    public void outOfMemoryTracksMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The 4096 MB total and 512 MB free are given in bytes; the report must hold them in
        // megabytes, so 4096L << 20 becomes 4096.
        info.totalMem = 4096L << 20;
        info.availMem = 512L << 20;
        info.lowMemory = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        OutOfMemoryError oom = new OutOfMemoryError();
        handle(Thread.currentThread(), oom);
        Map<String, Object> p = reports.get(0).params;
        assertEquals("app_exception", reports.get(0).name);
        assertEquals(List.of(8, true, 4096, 512), List.of(p.get("exception_type"), p.get("device_low_memory"),
                p.get("device_memory_size"), p.get("device_avail_memory_size")));
        assertTrue(p.keySet().containsAll(List.of("game_name", "mode_name", "mode_level")));
        assertEquals(List.of(oom), passedOn);
    }

    @Test
    public void noPreviousHandlerReportsThenKills() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        int pid = android.os.Process.myPid();
        List<Boolean> killedFirst = new ArrayList<>();
        // The exit task records whether the process was already killed when it ran, which proves
        // that exit tasks run before the kill.
        UserAppHelper.AppTask task = () -> killedFirst.add(ShadowProcess.wasKilled(pid));
        set(UserAppHelper.class, UserAppHelper.getInstance(), "exitTasks", List.of(task));
        List<Integer> exits = new ArrayList<>();
        // The security manager records the exit status and turns System.exit into a
        // SecurityException, so the test JVM keeps running and can assert an exit code of 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit stopped");
            }
        });
        try {
            handle(Thread.currentThread(), new IllegalStateException("fatal"));
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("java.lang.IllegalStateException", reports.get(0).name);
        // The second record is the error text, and it must carry the exception's message.
        assertTrue(reports.get(1).params.get("message").toString().contains("fatal"));
        assertEquals(List.of(false), killedFirst);
        assertTrue(ShadowProcess.wasKilled(pid));
        assertEquals(List.of(0), exits);
    }

    private void handle(Thread thread, Throwable ex) {
        CrashHandler.getInstance().init(app);
        CrashHandler.getInstance().uncaughtException(thread, ex);
    }

    /**
     * Sets a private field by reflection; a null object means a static field.
     */
    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        var f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
