/*
 * Tests the sync when no config server answers. A JSON kept in the onlineSp2 preferences is served
 * from the moment of init. A SyncTask built by hand is then run ten times by the test itself. The
 * load state must stay empty through nine failed runs, even after the first frame, and must show 0
 * after the tenth, while the cached value stays in use.
 */
package online.torranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueueConfig;
import com.android.volley.toolbox.Volley;
import com.common.common.UserAppHelper;
import com.common.common.workmanager.ThreadPoolProvider;
import com.common.route.UserGameHelperRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigOfflineTest {

    @Test
    public void serverDownKeepsTheCacheAndReportsZeroAfterTenFailures() {
        Application app = RuntimeEnvironment.getApplication();
        // The preference file and key are the ones the sync writes on success, so init reads this
        // as its cache.
        app.getSharedPreferences("onlineSp2", Context.MODE_PRIVATE).edit()
                .putString("onlineJson2", "{\"welcome_text\":\"cached\"}").commit();
        UserAppHelper.getInstance().init(app);
        assertEquals("cached", RemoteConfig.getString("welcome_text"));

        OnlineConfigManager manager = OnlineConfigManager.getInstance();
        // Built with its own pool, queue and empty map, so each run() is one attempt driven
        // directly by the test, not by a schedule.
        OnlineConfigManager.SyncTask task = manager.new SyncTask(ThreadPoolProvider.newScheduledPool("test-sync"),
                app, Volley.newRequestQueue(app, new RequestQueueConfig()), new HashMap<>());
        List<Integer> states = UserGameHelperRoute.getInstance().getLoadStates();
        for (int i = 0; i < 9; i++) {
            task.run();
        }
        // The first frame alone must not report a state while fewer than ten runs have failed.
        RemoteConfig.getInstance().onFirstFrame();
        assertTrue(states.isEmpty());
        task.run();
        // State 0 marks the failed load, next to 1 for a fresh config and 2 for an unchanged one
        // in OnlineConfigSyncTest.
        assertEquals(Arrays.asList(0), states);
        assertEquals("cached", RemoteConfig.getString("welcome_text"));
    }
}
