/*
 * Drives the example app under Robolectric. It starts RemoteConfigServer with the parameters named
 * by the stub.params property, builds the launcher activity, and advances the main looper past the
 * start page's one-second delay. It then waits for the online-config load states and prints them
 * with the fetched values. The server is stopped in finally, so a failing step does not leave it
 * running.
 */
package com.wedobest.dl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.act.v2.BaseAgentAct;
import com.common.route.UserGameHelperRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import online.torranor.RemoteConfig;
import remoteconfig.RemoteConfigServer;

/**
 * Runs the example app against the server stand-ins and prints what it shows and what online
 * config returned. Run it with: mvn -B -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        RemoteConfigServer server = RemoteConfigServer.start(RemoteConfigServer.loadParams(System.getProperty("stub.params")));
        try {
            Activity act = Robolectric.buildActivity(BaseAgentAct.class).setup().get();
            System.out.println("start screen: " + shown(act));
            // Idling the main looper for one second runs the switchToGame that StartAct posted
            // with a delay, so the next read shows the game screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("game screen: " + shown(act));
            // The app's first sync ran before the server was up; its retry comes within 5 s.
            List<Integer> states = UserGameHelperRoute.getInstance().getLoadStates();
            // Waits at most 300 × 100 ms, about 30 s. states is fetched once before the loop, so
            // the loop can end early only if that same list is filled in place.
            for (int i = 0; i < 300 && states.isEmpty(); i++) {
                Thread.sleep(100);
            }
            System.out.println("online config load states: " + states);
            System.out.println("welcome_text: " + RemoteConfig.getString("welcome_text"));
            System.out.println("ab_group: " + RemoteConfig.getString("ab_group"));
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the text of the first child of the content frame. This assumes the page showed a
     * TextView there; any other view throws ClassCastException.
     */
    private static String shown(Activity act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
