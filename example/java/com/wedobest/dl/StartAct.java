/*
 * Start page that shows a text view, then asks the agent to switch to the game page after one
 * second on the main looper.
 */
package com.wedobest.dl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.common.common.act.v2.ActAgent;
import com.common.common.act.v2.template.StartTemplate;

import bridge.ActionCallback;

/**
 * The start page: a plain screen for a second, then the game.
 */
public class StartAct extends StartTemplate {
    @Override
    public void onCreate(Bundle savedInstanceState, ActionCallback<Object> superCall) {
        superCall.call();
        TextView view = new TextView(ActAgent.getInstance().getActivity());
        view.setText("Starting...");
        notifyListener.showView(view);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // onDetachedFromActivity clears the listener, so this check skips the switch if the
            // agent left the page during the delay.
            if (notifyListener != null) {
                notifyListener.switchToGame();
            }
        }, 1000);
    }
}
