/*
 * Runs a BaseAct subclass through its lifecycle under a 1.3 font scale and checks how BaseAct
 * drives UserAppHelper. Resume makes the page the helper's context and current activity, and stop,
 * not pause, saves DBT_APP_STATE. The page's enter and leave events are reported with its class
 * name as the label. A recreate restores state and gives the page a font scale of 1.0.
 */
package com.common.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.common.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.ReportingService;

@RunWith(RobolectricTestRunner.class)
@Config(fontScale = 1.3f)
public class BaseActTest {
    /**
     * Public and static so that Robolectric can instantiate it.
     */
    public static class Page extends BaseAct {
    }

    @Test
    public void lifecycleRunsTheHelperSavesAndRestores() {
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);
        SharedPreferences state = app.getSharedPreferences("DBT_APP_STATE", 0);
        assertEquals(1.3f, app.getResources().getConfiguration().fontScale, 0f);

        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).create().start().resume();
        assertSame(controller.get(), UserAppHelper.getInstance().getContext());
        assertEquals(Page.class.getName(), UserAppHelper.currentActivityName);
        controller.pause();
        // Pause alone saves nothing; the state appears only after stop.
        assertFalse(state.contains("state"));
        controller.stop();
        assertTrue(state.contains("state"));
        assertEquals(Arrays.asList("page_enter", "page_leave"), pageEvents());
        assertFalse(UserAppHelper.getInstance().isStateRestored());

        controller.recreate();
        assertTrue(UserAppHelper.getInstance().isStateRestored());
        assertEquals(1.0f, controller.get().getResources().getConfiguration().fontScale, 0f);
    }

    private static List<String> pageEvents() {
        // Picks out the events labelled with Page's class name, in the order they were reported.
        return ReportingService.entries().stream()
                .filter(e -> Page.class.getName().equals(e.params.get("label")))
                .map(e -> e.name).collect(Collectors.toList());
    }
}
