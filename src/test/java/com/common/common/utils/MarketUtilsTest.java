/*
 * Tests MarketUtils's ways out of the app, each after setUp has handed the Robolectric application
 * to UserAppHelper. Results are read back from Robolectric's record of started intents or from
 * stored preferences: the comment page opens Google Play, an oem_chuanyin channel is refused, a
 * missing market stores a hint, handleMarketResult stores a comment value once, and feedback opens
 * mail.
 */
package com.common.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.common.common.UserAppHelper;
import com.wedobest.dl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(app);
    }

    @Test
    public void commentOpensGooglePlayPage() {
        UserAppHelper.setPrivacyAgreed(true);
        assertTrue(MarketUtils.gotoMarketForComment(app));
        // The flag set through setPrivacyAgreed is expected back under the preference key
        // DBT_PRIVACY_AGREED.
        assertTrue(UserAppHelper.getBoolean2("DBT_PRIVACY_AGREED", false));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void chuanyinChannelIsRefused() {
        Bundle meta = new Bundle();
        meta.putString("CHANNEL_NAME", "oem_chuanyin");
        // Puts the channel into the app's manifest metadata before AppInfoProvider.init runs, so
        // that init can see it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        AppInfoProvider.getInstance().init(app);
        assertFalse(MarketUtils.gotoMarketPackage(app, "a.b", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noMarketAppShowsHint() {
        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // handles, so no market app can be found.
        shadowOf(app).checkActivities(true);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(MarketUtils.gotoMarket(act, "a.b", "", true));
        // The hint is stored in the DBT_DATA_STORE preferences under the localized hint string as
        // key.
        assertEquals(app.getString(R.string.no_market_hint), app.getSharedPreferences("DBT_DATA_STORE", 0)
                .getString(app.getString(R.string.hint), null));
        // From a plain application context the call must fail as well.
        assertFalse(MarketUtils.gotoMarket(app, "a.b", "", true));
    }

    @Test
    public void marketResultStoresCommentTimeOnce() {
        // Only request code 119, the one gotoMarketForResult uses, is handled. The first handled
        // result saves a non-empty COMMENT value, and a later one leaves an existing value alone.
        assertFalse(MarketUtils.handleMarketResult(118, 0, null));
        assertTrue(MarketUtils.handleMarketResult(119, 0, null));
        assertFalse(UserAppHelper.getString2("COMMENT", "").isEmpty());
        UserAppHelper.setString2("COMMENT", "1");
        MarketUtils.handleMarketResult(119, 0, null);
        assertEquals("1", UserAppHelper.getString2("COMMENT", ""));
    }

    @Test
    public void feedbackOpensMail() {
        MarketUtils.showFeedback(app);
        assertEquals("mailto", shadowOf(app).getNextStartedActivity().getScheme());
    }
}
