/*
 * Holds the app's channel values in one shared instance. init reads each value once from the
 * constants through ConstantReader, and the getters return what it stored. Until init runs, every
 * getter returns an empty string, and a later init overwrites all seven values. The certification
 * status is not stored here; it is read again from UserAppHelper on each call.
 */
package com.common.common.utils;

import android.app.Application;

import com.common.common.ConstantReader;
import com.common.common.UserAppHelper;

/**
 * The app's channel values, read from its constants (manifest meta-data) by init: CHANNEL,
 * CHANNEL_NAME, CHANNEL_FLAG, CHANNEL2_FLAG, CHANNEL_COUNTRY, CHANNEL_AZB and CHANNEL_AB.
 */
public class AppInfoProvider {
    private static final AppInfoProvider instance = new AppInfoProvider();
    private String channel = "";
    private String channelName = "";
    private String channelFlag = "";
    private String channel2Flag = "";
    private String channelCountry = "";
    private String channelAzb = "";
    private String channelAb = "";

    public static AppInfoProvider getInstance() {
        return instance;
    }

    public void init(Application app) {
        channel = ConstantReader.getAdsContantValueString("CHANNEL", "");
        // CHANNEL_NAME falls back to the CHANNEL value read just above, so this line must stay
        // after that one. For example, with no CHANNEL_NAME and CHANNEL "x", the name is "x".
        channelName = ConstantReader.getAdsContantValueString("CHANNEL_NAME", channel);
        channelFlag = ConstantReader.getAdsContantValueString("CHANNEL_FLAG", "");
        channel2Flag = ConstantReader.getAdsContantValueString("CHANNEL2_FLAG", "");
        channelCountry = ConstantReader.getAdsContantValueString("CHANNEL_COUNTRY", "");
        channelAzb = ConstantReader.getAdsContantValueString("CHANNEL_AZB", "");
        channelAb = ConstantReader.getAdsContantValueString("CHANNEL_AB", "");
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelFlag() {
        return channelFlag;
    }

    public String getChannel2Flag() {
        return channel2Flag;
    }

    public String getChannelCountry() {
        return channelCountry;
    }

    public String getChannelAzb() {
        return channelAzb;
    }

    public String getChannelAb() {
        return channelAb;
    }

    /**
     * The stored certification state, "-2" when it was never set.
     */
    public String getCertificationStatus() {
        return String.valueOf(UserAppHelper.getCertificationInfo());
    }
}
