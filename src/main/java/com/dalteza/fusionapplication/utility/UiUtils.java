/*
 * Gathers static helpers that screens call instead of the platform, grouped around a few methods
 * that do the work. getSessionCache casts the application context to CbreApplication and returns
 * its getCbreConfig, which the menu lookups and sign-out use; runWithContext gates a Runnable on
 * isNetworkAvailable and falls back to a no-internet toast; showToast, the showAlertDialog
 * overloads and showMessageDialog build every message; styleShape, applyBackgroundTint and
 * tintDrawable colour drawables. Most other public methods forward unchanged to one of these, so a
 * change to a central method reaches all its aliases.
 */
package com.dalteza.fusionapplication.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ThemeModel;
import com.dalteza.fusionapplication.feature.menu.MenuModel;
import com.dalteza.fusionapplication.utility.analytics.model.NetworkConnectionAnalytics;

import java.util.List;

import dialog.DialogClickListener;
import dialog.DialogDismissListener;

/**
 * The screens' shared helpers: the session of the running app, network checks that guard an
 * action, alerts and toasts, and colouring of views and drawables from the theme.
 */
public final class UiUtils {

    /** The plain connection check of runWithCheck: no analytics of its own. */
    public static final NetworkConnectionAnalytics CHECK_DEFAULT = null;

    private UiUtils() {}

    // ---- the session ------------------------------------------------------------------------

    /** The running app's session; the context must belong to CbreApplication. */
    public static SessionCache getSessionCache(Context context) {
        // Going through getApplicationContext lets an activity, a service or a wrapped context
        // reach the same application object; a null context throws, and an application of another
        // class fails the cast with ClassCastException.
        return ((CbreApplication) context.getApplicationContext()).getCbreConfig();
    }

