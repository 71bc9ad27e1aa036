// Stand-in for the game engine's side of the bridge: records each online-config load state it is
// told of (1 fresh, 2 from cache, 0 failed) and logs it.
package com.common.route;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserGameHelperRoute {
    private static final UserGameHelperRoute instance = new UserGameHelperRoute();
    private final List<Integer> loadStates = new CopyOnWriteArrayList<>();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    public void onlineParamLoadStateCallBack(int state) {
        loadStates.add(state);
        Log.i("UserGameHelperRoute", "online param load state: " + state);
    }

    /** The states received so far, oldest first. */
    public List<Integer> getLoadStates() {
        return loadStates;
    }
}
