/*
 * Runs the whole online config sync against a local RemoteConfigServer and checks its effects: the
 * request fields, the values served and cached, the OSS files, the event filter, server time, the
 * AB callback, the load states and a second sync with the kept hash. It also holds the await and
 * params helpers that OnlineConfigBranchTest imports. The steps must run in this order, because
 * later checks rely on the sync that init started and on the first frame reported in between.
 */
package online.torranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.UserGameHelperRoute;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import analytics.NdsEventFilter;
import remoteconfig.RemoteConfigServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigSyncTest {
    private RemoteConfigServer server;

    /**
     * Polls every 100 ms, up to 300 times (30 s), then fails with the message if the condition
     * still does not hold.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("condition not met in 30 s", condition.getAsBoolean());
    }

    static JsonObject params() throws Exception {
        // Reads the parameter file whose path the system property stub.params gives.
        return RemoteConfigServer.loadParams(System.getProperty("stub.params"));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void syncServesTheServersValuesAndUsesItsCache() throws Exception {
        server = RemoteConfigServer.start(params());
        Application app = RuntimeEnvironment.getApplication();
        // Taken before init, so the server time read later can be bounded by wall-clock time on
        // both sides.
        long before = System.currentTimeMillis();
        UserAppHelper.getInstance().init(app);
        OnlineConfigManager manager = OnlineConfigManager.getInstance();
        // Waits until the first answer has been applied.
        await(manager::isParamsReady);

        // The first request must carry the package name as _pkg and scVer 1.1.
        JsonObject request = server.requests().get(0);
        assertEquals(app.getPackageName(), request.get("_pkg").getAsString());
        assertEquals("1.1", request.get("scVer").getAsString());
        assertEquals("Hello from remote config", RemoteConfig.getString("welcome_text"));
        assertTrue(SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "onlineJson2", "")
                .contains("Hello from remote config"));
        // The launcher-task flag and areLaunchTasksDone show that the first sync counts as a
        // finished launch task.
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean(app, "dbt_launcher_task_updateOnlineConfig2", false));
        assertTrue(UserAppHelper.getInstance().areLaunchTasksDone());
        // OSS values: one plain, one decrypted with remoteOssSecretKey.
        assertEquals("{\"levels\":30}", RemoteConfig.getString("big_config"));
        assertEquals("secret-value", RemoteConfig.getString("secret_config"));
        assertTrue(new File(app.getFilesDir(), "RCFOSSConfigMapper").exists());
        // The event filter and the server time zone come from the same first answer.
        assertTrue(NdsEventFilter.getInstance().isFiltered("blocked_event"));
        assertEquals("Asia/Shanghai", manager.getServerTimeZone());
        long serverNow = manager.getCurrentServerTime();
        assertTrue(serverNow >= before && serverNow <= System.currentTimeMillis());

        // The AB parameter's callback is reported once, however often it is read.
        RemoteConfig.getString("ab_group");
        await(() -> server.callbacks().size() == 1);
        RemoteConfig.getString("ab_group");
        // The pause gives a duplicate callback time to arrive before the list is compared.
        Thread.sleep(500);
        assertEquals(Arrays.asList("exp_1001_B"), server.callbacks());

        // The load state waits for the first frame.
        List<Integer> states = UserGameHelperRoute.getInstance().getLoadStates();
        assertTrue(states.isEmpty());
        RemoteConfig.getInstance().onFirstFrame();
        // State 1 marks a fresh config. It is recorded only once onFirstFrame has run.
        assertEquals(Arrays.asList(1), states);

        // The next sync sends the kept hash; the server answers "same" and the cache stays in use.
        manager.requestConfig("", "", "");
        await(() -> states.size() == 2);
        // The second request's cache_code must equal getRequestHash(), and state 2 is recorded for
        // the unchanged answer.
        assertEquals(manager.getRequestHash(), server.requests().get(1).get("cache_code").getAsString());
        assertEquals(Arrays.asList(1, 2), states);
        assertEquals("Hello from remote config", RemoteConfig.getString("welcome_text"));
    }
}
