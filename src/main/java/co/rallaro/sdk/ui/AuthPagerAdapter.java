/*
 * Supplies the auth pages to the ViewPager from a list of fragment classes. Each position's id is
 * its class's hashCode, and the adapter keeps the last fragment created for each id in a map.
 * getItem creates a new fragment on every call and fills its arguments from the intent extras read
 * in the constructor. getItemPosition uses the map to find where a fragment currently sits.
 * AuthActivity reads the same class list through getPages to find page positions.
 */
package co.rallaro.sdk.ui;

import static co.rallaro.sdk.ui.AuthActivity.APP_ICON_EXTRA;
import static co.rallaro.sdk.ui.AuthActivity.APP_NAME_EXTRA;
import static co.rallaro.sdk.ui.AuthActivity.EMAIL_EXTRA;
import static co.rallaro.sdk.ui.AuthActivity.INCLUDE_BG_LOCATION_PERMISSION;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.rallaro.sdk.ui.fragments.ConfirmationFragment;
import co.rallaro.sdk.ui.fragments.LocationFragment;
import co.rallaro.sdk.ui.fragments.VerifyFragment;
import co.rallaro.sdk.ui.fragments.WelcomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class AuthPagerAdapter extends FragmentPagerAdapter {

    private String appName;
    private int appIcon;
    private String email;
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, Fragment> items = new HashMap<>();
    private ArrayList<Class> pages;
    private boolean includeBgLocationPermission;


    AuthPagerAdapter(FragmentManager fm, ArrayList<Class> pages, Intent data) {
        super(fm);
        this.pages = pages;
        if (data != null) {
            // Extras missing from the intent leave the defaults: icon 0, null strings and
            // background location off.
            appIcon = data.getIntExtra(APP_ICON_EXTRA, 0);
            appName = data.getStringExtra(APP_NAME_EXTRA);
            email = data.getStringExtra(EMAIL_EXTRA);
            includeBgLocationPermission = data.getBooleanExtra(INCLUDE_BG_LOCATION_PERMISSION, false);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        // The id depends on the class and not on the position, so a page keeps its id even if it
        // moves within the list.
        return pages.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        for (int i = 0; i < getCount(); i++) {
            // A fragment still stored under one of the current pages' ids keeps its position.
            if (fragment.equals(items.get(getItemId(i)))) {
                return i;
            }
        }
        Map.Entry<Long, Fragment> match = null;
        for (Map.Entry<Long, Fragment> item : items.entrySet()) {
            if (item.getValue().equals(fragment)) {
                match = item;
                break;
            }
        }
        // A fragment that matches no current page is dropped from the map and reported as gone, so
        // the pager removes it.
        if (match != null) items.remove(match.getKey());
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        long id = getItemId(position);
        // Falls back to the stored fragment only if a new one can't be created
        Fragment fragment = items.get(id);
        try {
            // Reflection needs a public no-argument constructor. If it fails, the error is logged
            // and the stored fragment, possibly null, is returned instead.
            fragment = (Fragment) pages.get(position).newInstance();
            Bundle bundle = new Bundle();
            if (fragment instanceof WelcomeFragment) {
                bundle.putInt(APP_ICON_EXTRA, appIcon);
                bundle.putString(APP_NAME_EXTRA, appName);
                bundle.putString(EMAIL_EXTRA, email);
            } else if (fragment instanceof VerifyFragment) {
                bundle.putString(EMAIL_EXTRA, email);
            } else if (fragment instanceof LocationFragment) {
                bundle.putBoolean(INCLUDE_BG_LOCATION_PERMISSION, includeBgLocationPermission);
            } else if (fragment instanceof ConfirmationFragment) {
                bundle.putInt(APP_ICON_EXTRA, appIcon);
                bundle.putString(APP_NAME_EXTRA, appName);
                bundle.putString(EMAIL_EXTRA, email);
            }
            // Fragment types not listed above, such as BluetoothFragment, still get an empty
            // bundle.
            fragment.setArguments(bundle);
            items.put(id, fragment);
        } catch (IllegalAccessException | InstantiationException e) {
            Timber.e(new Exception(e));
        }
        return fragment;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change what the adapter
     * shows.
     */
    ArrayList<Class> getPages() {
        return pages;
    }

}
