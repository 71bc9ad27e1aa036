/*
 * Game page that runs the activity's own onCreate first and then shows a single text view through
 * the agent's listener. The first time the window gains focus, it tells online config that the
 * first frame is up.
 */
package com.wedobest.dl;

import android.os.Bundle;
import android.widget.TextView;

import com.common.common.act.v2.ActAgent;
import com.common.common.act.v2.template.GameTemplate;

import bridge.ActionCallback;
import online.torranor.RemoteConfig;

/**
 * The game page: shows its screen and announces its first frame to online config.
 */
public class GameAct extends GameTemplate {
    /**
     * Set on the first focus gain, so onFirstFrame is called at most once per instance even though
     * focus can come and go many times.
     */
    private boolean firstFrame;

    @Override
    public void preInit() {
    }

    @Override
    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {
    }

    @Override
    public void preOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActionCallback<Object> superCall) {
        superCall.call();
        TextView view = new TextView(ActAgent.getInstance().getActivity());
        view.setText("Game running");
        notifyListener.showView(view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, ActionCallback<Object> superCall) {
        superCall.call();
        if (hasFocus && !firstFrame) {
            firstFrame = true;
            RemoteConfig.getInstance().onFirstFrame();
        }
    }
}
