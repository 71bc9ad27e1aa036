/*
 * Reports the usable space in the app's files directory and hands an apk to the system installer
 * through a VIEW intent.
 */
package com.common.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class StorageHelper {
    private static final StorageHelper instance = new StorageHelper();

    public static StorageHelper getInstance() {
        return instance;
    }

    /**
     * Bytes free where the app keeps its files.
     */
    public long getFreeSpace(Context context) {
        // Usable space counts only what this app may write, so it can be less than the partition's
        // total free space.
        return context.getFilesDir().getUsableSpace();
    }

    /**
     * Opens the installer for the apk: 0 when it started, -1 when the file is missing, -2 when
     * no installer answers.
     */
    public int installApk(Context context, File apkFile) {
        // A null or missing file returns -1 before any intent is built.
        if (apkFile == null || !apkFile.exists()) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProviderHelper.getUriForFile(context, apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer, and the read grant
        // lets the installer open the Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -2;
        }
    }
}
