/*
 * Process-wide singleton that routes the hosting activity's lifecycle, input and configuration
 * callbacks to the active page template. attach replaces the instance for each new activity and
 * loads two templates by reflection from the application's package: a start template, which is
 * active first, and a game template. Each forwarding method hands the template a superCall
 * callback, which the template calls to run the activity's own super implementation. When the
 * start template asks through its NotifyListener, switchToGame pauses it and replays create,
 * start, resume and focus on the game template with the saved bundle. The template is null until
 * initTemplates runs, so forwarding before attach throws a NullPointerException.
 */
package com.common.common.act.v2;

import bridge.ActionCallback;
import bridge.ComponentHost;
import bridge.ContextHolder;
import bridge.NotifyListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.act.v2.template.ActTemplate;
import com.common.common.act.v2.template.GameTemplate;
import com.common.common.act.v2.template.StartTemplate;

import java.lang.ref.WeakReference;

public class ActAgent {

    /**
     * Replaced on every attach; getInstance creates a bare one with no activity or templates if
     * none exists.
     */
    private static ActAgent instance;
    private ComponentHost host;
    private WeakReference<ContextHolder> holderRef;
    private Activity activity;
    private ActTemplate template;
    /**
     * True once templates are loaded, and cleared again when setHost or setContextHolder receives
     * an object that is a Context.
     */
    private boolean running = false;

    private StartTemplate startAct;
    private GameTemplate gameAct;
    /**
     * Bundle from the latest onCreate2, handed to the game template when switchToGame replays its
     * onCreate.
     */
    private Bundle savedState;

    private ActAgent () {
    }

    // Moves from the start template to the game template and replays its lifecycle
    private void switchToGame() {
        // Only acts while the start template is active; after the first switch startAct is null
        // and template is gameAct, so repeat calls return here.
        if (getTemplate() != startAct) {
            return ;
        }
        // The callbacks here and below do nothing, so only template code runs and the activity's
        // own super methods are not called a second time.
        startAct.onPause(new ActionCallback<Object>() {
            @Override
            public Object call() {
                return null;
            }
        });
        template = gameAct;
        // The start template is dropped, so a later attach no longer sees it and does not detach
        // it.
        startAct = null;

        gameAct.onCreate(savedState, new ActionCallback<Object>() {
            @Override
            public Object call() {
                return null;
            }
        });
        gameAct.onStart(new ActionCallback<Object>() {
            @Override
            public Object call() {
                return null;
            }
        });
        gameAct.onResume(new ActionCallback<Object>() {
            @Override
            public Object call() {
                return null;
            }
        });
        gameAct.onWindowFocusChanged(true, new ActionCallback<Object>() {
            @Override
            public Object call() {
                return null;
            }
        });
    }

    /**
     * Called from the activity's onCreate: it detaches any previous templates from their activity,
     * then builds a fresh agent bound to the new activity and loads templates.
     */
    static void attach(Activity activity) {
        if (instance != null) {
            if (instance.startAct != null) {
                instance.startAct.onDetachedFromActivity();
            }
            if (instance.gameAct != null) {
                instance.gameAct.onDetachedFromActivity();
            }

            instance = new ActAgent();
        } else  {
            instance = new ActAgent();
        }
        instance.activity = activity;

        // Throws a RuntimeException if either template cannot be loaded, which aborts the
        // activity's creation.
        instance.initTemplates();
    }

    public static ActAgent getInstance() {
        if (instance == null) {
            instance = new ActAgent();
        }
        return instance;
    }

    private Activity currentActivity() {
        if (activity != null) {
            return activity;
        }

        return null;
    }

    /**
     * Does nothing when no activity is attached, for example on an agent made by getInstance
     * before attach.
     */
    private void showView(final View view) {
        Activity context = currentActivity();
        if (context == null) {
            return;
        }
        context.setContentView(view);
    }

    private void showViewById(final int viewID) {
        Activity context = currentActivity();
        if (context == null) {
            return;
        }
        context.setContentView(viewID);
    }

    public Activity getActivity() {
        return activity;
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data, ActionCallback<Object> superCall) {
        getTemplate().onActivityResult(requestCode, resultCode, data, superCall);
    }

    /**
     * Stores the host as given; it only affects the running flag when the host is also a Context.
     */
    public void setHost(ComponentHost host) {
        if (host instanceof Context) {
            this.running = false;
        }
        this.host = host;
    }

    public boolean onKeyUp2(int keyCode, KeyEvent event, ActionCallback<Boolean> superCall) {
        return getTemplate().onKeyUp(keyCode, event, superCall);
    }

    public void onPause2(ActionCallback<Object> superCall) {
        getTemplate().onPause(superCall);
    }

    /**
     * Holds the holder weakly, so the agent does not keep it alive and getContextHolder can return
     * null once it is collected.
     */
    public void setContextHolder(ContextHolder holder) {
        if (holder instanceof Context) {
            this.running = false;
        }
        this.holderRef = new WeakReference<>(holder);
    }

    public void onStart2(ActionCallback<Object> superCall) {
        getTemplate().onStart(superCall);
    }

    public void onBackPressed2(ActionCallback<Object> superCall) {
        getTemplate().onBackPressed(superCall);
    }

    public void onWindowFocusChanged2(boolean hasFocus, ActionCallback<Object> superCall) {
        getTemplate().onWindowFocusChanged(hasFocus, superCall);
    }

    public boolean onTouchEvent2(MotionEvent event, ActionCallback<Boolean> superCall) {
        return getTemplate().onTouchEvent(event, superCall);
    }

