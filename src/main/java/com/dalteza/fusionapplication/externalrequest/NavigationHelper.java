/*
 * Maps the numeric type ids found in pushes and links to Navigator destinations and badge category
 * keys, and launches SplashActivity as a fresh task. The static methods are plain lookups and need
 * no instance. navigateTo packs the destination and optional item id and category into a
 * Serializable Navigator extra that SplashActivity receives.
 */
package com.dalteza.fusionapplication.externalrequest;

import android.content.Context;
import android.content.Intent;

import com.dalteza.fusionapplication.feature.splash.SplashActivity;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.HashMap;

public class NavigationHelper {

    /**
     * Used only to start activities; the NEW_TASK flag in launchIntent also lets a non-activity
     * context start them.
     */
    private final Context context;

    public NavigationHelper(Context context) {
        this.context= context;
    }

    /**
     * Ids not listed give null; for example 100 has a category key but no destination. VMS,
     * MY_LEDGER, OPENPATH and BRAXOS are never returned here.
     */
    public static Navigator.Destination toDestination(int typeId) {
        Navigator.Destination destination = null;

        switch (typeId) {
            case 101:
                destination = Navigator.Destination.NEWS;
                break;
            case 102:
                destination = Navigator.Destination.EVENT;
                break;
            case 104:
                destination = Navigator.Destination.NOTICE_BOARD;
                break;
            case 105:
                destination = Navigator.Destination.FOOD_BEV;
                break;
            case 106:
                destination = Navigator.Destination.CONCIERGE;
                break;
            case 107:
                destination = Navigator.Destination.MYPROFILE;
                break;
            case 111:
                destination = Navigator.Destination.SPACE;
                break;
            case 112:
                destination = Navigator.Destination.OFFER;
                break;
            case 113:
                destination = Navigator.Destination.HID;
                break;
            case 130:
                destination = Navigator.Destination.TRANSPORT;
                break;
            case 131:
                destination = Navigator.Destination.PRIVILEGES;
                break;
            case 133:
                destination = Navigator.Destination.QR_SCANNER;
                break;
            case 118:
                destination = Navigator.Destination.GALLAGHER;
                break;
            case 119:
                destination = Navigator.Destination.LOADING_BAY;
                break;
            case 120:
                destination = Navigator.Destination.PROXY;
                break;
            case 114:
                destination = Navigator.Destination.DOCUMENT_LIBRARY;
                break;
        }

        return destination;
    }

    /**
     * Returns -1 for null, blank or unparseable text; "102" gives 102, while "abc", "12.5" or
     * "99999999999" all throw inside parseInt and give -1.
     */
    public static int parseTypeId(String stringValue) {

        int typeId = -1;

        try {
            if (StringUtils.hasText(stringValue)) {
                typeId = Integer.parseInt(stringValue);
            }
        } catch (Exception e) {
            //do nothing
        }

        return typeId;
    }

    /**
     * setFlags replaces any flags already on the intent; NEW_TASK with CLEAR_TASK wipes the
     * existing task, and NO_ANIMATION suppresses the transition.
     */
    private void launchIntent(Intent intent) {
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);

        context.startActivity(intent);
    }

    /**
     * Only non-blank values are stored, and data stays null when both are blank; for example
     * itemId "42" with no category gives {"itemId":"42"}.
     */
    public Navigator buildNavigator(Navigator.Destination destination, String itemId, String category) {
        Navigator navigator = new Navigator(destination);

        HashMap<String, String> data = new HashMap<>();

        if (StringUtils.hasText(itemId)) {
            data.put("itemId", itemId);
        }

        if (StringUtils.hasText(category)) {
            data.put("category", category);
        }

        if (!data.isEmpty()) {
            navigator.setData(data);
        }

        return navigator;
    }

    /**
     * Covers 100, which has no destination, but not 113, which has one; any other id gives null,
     * so callers must handle a null key.
     */
    public static String toCategoryKey(int type) {
        String categoryKey = null;

        switch (type) {
            case 100:
                categoryKey = "building_info";
                break;
            case 101:
                categoryKey = "latest_news";
                break;
            case 102:
                categoryKey = "event_and_classes";
                break;
            case 104:
                categoryKey = "noticeboard";
                break;
            case 105:
                categoryKey = "food_and_beverage";
                break;
            case 106:
                categoryKey = "concierge";
                break;
            case 107:
                categoryKey = "my_profile";
                break;
            case 111:
                categoryKey = "spaces";
                break;
            case 112:
                categoryKey = "offers";
                break;
            case 114:
                categoryKey = "document_library";
                break;
            case 130:
                categoryKey = "taxi_service";
                break;
            case 131:
                categoryKey = "privilege";
                break;
            case 133:
                categoryKey = "qr_scanner";
                break;
            case 118:
                categoryKey = "gallagher_building_access";
                break;
            case 119:
                categoryKey = "loading_bay";
                break;
            case 120:
                categoryKey = "proxy_building_access";
                break;
        }

        return categoryKey;
    }

    public void openSplash() {
        launchIntent(new Intent(context , SplashActivity.class));
    }

    /**
     * The Navigator travels as a Serializable extra, so the receiving screen must read it under
     * the same "NAVIGATOR_KEY".
     */
    public void navigateTo(Navigator.Destination destination, String itemId, String category) {

        Intent intent = new Intent(context , SplashActivity.class);
        intent.putExtra("NAVIGATOR_KEY", buildNavigator(destination, itemId, category));
        launchIntent(intent);
    }
}
