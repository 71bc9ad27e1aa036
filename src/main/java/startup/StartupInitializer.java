/*
 * Runs three startup steps in order on the application: it asks ActivityStackManager for its
 * instance, counts this launch, and then starts the online-config sync.
 */
package startup;

import android.app.Application;

import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.LaunchCounter;

import online.torranor.RemoteConfig;

/**
 * Starts what nothing else starts: the activity stack, launch counting and the online-config sync.
 */
public class StartupInitializer {

    public static void init(Application app) {
        ActivityStackManager.getInstance(app);
        // The returned count is not needed here; the call is made so that this launch gets stored.
        LaunchCounter.getInstance().getLaunchCount(app);
        RemoteConfig.start(app);
    }
}
