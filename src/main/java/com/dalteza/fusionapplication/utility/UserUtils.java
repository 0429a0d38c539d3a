package com.dalteza.fusionapplication.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.response.AppConfiguration;
import com.dalteza.fusionapplication.externalrequest.DeepLinkActivity;
import com.dalteza.fusionapplication.externalrequest.NavigationHelper;
import com.dalteza.fusionapplication.externalrequest.Navigator;
import com.dalteza.fusionapplication.feature.menu.MenuModel;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * The user's session and what it opens: sign-in state, the stored user and building, the chosen
 * backend configuration, deep links and push notifications, and the calendar.
 */
public final class UserUtils {

    private UserUtils() {}

    // ---- the user -------------------------------------------------------------------------------

    /** A user holds a token once registered; a guest has none. */
    public static boolean isRegisteredUser(UserModel user) {
        return user != null && StringUtils.isNotBlank(user.authToken);
    }

    public static boolean isValidUser(UserModel user) {
        return isRegisteredUser(user);
    }

    public static boolean canAccessPolls(UserModel user) {
        return isRegisteredUser(user);
    }

    public static boolean isLoggedIn(UserModel user) {
        return isRegisteredUser(user);
    }

    public static boolean isLoggedIn(SessionCache session) {
        return session != null && isRegisteredUser(session.getUserModel());
    }

    /** Offline start needs a user stored from an earlier online start. */
    public static boolean hasOfflineAccess(SessionCache session) {
        return session != null && (session.hasUserProfile() || session.hasStoredUserProfile());
    }

    /** Copies the profile fields of a building or home response into the stored user. */
    public static void setUserDetails(SessionCache session, String firstName, String lastName,
                                      String mobileNumber, String email, Boolean canToggleBuilding) {
        UserModel user = session.getUserModel();
        if (user == null) {
            return;
        }
        user.firstName = firstName;
        user.lastName = lastName;
        user.name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        user.mobileNumber = mobileNumber;
        user.emailAddress = email;
        user.canToggleBuilding = canToggleBuilding != null && canToggleBuilding;
        session.setUserModel(user);
    }

    public static void saveToSession(SessionCache session, String firstName, String lastName,
                                     String mobileNumber, String email, Boolean canToggleBuilding) {
        setUserDetails(session, firstName, lastName, mobileNumber, email, canToggleBuilding);
    }

    // ---- building and configuration ----------------------------------------------------------------

    public static void saveBuildingData(BuildingDataModel building) {
        UiUtils.getSessionCache(AppContextHolder.getInstance().getContext()).setBuildingData(building);
    }

    public static void saveInviteUrl(BuildingDataModel building) {
        saveBuildingData(building);
    }

    /** Points the app at the configuration's backend. */
    public static void applyConfiguration(AppConfiguration configuration) {
        if (configuration == null || !StringUtils.hasText(configuration.endpoint)) {
            return;
        }
        String endpoint = configuration.endpoint.endsWith("/") ? configuration.endpoint : configuration.endpoint + "/";
        AppSettings.serverUrl = endpoint;
        AppConsts.apiUrl = endpoint + "api/";
        AppConsts.BASE_URL_API = AppConsts.apiUrl;
    }

    /** Stores the configuration for the next start and applies it now. */
    public static void saveConfiguration(AppConfiguration configuration) {
        new AppPreferences(AppContextHolder.getInstance().getContext()).saveAppConfiguration(configuration);
        applyConfiguration(configuration);
    }

    /** The version the app reports to the backend, e.g. "29" or "4.2.1". */
    public static String getApiVersion() {
        return AppSettings.appVersion;
    }

    public static String getUserAgentSuffix() {
        return " TenantApp/" + getApiVersion();
    }

    /**
     * A response is invalid when it is missing or is not a JSON object; such a response is not
     * delivered.
     */
    public static boolean isInvalidResponse(Context context, Object response) {
        if (response instanceof JSONObject) {
            return false;
        }
        if (response != null) {
            try {
                new JSONObject(response.toString());
                return false;
            } catch (Exception e) {
                Timber.w(e, "invalid response");
            }
        }
        return true;
    }

