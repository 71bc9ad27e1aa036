/*
 * Session helpers: privacy consent and the user id go through UserAppHelper's stored values, and
 * the device token is derived again on each call.
 */
package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.UserAppHelper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The user's session values.
 */
public class UserSession {

    public static void setPrivacyAgreed(boolean agreed) {
        UserAppHelper.setBoolean2("DBT_PRIVACY_AGREED", agreed);
    }

    public static String getPackageInfo(Context context) {
        return context.getPackageName();
    }

    /**
     * A token for this app on this device: the digest of the package name and the device id.
     */
    public static String getDeviceToken(Context context) {
        // The package name and ANDROID_ID are joined without a separator and MD5-hashed, so the
        // token is 32 hex characters and changes only when either part changes.
        return ParamEncoder.sign(getPackageInfo(context) + DevicesUtils.getDeviceId());
    }

    /**
     * An id made at the first call and kept.
     */
    public static String getUserId() {
        String id = UserAppHelper.getString2("DBT_USER_ID", "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its dashes removed, which is 32 hex characters. It is written
            // back so later calls return the same id; an empty stored value counts as no id.
            id = UUID.randomUUID().toString().replace("-", "");
            UserAppHelper.setString2("DBT_USER_ID", id);
        }
        return id;
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
