/*
 * Supplies crash-report fields: the app's label as the game name, "debug" or "release" from
 * Logger's log flag, and a mode level read from UserAppHelper with 1 passed in.
 */
package report;

import android.app.Application;

import com.common.common.UserAppHelper;
import com.common.common.utils.Logger;

/**
 * What a crash report says of the game: its name, the run mode and the debug level.
 */
public class ModeInfoProvider {
    private static final ModeInfoProvider instance = new ModeInfoProvider();

    public static ModeInfoProvider getInstance() {
        return instance;
    }

    public String getGameName() {
        Application app = UserAppHelper.getApplication();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public String getModeName() {
        // Follows the flag that Logger.init sets, so before Logger.init runs this always says
        // "release".
        return Logger.isShowLog() ? "debug" : "release";
    }

    public int getModeLevel() {
        return UserAppHelper.getAppDebugStatic(1);
    }
}
