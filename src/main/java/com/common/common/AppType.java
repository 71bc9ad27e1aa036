/*
 * A closed set of app kinds: the private constructor leaves GAME and SDK_TYPE as the only
 * instances, so they can be compared by reference.
 */
package com.common.common;

/**
 * The kind of app that embeds the library. {@link #SDK} is the name of the SDK type, so
 * AppType.SDK.equals(UserAppHelper.getAppTypeName()) is true exactly when SDK_TYPE was set.
 */
public final class AppType {
    public static final String SDK = "sdk";
    public static final AppType GAME = new AppType("game");
    public static final AppType SDK_TYPE = new AppType(SDK);

    public final String name;

    private AppType(String name) {
        this.name = name;
    }
}
