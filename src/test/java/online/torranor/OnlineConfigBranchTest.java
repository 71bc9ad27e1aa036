/*
 * Tests two side paths of the online config sync against a local RemoteConfigServer, using the
 * parameters and polling helper of OnlineConfigSyncTest. Each test starts the server with a marker
 * in welcome_text and then waits until RemoteConfig serves that marker, so it knows the sync has
 * ended. The first test checks what happens when the answer has no ossUrlParam. The second checks
 * how a failed AB callback is retried on the main looper.
 */
package online.torranor;

import static online.torranor.OnlineConfigSyncTest.await;
import static online.torranor.OnlineConfigSyncTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.common.common.UserAppHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import remoteconfig.RemoteConfigServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigBranchTest {
    private RemoteConfigServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The per-test marker in welcome_text tells this test's sync apart from any earlier one.
     */
    private Application startWith(JsonObject params, String welcome) throws Exception {
        params.getAsJsonObject("paramValueMap").addProperty("welcome_text", welcome);
        server = RemoteConfigServer.start(params);
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);
        return app;
    }

    @Test
    public void withoutOssUrlParamTheOldMapperGoes() throws Exception {
        JsonObject params = params();
        params.remove("ossUrlParam");
        Application app = RuntimeEnvironment.getApplication();
        // Writes an old mapper file first, so its removal by a sync without ossUrlParam can be
        // seen.
        try (FileOutputStream out = app.openFileOutput("RCFOSSConfigMapper", 0)) {
            out.write("{\"big_config\":\"old_file\"}".getBytes());
        }
        startWith(params, "no oss");
        await(() -> "no oss".equals(RemoteConfig.getString("welcome_text")));
        assertFalse(new File(app.getFilesDir(), "RCFOSSConfigMapper").exists());
        // Without the OSS download, big_config keeps the value as served, which is the path
        // itself, not the content read from it.
        assertEquals("/cfg/big_config.json", RemoteConfig.getString("big_config"));
    }

    @Test
    public void aFailedCallbackIsRetriedThreeTimesAtMost() throws Exception {
        startWith(params(), "retry");
        await(() -> "retry".equals(RemoteConfig.getString("welcome_text")));
        // With the server gone, the callback sent on the next AB read fails.
        server.stop();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        RemoteConfig.getString("ab_group");
        // Each pass waits until a retry is scheduled on the main looper, then runs it by advancing
        // 10 s. Three passes use up every retry.
        for (int retry = 0; retry < 3; retry++) {
            await(() -> !looper.getNextScheduledTaskTime().isZero());
            looper.idleFor(Duration.ofSeconds(10));
        }
        Thread.sleep(1000);
        // No fourth retry may be scheduled.
        assertTrue(looper.getNextScheduledTaskTime().isZero());
        server = RemoteConfigServer.start(params());
        RemoteConfig.getString("ab_group");
        Thread.sleep(1000);
        // Even with a server back, a parameter whose callback failed three times is not reported
        // again.
        assertTrue(server.callbacks().isEmpty());
    }
}
