package co.rallaro.sdk.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import co.rallaro.sdk.logging.reports.LogReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EmailUtil {

    /**
     * Get all email apps that can handle MAILTO Intents
     *
     * @param emailAddress email address to send email to
     * @param emailSubject email subject
     * @param emailBody    email text
     * @param packageName  the package name of the app
     * @return a list of intents
     **/
    public static List<LabeledIntent> getEmailAppsIntent(Context context, String emailAddress, String emailSubject, String emailBody,
                                                         String packageName) {

        // The log URI is resolved once for all apps. It is null without the storage permission or
        // when the provider lookup fails, and then emails go out without an attachment.
        Uri logFileURI = getLogFileUri(context, packageName);

        // The mailto SENDTO query only discovers email-capable apps. Each one is then targeted
        // with ACTION_SEND so the log can travel as EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        List<LabeledIntent> intentList = new ArrayList<>();

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : list) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            // This grants the receiving app read access to the content URI. setFlags replaces any
            // flags already on the intent.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

            if (logFileURI != null) {
                sendIntent.setData(logFileURI);
                sendIntent.putExtra(Intent.EXTRA_STREAM, logFileURI);
            }

            // Each intent carries the app's own label and icon so a chooser can list the apps
            // individually.
            intentList.add(new LabeledIntent(sendIntent,
                                             resolveInfo.activityInfo.packageName,
                                             resolveInfo.loadLabel(context.getPackageManager()),
                                             resolveInfo.icon));
        }

        return intentList;
    }

    /**
     * Returns a content Uri for the reports log file, or null when it is unavailable.
     *
     * @return Uri of the file
     */
    private static Uri getLogFileUri(Context context, String packageName) {
        Uri logFileURI = null;
        if (isLogFilePermissionGranted(context)) {
            File logFile = LogReader.buildReportsLogsFile(context);
            // The authority must equal the FileProvider authority declared by the host app. A
            // mismatch makes getUriForFile throw, which is caught here and leaves the URI null.
            String reportProviderPath = packageName + ".provider";
            try {
                logFileURI = FileProvider.getUriForFile(context, reportProviderPath, logFile);
            } catch (IllegalStateException e) {
                Timber.d("getLogFileUri Illegal argument supplied e=" + e);
            } catch (Exception e) {
                Timber.d("getLogFileUri Unable to fetch logFileURI e=" + e);
            }
        } else {
            Timber.i("Log file not attached - no permissions");
        }
        return logFileURI;
    }

    /**
     * Check if we have file permissions required to share log files.
     *
     * @return true is permissions are granted for sharing of log files.
     */
    public static boolean isLogFilePermissionGranted(Context context) {
        // From Android 13 the legacy storage read permission is never granted, and the FileProvider
        // URI needs no such permission. Before that, READ_EXTERNAL_STORAGE decides whether the log is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        int result = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