    // ---- menus, links and notifications ----------------------------------------------------------

    /** The menu entry with that id, else the first with that action; null when none. */
    public static MenuModel findMenu(String action, String category, String menuId, List<MenuModel> menus) {
        if (menus == null) {
            return null;
        }
        if (StringUtils.hasText(menuId)) {
            for (MenuModel menu : menus) {
                if (menuId.equals(menu.id)) {
                    return menu;
                }
            }
        }
        for (MenuModel menu : menus) {
            if (action != null && action.equals(menu.action)) {
                return menu;
            }
        }
        return null;
    }

    /** The same with a numeric menu id (gallery items); 0 means none. */
    public static MenuModel findMenu(String action, String category, int menuId, List<MenuModel> menus) {
        return findMenu(action, category, menuId > 0 ? String.valueOf(menuId) : null, menus);
    }

    public static Intent getIntentFromUrl(String url) {
        if (url != null && url.startsWith("intent:")) {
            try {
                return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Timber.w(e);
            }
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static boolean hasDeepLink(Intent intent) {
        return intent != null && intent.getData() != null;
    }

    /** Hands the link to DeepLinkActivity, which routes it. */
    public static void handleDeepLink(Activity activity, Intent intent) {
        Intent link = new Intent(activity, DeepLinkActivity.class);
        link.setData(intent.getData());
        activity.startActivity(link);
        activity.finish();
    }

    /** A tapped push message carries typeId, id and category, as a deep link does. */
    public static void handleNotificationIntent(Activity activity, Intent intent) {
        String itemId = intent.getStringExtra("id");
        if (itemId == null) {
            itemId = intent.getStringExtra("itemId");
        }
        openDeepLink(NavigationHelper.parseTypeId(intent.getStringExtra("typeId")), itemId,
                intent.getStringExtra("category"), activity);
    }

    /** Opens the destination of the type through the splash screen; an unknown type opens the app. */
    public static void openDeepLink(int typeId, String itemId, String category, Activity activity) {
        NavigationHelper helper = new NavigationHelper(activity);
        Navigator.Destination destination = NavigationHelper.toDestination(typeId);
        if (destination == null) {
            helper.openSplash();
        } else {
            helper.navigateTo(destination, itemId, category);
        }
        activity.finish();
    }

    // ---- cards and calendar ------------------------------------------------------------------------

    public static Drawable getBrandDrawable(String brand, Context context) {
        String name = brand == null ? "" : brand.toLowerCase(Locale.ROOT);
        int res;
        if (name.contains("visa")) {
            res = R.drawable.core_ui_card_visa;
        } else if (name.contains("master")) {
            res = R.drawable.core_ui_card_mastercard;
        } else if (name.contains("amex") || name.contains("american")) {
            res = R.drawable.core_ui_card_amex;
        } else {
            res = R.drawable.core_ui_card_generic;
        }
        return ContextCompat.getDrawable(context, res);
    }

    public static Drawable getCardBrandIcon(String brand, Context context) {
        return getBrandDrawable(brand, context);
    }

    /**
     * Session times are the building's wall-clock times read in the phone's zone: shift them by
     * the difference between the two zones. The offset is a zone id or "+01:00".
     */
    public static long applyTimeZoneOffset(long millis, String offset) {
        if (!StringUtils.hasText(offset)) {
            return millis;
        }
        String id = offset.matches("[+-]\\d{1,2}(:?\\d{2})?") ? "GMT" + offset : offset;
        TimeZone building = TimeZone.getTimeZone(id);
        return millis + TimeZone.getDefault().getOffset(millis) - building.getOffset(millis);
    }

    public static void addToCalendar(Context context, String title, String description, String location,
                                     long startMillis, long endMillis) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UiUtils.showToast(context, context.getString(R.string.core_ui_no_calendar));
        }
    }

    public static void addEventToCalendar(Context context, String title, String description, String location,
                                          long startMillis, long endMillis) {
        addToCalendar(context, title, description, location, startMillis, endMillis);
    }
}