    /**
     * This and the next session getters return getSessionCache's result unchanged, so they share
     * its cast and null rules.
     */
    public static SessionCache getCbreConfig(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getSession(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getConfig(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getAppConfig(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getInstance(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getComponent(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache from(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache settings(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getUserData(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getAppState(Context context) {
        return getSessionCache(context);
    }

    public static SessionCache getCurrentUser(Context context) {
        return getSessionCache(context);
    }

    /** The stored building, read through the app's session (which keeps it in these preferences). */
    public static BuildingDataModel getBuildingData(AppPreferences preferences) {
        // The session is reached through AppContextHolder's context instead of one from the
        // caller, so the holder must already hold a context when this runs.
        return getSessionCache(AppContextHolder.getInstance().getContext()).getBuildingData();
    }

    /** The first menu entry with that action, or null. */
    public static MenuModel findMenuModel(Context context, String action) {
        // A null menu list or null entries give no match; action must be non-null because it
        // receives the equals call, and among duplicate actions the first in list order wins.
        List<MenuModel> menus = getSessionCache(context).getMenuItems();
        if (menus != null) {
            for (MenuModel menu : menus) {
                if (menu != null && action.equals(menu.action)) {
                    return menu;
                }
            }
        }
        return null;
    }

    public static MenuModel getMenuModel(Context context, String action) {
        return findMenuModel(context, action);
    }

    public static boolean isFeatureEnabled(Context context, String action) {
        // A feature counts as on exactly when the session's menu holds an entry with that action,
        // so removing the entry hides the feature wherever this is asked.
        return findMenuModel(context, action) != null;
    }

    public static void clearSession(Context context) {
        getSessionCache(context).clearSession();
    }

    /** Signs out: the session and every stored preference go. */
    public static void clearAppData(Context context) {
        // Two stores are emptied in turn: the in-memory session first, then everything the
        // AppPreferences built over this context holds.
        getSessionCache(context).clearSession();
        new AppPreferences(context).clearAll();
    }

    // ---- guarded actions ----------------------------------------------------------------------

    public static boolean isNetworkAvailable(Context context) {
        // A null context, no ConnectivityManager or no active network all count as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        // When the active network's capabilities can't be read, the check passes; otherwise the
        // network must report the internet capability, e.g. Wi-Fi with internet gives true.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities == null || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isInternetConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Runs the action when there is a context and a network; with a context but no network it
     * tells the user instead; with no context (a detached screen) it does nothing.
     */
    public static void runWithContext(Context context, Runnable action) {
        if (context == null) {
            return;
        }
        // The network is checked once, just before the call, and the action then runs
        // synchronously in the caller's thread before this returns.
        if (isNetworkAvailable(context)) {
            action.run();
        } else {
            showNoInternetMessage(context);
        }
    }

    /**
     * Every name from here through executeIfConnected passes context and action straight to
     * runWithContext, sharing its null-context and no-network rules.
     */
    public static void performAction(Context context, Runnable action) { runWithContext(context, action); }

    public static void runAction(Context context, Runnable action) { runWithContext(context, action); }

    public static void runWhenReady(Context context, Runnable action) { runWithContext(context, action); }

    public static void whenReady(Context context, Runnable action) { runWithContext(context, action); }

    public static void runIfAttached(Context context, Runnable action) { runWithContext(context, action); }

    public static void runIfActive(Context context, Runnable action) { runWithContext(context, action); }

    public static void runIfAvailable(Context context, Runnable action) { runWithContext(context, action); }

    public static void runIfConnected(Context context, Runnable action) { runWithContext(context, action); }

    public static void runWhenConnected(Context context, Runnable action) { runWithContext(context, action); }

    public static void runOnUi(Context context, Runnable action) { runWithContext(context, action); }

    public static void runOnMainThread(Context context, Runnable action) { runWithContext(context, action); }

    public static void runWithPrecondition(Context context, Runnable action) { runWithContext(context, action); }

    public static void isForegroundDataSafe(Context context, Runnable action) { runWithContext(context, action); }

    public static void postOnLoaded(Context context, Runnable action) { runWithContext(context, action); }

    public static void safeRun(Context context, Runnable action) { runWithContext(context, action); }

    public static void confirmAction(Context context, Runnable action) { runWithContext(context, action); }

    public static void execute(Context context, Runnable action) { runWithContext(context, action); }

    public static void executeAction(Context context, Runnable action) { runWithContext(context, action); }

    public static void executeIfConnected(Context context, Runnable action) { runWithContext(context, action); }

    /**
     * Both runWithCheck overloads and checkConnection also end in runWithContext with the same
     * context and action.
     */
    public static void runWithCheck(Context context, NetworkConnectionAnalytics analytics, Runnable action) {
        runWithContext(context, action);
    }

    public static void runWithCheck(Context context, NetworkConnectionAnalytics check,
                                    NetworkConnectionAnalytics analytics, Runnable action) {
        runWithContext(context, action);
    }

    public static void checkConnection(Context context, Object setting, boolean showSettings,
                                       NetworkConnectionAnalytics analytics, Runnable action) {
        runWithContext(context, action);
    }

    // ---- messages -------------------------------------------------------------------------------

    public static void showToast(Context context, String message, int duration) {
        // A null context or null message shows nothing and throws nothing; duration goes to Toast
        // as given, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        if (context != null && message != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Errors and plain messages stay up for LENGTH_LONG, while two-argument showToast uses
     * LENGTH_SHORT.
     */
    public static void showErrorMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showNoInternetMessage(Context context) {
        // The context is checked before getString reads the no-internet text from it.
        if (context != null) {
            showToast(context, context.getString(R.string.core_ui_no_internet), Toast.LENGTH_LONG);
        }
    }

    /** An alert with a title, a message and up to two buttons, reported to the listener. */
    public static AlertDialog showAlertDialog(Context context, CharSequence title, CharSequence message,
                                              CharSequence positive, CharSequence negative,
                                              boolean cancelable, DialogClickListener listener) {
        // A null context returns null instead of a dialog, so callers keeping the result must
        // check it.
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        // A null or empty title leaves out the title row, giving a message-only dialog.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        // A null label leaves that button out; with both null the dialog has no buttons and closes
        // only when cancelable is true.
        if (positive != null) {
            builder.setPositiveButton(positive, (dialog, which) -> {
                // The listener may be null; the button still closes the dialog, since AlertDialog
                // buttons dismiss it after the click.
                if (listener != null) listener.onPositiveClick(dialog, which);
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (listener != null) listener.onNegativeClick(dialog, which);
            });
        }
        // show() builds and displays in one step and returns the dialog so the caller can dismiss
        // it later.
        return builder.show();
    }

    /** An alert with one button (OK when none is named) that runs onPositive. */
    public static AlertDialog showAlertDialog(Context context, CharSequence title, CharSequence message,
                                              CharSequence positive, DialogInterface.OnClickListener onPositive) {
        if (context == null) {
            return null;
        }
        // This overload sets no cancelable flag, so the builder's default applies and a back press
        // closes the dialog without calling onPositive.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        // No label falls back to the OK string resource, so this dialog has exactly one button.
        CharSequence button = positive != null ? positive : context.getString(R.string.core_ui_modal_ok);
        return builder.setPositiveButton(button, onPositive).show();
    }

    public static AlertDialog showDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positive, CharSequence negative,
                                         boolean cancelable, DialogClickListener listener) {
        // showDialog and showConfirmationDialog are the seven-argument showAlertDialog under other
        // names.
        return showAlertDialog(context, title, message, positive, negative, cancelable, listener);
    }

    public static AlertDialog showConfirmationDialog(Context context, CharSequence title, CharSequence message,
                                                     CharSequence positive, CharSequence negative,
                                                     boolean cancelable, DialogClickListener listener) {
        return showAlertDialog(context, title, message, positive, negative, cancelable, listener);
    }

    /** A message with one OK button. */
    public static AlertDialog showMessageDialog(Context context, CharSequence message,
                                                DialogInterface.OnClickListener onOk) {
        if (context == null) {
            return null;
        }
        // No title is set; the OK label comes from the string resource, and a null onOk just
        // closes the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.core_ui_modal_ok, onOk)
                .show();
    }

    public static AlertDialog showAlert(Context context, CharSequence message) {
        return showMessageDialog(context, message, null);
    }

    public static AlertDialog showErrorDialog(Context context, CharSequence message, DialogDismissListener listener) {
        // The wrapper lets listener be null and calls it only from the OK button, so a dialog
        // closed by back press does not reach onDismiss.
        return showMessageDialog(context, message, (dialog, which) -> {
            if (listener != null) listener.onDismiss(dialog, which);
        });
    }

    public static AlertDialog showNetworkErrorDialog(Context context, DialogInterface.OnClickListener onOk) {
        // The context is checked here because getString runs before showMessageDialog's own check.
        return context == null ? null : showMessageDialog(context, context.getString(R.string.core_ui_no_internet), onOk);
    }

    /** Guests see the screens but may not use what needs an account. */
    public static AlertDialog showGuestAccountPrompt(Context context) {
        // Shows the guest text with only an OK button; showLoginPrompt and showInvalidUserAlert
        // show this same dialog.
        return context == null ? null : showMessageDialog(context, context.getString(R.string.core_ui_guest_prompt), null);
    }

    public static AlertDialog showLoginPrompt(Context context) {
        return showGuestAccountPrompt(context);
    }

    public static AlertDialog showInvalidUserAlert(Context context) {
        return showGuestAccountPrompt(context);
    }

    // ---- sizes and text -------------------------------------------------------------------------

    public static float dpToPx(float dp, Context context) {
        // Multiplies dp by the display density, e.g. 16dp at density 2.0 gives 32f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertDimension(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int dpAsPixelValue(Number dp, Context context) {
        // Math.round gives whole pixels, e.g. 1.3dp at density 2.0 is 2.6f and becomes 3; a null
        // dp gives 0 without touching the context.
        return dp == null ? 0 : Math.round(dpToPx(dp.floatValue(), context));
    }

    /** The status bar's height, which full-screen layouts keep clear at the top. */
    public static int getInsetTop(Context context, View view) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier gives 0 when
        // it isn't found, and the inset is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static CharSequence formatNavTitle(String title, boolean isBold) {
        // A null title or a non-bold request returns the String itself; otherwise one bold
        // StyleSpan covers the text from 0 to its length.
        if (title == null || !isBold) {
            return title;
        }
        SpannableString text = new SpannableString(title);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** A URL the browser can open: a bare host gets https://. */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.matches("(?i)^[a-z][a-z0-9+.-]*:(?!\\d+(?:[/?#].*)?$).*") ? trimmed : "https://" + trimmed;
    }

    public static Uri toEmailUri(String address) {
        // A null address gives a bare mailto: URI; otherwise surrounding spaces are trimmed first.
        return Uri.parse("mailto:" + (address == null ? "" : address.trim()));
    }

    // ---- colours --------------------------------------------------------------------------------

    /** The colour with its alpha set to percent of opaque. */
    public static int adjustAlpha(int color, int percent) {
        // percent scales 255 and rounds: 100 gives 255, 0 gives 0, and 50 gives round(127.5) =
        // 128; red, green and blue are kept.
        int alpha = Math.round(255 * percent / 100f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void applyStatusBarTheme(Activity activity, ThemeModel theme) {
        Window window = activity.getWindow();
        if (window != null && theme != null) {
            window.setStatusBarColor(theme.primaryColor);
        }
    }

    public static void applyTheme(View root, ThemeModel theme) {
        // backgroundColor may be null, and then the view keeps its current background.
        if (root != null && theme != null && theme.backgroundColor != null) {
            root.setBackgroundColor(theme.backgroundColor);
        }
    }

    public static void applyTextColor(TextView view, Integer color) {
        if (view != null && color != null) {
            view.setTextColor(color);
        }
    }

    /** A filled button: the background takes the colour, the text turns white. */
    public static void applyButtonColor(TextView button, int color) {
        Drawable background = button.getBackground();
        // A shape background is mutated before recolouring, so other views built from the same
        // resource keep their colour and its corners and stroke survive; any other background is
        // replaced by a flat colour, losing its shape.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            button.setBackgroundColor(color);
        }
        button.setTextColor(Color.WHITE);
    }

    public static Drawable applyBackgroundTint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate() before wrapping keeps the tint off other users of the same drawable resource;
        // callers must use the returned drawable, which may be a wrapper.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    public static void applyBackgroundTint(Drawable drawable, int color, int mode) {
        if (drawable != null) {
            // SRC_ATOP paints the colour over the drawable's visible pixels and keeps its
            // transparency, again on mutated state.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Fill, stroke, corner radius and stroke width of a shape drawable; others are left alone. */
    public static void styleShape(int fillColor, Drawable drawable, Integer strokeColor, float radius, float strokeWidth) {
        if (drawable instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) drawable;
            shape.setColor(fillColor);
            shape.setCornerRadius(radius);
            // The stroke width is rounded to whole pixels, e.g. 1.5f becomes 2; a null strokeColor
            // draws a transparent stroke of that width, and the drawable passed in is edited
            // without mutate().
            shape.setStroke(Math.round(strokeWidth), strokeColor != null ? strokeColor : Color.TRANSPARENT);
        }
    }

    public static void styleBackground(int fillColor, Drawable drawable, Integer strokeColor, float radius, float strokeWidth) {
        // This styleBackground and applyBackgroundStyle are styleShape under other names; the
        // overload below, with two int strokes, differs.
        styleShape(fillColor, drawable, strokeColor, radius, strokeWidth);
    }

    /** The stroke takes focusedStrokeColor while the view is focused or selected, else strokeColor. */
    public static void styleBackground(int fillColor, Drawable drawable, int strokeColor, int focusedStrokeColor, float strokeWidth) {
        if (drawable instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) drawable;
            shape.setColor(fillColor);
            // ColorStateList picks the first state set the view matches, so focused beats selected
            // and the empty set last is the fallback; this overload sets no corner radius.
            shape.setStroke(Math.round(strokeWidth), new ColorStateList(
                    new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_selected}, {}},
                    new int[]{focusedStrokeColor, focusedStrokeColor, strokeColor}));
        }
    }

    public static void applyBackgroundStyle(int fillColor, Drawable drawable, Integer strokeColor, float radius, float strokeWidth) {
        styleShape(fillColor, drawable, strokeColor, radius, strokeWidth);
    }

    /** Only the stroke: colour and width. */
    public static void tintShape(GradientDrawable drawable, int color, float strokeWidth) {
        if (drawable != null) {
            // Fill and corners are kept; the width is rounded to whole pixels as in styleShape.
            drawable.setStroke(Math.round(strokeWidth), color);
        }
    }

    public static void setCornerRadii(Drawable drawable, Integer color, float[] radii) {
        if (drawable instanceof GradientDrawable) {
            // radii holds an x and a y radius for each corner, eight values starting at top-left
            // and going clockwise; a null color keeps the current fill.
            GradientDrawable shape = (GradientDrawable) drawable.mutate();
            if (color != null) shape.setColor(color);
            shape.setCornerRadii(radii);
        }
    }

    public static void setSolidColorCornerRadius(Drawable drawable, Integer color, float radius) {
        if (drawable instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) drawable.mutate();
            // Like setCornerRadii, but one radius for all four corners.
            if (color != null) shape.setColor(color);
            shape.setCornerRadius(radius);
        }
    }

    /** Tints the drawable resource with the theme's accent colour and returns it. */
    public static Drawable tintDrawable(int drawableRes, Context context, ThemeModel theme) {
        // getDrawable can return null for a missing resource, and a null theme returns the
        // untinted drawable; tinting goes through applyBackgroundTint, so the result is mutated
        // and may be a wrapper.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null && theme != null) {
            drawable = applyBackgroundTint(drawable, theme.accentColor);
        }
        return drawable;
    }

    public static Drawable tintIcon(int drawableRes, Context context, ThemeModel theme) {
        // tintIcon and applyThemeToDrawable are tintDrawable under other names.
        return tintDrawable(drawableRes, context, theme);
    }

    public static Drawable applyThemeToDrawable(int drawableRes, Context context, ThemeModel theme) {
        return tintDrawable(drawableRes, context, theme);
    }
}
