/*
 * Checks how BaseAgentAct hands its callbacks to templates held by ActAgent: a start template
 * first, then a game template once the start one asks to switch. The tests show the templates come
 * from the package the application reports. Each test therefore picks an Application whose
 * getPackageName points at the example app, at this file's recording templates, or at a package
 * with none. The recording templates log each forwarded call through record into calls and still
 * run the base behaviour.
 */
package com.common.common.act.v2;

import static com.common.common.act.v2.BaseAgentActTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.UserAppHelper;
import com.common.common.act.v2.template.GameTemplate;
import com.common.common.act.v2.template.StartTemplate;
import com.wedobest.dl.ExampleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bridge.ActionCallback;

@RunWith(RobolectricTestRunner.class)
public class BaseAgentActTest {
    /**
     * Filled only by the recording templates, which are used only by the RecordingApp test.
     */
    static final List<String> calls = new ArrayList<>();

    // Its package holds the recording templates at the end of this file.
    public static class RecordingApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Registers the overridden package name with the shadow package manager so lookups for
            // it succeed.
            shadowOf(getPackageManager()).addPackage(getPackageName());
            UserAppHelper.getInstance().init(this);
        }

        @Override
        public String getPackageName() {
            return "com.common.common.act.v2";
        }
    }

    public static class BareApp extends RecordingApp {
        @Override
        public String getPackageName() {
            return "com.common.common.act";
        }
    }

    @Test
    @Config(application = ExampleApp.class)
    public void theAppsTemplatesRunTheActivity() {
        ActivityController<BaseAgentAct> controller = Robolectric.buildActivity(BaseAgentAct.class).setup();
        assertTrue(ActAgent.getInstance().getTemplate() instanceof com.wedobest.dl.StartAct);
        assertEquals("Starting...", shown(controller.get()));
        // Advancing the main looper by one second lets the example start template switch to its
        // game template.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ActAgent.getInstance().getTemplate() instanceof com.wedobest.dl.GameAct);
        assertEquals("Game running", shown(controller.get()));
        // The back key is reported as handled.
        assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(controller.pause().stop().destroy().get().isDestroyed());
    }

    @Test
    @Config(application = BareApp.class)
    public void missingTemplatesStopTheLaunch() {
        // With no templates in the app's package, create fails with a RuntimeException carrying
        // this fixed message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(BaseAgentAct.class).create());
        assertEquals("Act 页面模板加载异常，请联系平台开发", e.getMessage());
    }

    @Test
    @Config(application = RecordingApp.class)
    public void switchPausesTheStartAndReplaysTheGame() {
        ActivityController<BaseAgentAct> controller = Robolectric.buildActivity(BaseAgentAct.class).setup();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // Before the switch, the key goes to the start template.
        controller.get().dispatchKeyEvent(key);
        ((StartAct) ActAgent.getInstance().getTemplate()).go();
        controller.get().dispatchKeyEvent(key);
        controller.pause().stop();
        // After the switch the start template only gets onPause. The game template replays
        // onCreate through focus, then takes the key, pause and stop. The start's onStart and
        // onResume are missing because StartAct does not override them.
        assertEquals(Arrays.asList("start.onCreate", "start.key", "start.onPause",
                "game.onCreate", "game.onStart", "game.onResume", "game.onFocus", "game.key", "game.onPause",
                "game.onStop"), calls);
        // GameAct shows android.R.layout.simple_list_item_1, whose root is a TextView with id
        // text1.
        assertTrue(controller.get().findViewById(android.R.id.text1) instanceof TextView);
    }

    private static String shown(Activity act) {
        // Expects a TextView holding the template's text as the first child of the content view.
        return ((TextView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    static <T> T record(String call, ActionCallback<T> superCall) {
        // The name is recorded before superCall runs, and its result is returned so overrides such
        // as dispatchKeyEvent keep the base answer.
        calls.add(call);
        return superCall.call();
    }
}

class StartAct extends StartTemplate {
    void go() {
        // Asks the agent, through notifyListener, to move from this start template to the game
        // template.
        notifyListener.switchToGame();
    }

    public void onCreate(Bundle state, ActionCallback<Object> superCall) {
        record("start.onCreate", superCall);
    }

    public void onPause(ActionCallback<Object> superCall) {
        record("start.onPause", superCall);
    }

    public boolean dispatchKeyEvent(KeyEvent event, ActionCallback<Boolean> superCall) {
        return record("start.key", superCall);
    }
}

class GameAct extends GameTemplate {
    /**
     * These hooks are left empty, so they add nothing to the recorded calls.
     */
    public void preInit() {
    }

    public void preOnCreateBeforeSuper(Bundle state) {
    }

    public void preOnCreate(Bundle state) {
    }

    public void onCreate(Bundle state, ActionCallback<Object> superCall) {
        record("game.onCreate", superCall);
        notifyListener.showViewById(android.R.layout.simple_list_item_1);
    }

    public void onStart(ActionCallback<Object> superCall) {
        record("game.onStart", superCall);
    }

    public void onResume(ActionCallback<Object> superCall) {
        record("game.onResume", superCall);
    }

    public void onWindowFocusChanged(boolean hasFocus, ActionCallback<Object> superCall) {
        record("game.onFocus", superCall);
    }

    public void onPause(ActionCallback<Object> superCall) {
        record("game.onPause", superCall);
    }

    public void onStop(ActionCallback<Object> superCall) {
        record("game.onStop", superCall);
    }

    public boolean dispatchKeyEvent(KeyEvent event, ActionCallback<Boolean> superCall) {
        return record("game.key", superCall);
    }
}
