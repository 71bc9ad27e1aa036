/*
 * Builds a SENDTO mailto intent with the subject "<app label> feedback" and starts it from any
 * context. Without a mail app, it logs the failure instead of throwing.
 */
package support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.ConstantReader;
import com.common.common.utils.Logger;

/**
 * Opens the user's mail app to write feedback to the address in the FEEDBACK_EMAIL constant.
 */
public class FeedbackLauncher {

    public static void launch(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + ConstantReader.getAdsContantValueString("FEEDBACK_EMAIL", "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()) + " feedback");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.LogE("COM-FeedbackLauncher", "no mail app", e);
        }
    }
}
