/*
 * Collects Android helpers for screen sizes, leaving the app and permission dialogs. The dialer,
 * external links and the settings page all go through startSafely, which adds the new-task flag
 * for non-activity contexts and logs, rather than throws, when no app handles the intent.
 * openBrowser instead passes any failure to the caller's callback. openLink tries an installed app
 * by package name first, then the address from getLinkUrl. The dialogs are shown as soon as they
 * are built and are returned so callers can dismiss them.
 */
package com.dalteza.fusionapplication.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.model.AndroidDeepLinkField;
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import timber.log.Timber;

/**
 * View and screen helpers: sizes of the window, opening links and the dialer, and the dialogs that
 * send the user to the app's system settings.
 */
public final class ViewUtils {

    private ViewUtils() {}

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A label given as a string resource is resolved in the current locale; otherwise the
        // manifest's literal label is used.
        return info.labelRes != 0 ? context.getString(info.labelRes) : String.valueOf(info.nonLocalizedLabel);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static int getStatusBarHeight(Context context) {
        return UiUtils.getInsetTop(context, null);
    }

    /** The height of the app's title bar. */
    public static int getHeaderHeight() {
        // Converts a fixed 56 dp to pixels with the system display density, so at density 2.75
        // this is round(154.0) = 154 px; a density override on the app's own resources is not seen
        // here.
        return Math.round(56 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getWidthForScreenRatio(Activity activity, float ratio) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // ratio is a fraction of the window width in pixels: on a screen 1080 px wide, 0.8 gives
        // 864.
        return Math.round(metrics.widthPixels * ratio);
    }

    /** Scrolls so that the item at position sits in the middle of the list. */
    public static void scrollToCenter(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        View child = layoutManager.findViewByPosition(position);
        // A child that is not laid out has no view, so its width counts as 0 and its start edge,
        // not its middle, lands at the list's centre.
        int childWidth = child != null ? child.getWidth() : 0;
        // The offset is the gap before the item: a list 1080 px wide and an item 300 px wide give
        // (1080 - 300) / 2 = 390 px.
        layoutManager.scrollToPositionWithOffset(position, (recyclerView.getWidth() - childWidth) / 2);
    }

    public static void dialNumber(Context context, String number) {
        if (context == null || number == null) {
            return;
        }
        // Spaces are stripped first, so "12 34" becomes tel:1234; ACTION_DIAL only fills in the
        // dialer and places no call.
        startSafely(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(" ", ""))));
    }

    /** The address a link opens: the Android app link when it has one, else its web address. */
    public static String getLinkUrl(ExternalLinksFieldsModel link) {
        if (link == null) {
            return null;
        }
        AndroidDeepLinkField android = link.getAndroidDeepLinkField();
        // A blank androidUrl counts as none, and the web address is used instead.
        if (android != null && StringUtils.hasText(android.androidUrl)) {
            return android.androidUrl;
        }
        return link.getLinkAddress();
    }

    /**
     * Opens an external link of a feature: its Android app when that is installed, else its
     * address in the browser. The analytics keys name the feature and item that held the link.
     */
    public static void openLink(Context context, ExternalLinksFieldsModel link, String titleKey, String title,
                                String featureKey, String category, String itemId, Bundle extras) {
        if (context == null || link == null) {
            return;
        }
        AndroidDeepLinkField android = link.getAndroidDeepLinkField();
        if (android != null && StringUtils.hasText(android.androidSchema)) {
            // androidSchema is treated as a package name; the result is null when that package is
            // not installed or has no launcher activity, and the web address is tried next.
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(android.androidSchema);
            if (appIntent != null) {
                startSafely(context, appIntent);
                return;
            }
        }
        String url = getLinkUrl(link);
        if (StringUtils.hasText(url)) {
            // With neither an installed app nor an address, nothing opens and the caller is not
            // told.
            startSafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(UiUtils.formatUrl(url))));
        }
    }

    public static void openExternalLink(Context context, ExternalLinksFieldsModel link, String titleKey, String title,
                                        String featureKey, String category, String itemId, Bundle extras) {
        openLink(context, link, titleKey, title, featureKey, category, itemId, extras);
    }

    public static void trackExternalLink(Context context, ExternalLinksFieldsModel link, String titleKey, String title,
                                         String featureKey, String category, String itemId, Bundle extras) {
        openLink(context, link, titleKey, title, featureKey, category, itemId, extras);
    }

    /** Opens the URL in the browser; onError hears why it could not be opened. */
    public static void openBrowser(boolean isExternal, Context context, String url, String eventDescription,
                                   Function1<Throwable, Unit> onError) {
        try {
            // Any RuntimeException from starting, including ActivityNotFoundException when no app
            // takes the URL, goes to onError instead of propagating.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
            onError.invoke(e);
        }
    }

    /** Explains a missing permission and offers the app's settings page. */
    public static AlertDialog showPermissionDialog(Activity activity, CharSequence title, CharSequence message,
                                                   CharSequence settings, CharSequence cancel) {
        // The positive button opens this app's page in system settings; the negative one only
        // dismisses.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(settings, (dialog, which) -> openAppSettings(activity))
                .setNegativeButton(cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static AlertDialog showSettingsDialog(Context context, CharSequence message) {
        // Like showPermissionDialog but without a title and with fixed button labels from the
        // app's resources.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.core_ui_settings, (dialog, which) -> openAppSettings(context))
                .setNegativeButton(R.string.core_ui_modal_close, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static AlertDialog showPermissionSettingsDialog(Context context, CharSequence message) {
        return showSettingsDialog(context, message);
    }

    private static void openAppSettings(Context context) {
        // A package: URI built from this app's own package name selects its entry on the
        // app-details screen.
        startSafely(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; the flag is added to the caller's own intent object.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "nothing opens %s", intent);
        }
    }
}
