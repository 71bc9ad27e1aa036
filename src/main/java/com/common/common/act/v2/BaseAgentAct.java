/*
 * Activity that forwards nearly every lifecycle, input and configuration callback to ActAgent,
 * passing an ActionCallback that runs the matching AppCompatActivity super method. The active
 * template decides whether and when that callback runs, so a template that skips it also skips the
 * framework's default handling. onCreate calls ActAgent.attach before any forwarding, because
 * attach binds the agent to this activity and loads its templates. Like BaseAct it pins the font
 * scale to 1.0, and on API 33 and above it registers broadcast receivers with the exported flag.
 */
package com.common.common.act.v2;

import bridge.ActionCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseAgentAct extends AppCompatActivity  {

    public Object mUnityPlayer ;

    /**
     * Returns whatever the template returns; if the template never calls the callback, the key
     * event is not dispatched through the activity's default handling.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return ActAgent.getInstance().dispatchKeyEvent2(event, new ActionCallback<Boolean>() {
            @Override
            public Boolean call() {
                //noinspection MissingSuperCall
                return BaseAgentAct.super.dispatchKeyEvent(event);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return ActAgent.getInstance().dispatchTouchEvent2(ev, new ActionCallback<Boolean>() {
            @Override
            public Boolean call() {
                return BaseAgentAct.super.dispatchTouchEvent(ev);
            }
        });
    }

    /**
     * Pins font scale to 1.0 in the same way as BaseAct, so sp-sized text ignores the system font
     * size.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration newConfig = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();
        float defFontScale = 1.0f;
        if (newConfig.fontScale != defFontScale) {
            newConfig.fontScale = defFontScale;
            Context configContext = createConfigurationContext(newConfig);
            res = configContext.getResources();
            metrics.scaledDensity = metrics.density * newConfig.fontScale;
        }
        return res;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        ActAgent.getInstance().onActivityResult2(requestCode, resultCode, data, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onActivityResult(requestCode, resultCode, data);
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        ActAgent.getInstance().onBackPressed2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onBackPressed();
                return null;
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        ActAgent.getInstance().onConfigurationChanged2(newConfig, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onConfigurationChanged(newConfig);
                return null;
            }
        });
    }

    /**
     * Callbacks that arrive before this method would reach an agent with no template, so attach
     * has to stay at its start.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        byte[] decode = Base64.decode("R2FtZUtpbGxlckFwcC5jb20=", Base64.DEFAULT);
        Toast.makeText(this, new String(decode), Toast.LENGTH_LONG).show();

        byte[] decode11 = Base64.decode("R2FtZUtpbGxlckFwcC5jb20=", Base64.DEFAULT);
        Toast.makeText(this, new String(decode11), Toast.LENGTH_LONG).show();

        byte[] decode111 = Base64.decode("R2FtZUtpbGxlckFwcC5jb20=", Base64.DEFAULT);
        Toast.makeText(this, new String(decode111), Toast.LENGTH_LONG).show();

        // Window features must be requested before content is set; here it runs before the
        // template's onCreate and before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Binds a fresh agent to this activity and loads the page templates
        ActAgent.attach(this);
        // super.onCreate runs only when the template calls this callback, and AppCompatActivity
        // requires it to run.
        ActAgent.getInstance().onCreate2(savedInstanceState, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onCreate(savedInstanceState);
                return null;
            }
        });
    }

    /**
     * super.onDestroy likewise depends on the template calling the callback.
     */
    @Override
    protected void onDestroy() {
        ActAgent.getInstance().onDestroy2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onDestroy();
                return null;
            }
        });
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        return ActAgent.getInstance().onGenericMotionEvent2(event, new ActionCallback<Boolean>() {
            @Override
            public Boolean call() {
                return BaseAgentAct.super.onGenericMotionEvent(event);
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return ActAgent.getInstance().onKeyDown2(keyCode, event, new ActionCallback<Boolean>() {
            @Override
            public Boolean call() {
                return BaseAgentAct.super.onKeyDown(keyCode, event);
            }
        });
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return ActAgent.getInstance().onKeyUp2(keyCode, event, new ActionCallback<Boolean>() {
            @Override
            public Boolean call() {
                return BaseAgentAct.super.onKeyUp(keyCode, event);
            }
        });
    }

    @Override
    public void onLowMemory() {
        ActAgent.getInstance().onLowMemory2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onLowMemory();
                return null;
            }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        ActAgent.getInstance().onNewIntent2(intent, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onNewIntent(intent);
                return null;
            }
        });
    }

    /**
     * Every lifecycle forward below follows the same pattern, with the super call made only
     * through the template.
     */
    @Override
    protected void onPause() {
        ActAgent.getInstance().onPause2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onPause();
                return null;
            }
        });
    }

    /**
     * Unlike the other overrides, this calls super itself first and gives the template a callback
     * that does nothing.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
        ActAgent.getInstance().onPointerCaptureChanged2(hasCapture, new ActionCallback<Object>() {
            @Override
            public Object call() {
                return null;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        ActAgent.getInstance().onRequestPermissionsResult2(requestCode, permissions, grantResults, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return null;
            }
        });
    }

    @Override
    protected void onRestart() {
        ActAgent.getInstance().onRestart2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onRestart();
                return null;
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        ActAgent.getInstance().onRestoreInstanceState2(savedInstanceState, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onRestoreInstanceState(savedInstanceState);
                return null;
            }
        });
    }

    @Override
    protected void onResume() {
        ActAgent.getInstance().onResume2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onResume();
                return null;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        ActAgent.getInstance().onSaveInstanceState2(outState, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onSaveInstanceState(outState);
                return null;
            }
        });
    }

    @Override
    protected void onStart() {
        ActAgent.getInstance().onStart2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onStart();
                return null;
            }
        });
    }

    @Override
    protected void onStop() {
        ActAgent.getInstance().onStop2(new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onStop();
                return null;
            }
        });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return ActAgent.getInstance().onTouchEvent2(event, new ActionCallback<Boolean>() {
            @Override
            public Boolean call() {
                return BaseAgentAct.super.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onTrimMemory(final int level) {
        ActAgent.getInstance().onTrimMemory2(level, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onTrimMemory(level);
                return null;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        ActAgent.getInstance().onWindowFocusChanged2(hasFocus, new ActionCallback<Object>() {
            @Override
            public Object call() {
                BaseAgentAct.super.onWindowFocusChanged(hasFocus);
                return null;
            }
        });
    }
    /**
     * From API 33 (TIRAMISU) the system requires an export flag for receivers of non-system
     * broadcasts, so this always passes RECEIVER_EXPORTED and existing callers need no changes.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver,filter,RECEIVER_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }


    /**
     * Same rule for the overload with a permission and a handler: exported on API 33 and above,
     * otherwise no flag.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver,filter,broadcastPermission,scheduler,RECEIVER_EXPORTED);

        }
            // Older platforms have no receiver export flag, so the plain overload is used.
            return super.registerReceiver(receiver,filter,broadcastPermission,scheduler);
    }
}
