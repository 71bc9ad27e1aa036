/*
 * Builds a file Uri for a path and reads the app's signing digest through ParamEncoder.md5Hex.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.File;

public class FileProviderHelper {

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * The MD5 of the app's first signing certificate, in lowercase hex; "" when it cannot be read.
     */
    public static String getAppSign(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed. An empty signature array throws inside the try,
            // so it also yields "".
            return ParamEncoder.md5Hex(signatures[0].toByteArray());
        } catch (Exception e) {
            Logger.LogE("COM-FileProviderHelper", "signature unreadable", e);
            return "";
        }
    }
}