    public boolean dispatchKeyEvent2(KeyEvent event, ActionCallback<Boolean> superCall) {
        return getTemplate().dispatchKeyEvent(event, superCall);
    }

    public boolean isRunning() {
        return running;
    }

    public ActTemplate getTemplate() {
        return template;
    }

    public void onDestroy2(ActionCallback<Object> superCall) {
        getTemplate().onDestroy(superCall);
    }

    public boolean dispatchTouchEvent2(MotionEvent event, ActionCallback<Boolean> superCall) {
        return getTemplate().dispatchTouchEvent(event, superCall);
    }

    public boolean onGenericMotionEvent2(MotionEvent event, ActionCallback<Boolean> superCall) {
        return getTemplate().onGenericMotionEvent(event, superCall);
    }

    public ContextHolder getContextHolder() {
        if (holderRef == null) return null;
        return holderRef.get();
    }

    public void onStop2(ActionCallback<Object> superCall) {
        getTemplate().onStop(superCall);
    }

    public void onTrimMemory2(int level, ActionCallback<Object> superCall) {
        getTemplate().onTrimMemory(level, superCall);
    }

    public void onRestart2(ActionCallback<Object> superCall) {
        getTemplate().onRestart(superCall);
    }

    public void onConfigurationChanged2(@NonNull Configuration newConfig, ActionCallback<Object> superCall) {
        getTemplate().onConfigurationChanged(newConfig, superCall);
    }

    public ComponentHost getHost() {
        return host;
    }

    public void onRestoreInstanceState2(Bundle savedInstanceState, ActionCallback<Object> superCall) {
        getTemplate().onRestoreInstanceState(savedInstanceState, superCall);
    }

    /**
     * Instantiates through the public no-arg constructor and returns null, after printing the
     * stack trace, if the class is missing, not accessible, cannot be instantiated or is not an
     * ActTemplate.
     */
    ActTemplate createTemplate(String clsName) {
        try {
            Class<?> clazz = Class.forName(clsName);
            return (ActTemplate) clazz.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onResume2(ActionCallback<Object> superCall) {
        getTemplate().onResume(superCall);
    }

    public void onSaveInstanceState2(Bundle outState, ActionCallback<Object> superCall) {
        getTemplate().onSaveInstanceState(outState, superCall);
    }

    /**
     * While the start template is active and the game template exists, the game template gets
     * preOnCreateBeforeSuper before the start template's onCreate and preOnCreate after it, so it
     * can prepare during the start page's creation.
     */
    public void onCreate2(Bundle savedInstanceState, ActionCallback<Object> superCall) {
        this.savedState = savedInstanceState;
        if (gameAct != null && getTemplate() == startAct) {
            gameAct.preOnCreateBeforeSuper(savedInstanceState);
        }
        getTemplate().onCreate(savedInstanceState, superCall);
        if (gameAct != null && getTemplate() == startAct) {
            gameAct.preOnCreate(savedInstanceState);
        }
    }

    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, ActionCallback<Object> superCall) {
        getTemplate().onRequestPermissionsResult(requestCode, permissions, grantResults, superCall);
    }

    public void onLowMemory2(ActionCallback<Object> superCall) {
        getTemplate().onLowMemory(superCall);
    }

    public void onPointerCaptureChanged2(boolean hasCapture, ActionCallback<Object> superCall) {
        getTemplate().onPointerCaptureChanged(hasCapture, superCall);
    }

    public void onNewIntent2(Intent intent, ActionCallback<Object> superCall) {
        getTemplate().onNewIntent(intent, superCall);
    }

    public boolean onKeyDown2(int keyCode, KeyEvent event, ActionCallback<Boolean> superCall) {
        return getTemplate().onKeyDown(keyCode, event, superCall);
    }

    // Loads <package>.StartAct and <package>.GameAct as page templates
    public void initTemplates() {

        // Set at the start, so the flag is already true if loading then fails.
        this.running = true;

        String packageName = UserAppHelper.getApplication().getPackageName();
        ActTemplate startAct = createTemplate(packageName + ".StartAct");
        ActTemplate gameAct = createTemplate(packageName + ".GameAct");

        // The casts run before the null check; a null result passes the cast, but a loaded class
        // of the wrong template type throws ClassCastException here.
        this.startAct = (StartTemplate) startAct;
        this.gameAct = (GameTemplate) gameAct;

        // Missing either template throws with the given message, so no agent is left
        // half-initialised with a null template.
        if (startAct == null || gameAct == null)  {
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }
        // Only the start template's listener can trigger the switch; its view requests go to the
        // bound activity.
        this.startAct.setNotifyState(new NotifyListener() {
            @Override
            public void switchToGame() {
                ActAgent.this.switchToGame();
            }

            @Override
            public void showViewById(int viewID) {
                ActAgent.this.showViewById(viewID);
            }

            @Override
            public void showView(View view) {
                ActAgent.this.showView(view);
            }
        });

        // The game template's listener ignores switch requests, because the game template is
        // already the last one.
        this.gameAct.setNotifyState(new NotifyListener() {
            @Override
            public void switchToGame() {

            }

            @Override
            public void showViewById(int viewID) {
                ActAgent.this.showViewById(viewID);
            }

            @Override
            public void showView(View view) {
                ActAgent.this.showView(view);
            }
        });

        // The start template receives all forwarded callbacks first, and the game template's
        // preInit runs immediately after, before any lifecycle call.
        this.template = startAct;
        this.gameAct.preInit();

    }


}
