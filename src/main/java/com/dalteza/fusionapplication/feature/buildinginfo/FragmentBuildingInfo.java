/*
 * Shows a building's information as a tabbed pager whose pages depend on a server response. When
 * the view is created, it sets the toolbar title and registers with the BuildingInfoListeners
 * singleton. If the connectivity check lets the request through, it then shows the empty state and
 * asks ApiRequestManager for building info. The result arrives later through update(), which swaps
 * the empty state for the content and builds one page per recognised key in model.tabs. Each page
 * selection is logged to analytics by mapping the pager position back to its key. The observer
 * registration lasts until onDestroy removes it.
 */
package com.dalteza.fusionapplication.feature.buildinginfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.customview.CustomTabLayout;
import com.dalteza.fusionapplication.customview.EmptyStateView;
import com.dalteza.fusionapplication.customview.TabsPagerAdapter;
import com.dalteza.fusionapplication.feature.buildinginfo.amenities.FragmentGallery;
import com.dalteza.fusionapplication.feature.buildinginfo.contacts.FragmentLeasing;
import com.dalteza.fusionapplication.feature.buildinginfo.directory.FragmentAbout;
import com.dalteza.fusionapplication.feature.buildinginfo.floorplans.FloorPlansFragment;
import com.dalteza.fusionapplication.feature.buildinginfo.map.FragmentMap;
import com.dalteza.fusionapplication.managers.ApiRequestManager;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import listeners.BuildingInfoListeners;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;

public class FragmentBuildingInfo extends CbreFragment implements Observer {

    private ViewPager viewPager;
    private CustomTabLayout tabLayout;
    /**
     * emptyStateView and content are toggled as a pair: the request shows the empty state and
     * hides content, and any update from BuildingInfoListeners reverses that.
     */
    private EmptyStateView emptyStateView;
    private View content;

    public static FragmentBuildingInfo newInstance() {
        return new FragmentBuildingInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_building_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControls must run first, because update() and the request block both use
        // emptyStateView and content. The observer is added before the request is sent so that
        // update() is listening when a result is published.
        initControls(view);
        addObserver();
        makeCallToAPI();
    }

    private void initControls(View view) {
        // When the building data has no name text, the generic building-info string is used as the
        // title instead.
        if (StringUtils.hasText(cbreConfig.getBuildingData().buildingName)) {
            cbreToolbar.setTitle(cbreConfig.getBuildingData().buildingName);
        } else {
            cbreToolbar.setTitle(getStringFromResourceWrapper(R.string.building_info));
        }

        viewPager = view.findViewById(R.id.container);
        tabLayout = view.findViewById(R.id.tabs);
        emptyStateView = view.findViewById(R.id.emptyState);
        content = view.findViewById(R.id.content);
    }

    private void makeCallToAPI() {
        Context context = getContext();
        // A detached fragment has no context, so no request is made and the empty state is never
        // shown.
        if (context == null) {
            return;
        }
        // The loading state and the request sit in one block, so either both happen or neither
        // does.
        UiUtils.runIfConnected(requireContext(), () -> {
            emptyStateView.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            ApiRequestManager.getInstance().requestBuildingInfo(getActivity());
        });
    }

    private void addObserver() {
        BuildingInfoListeners.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from any other Observable are ignored.
        if (o instanceof BuildingInfoListeners) {
            // The loading state is cleared before arg is checked, so a null arg still shows
            // content, but the pager stays as it was.
            emptyStateView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            if (arg == null) {
                return;
            }
            BuildingInfoModel model = (BuildingInfoModel) arg;
            // Any status other than exactly "success" is treated as a failure, and the model's
            // message is passed to showError.
            if (model.status.equals("success")) {
                setupViewPager(model);
            } else {
                showError(model.message);
            }
        }
    }

    private void setupViewPager(BuildingInfoModel model) {
        // Pages follow the order of model.tabs, and keys are matched case-insensitively. A key
        // matching none of the five branches gets no page. For example, tabs [MAP key, "x",
        // CONTACTS key] gives two pages: map, then contacts.
        ArrayList<TabsPagerAdapter.TabEntry> fragments = new ArrayList<>();
        if (model.tabs != null && model.tabs.size() > 0) {
            for (int i = 0; i < model.tabs.size(); i++) {

                if (model.tabs.get(i).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.DIRECTORY.getKey())) {
                    // Titles are looked up by the canonical key, not the raw tabs entry. A missing
                    // or blank title falls back to a string resource.
                    String title = model.tabTitles.get(AppConsts.BUILDING_DIRECTORY_KEYS.DIRECTORY.getKey());
                    if (!StringUtils.hasText(title)) {
                        title = getStringFromResourceWrapper(R.string.about);
                    }
                    fragments.add(new TabsPagerAdapter.TabEntry(FragmentAbout.newInstance(model), title));
                } else if (model.tabs.get(i).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.CONTACTS.getKey())) {
                    String title = model.tabTitles.get(AppConsts.BUILDING_DIRECTORY_KEYS.CONTACTS.getKey());
                    if (!StringUtils.hasText(title)) {
                        title = getStringFromResourceWrapper(R.string.contacts);
                    }
                    fragments.add(new TabsPagerAdapter.TabEntry(FragmentLeasing.newInstance(model), title));
                } else if (model.tabs.get(i).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.AMENITIES.getKey())) {
                    String title = model.tabTitles.get(AppConsts.BUILDING_DIRECTORY_KEYS.AMENITIES.getKey());
                    if (!StringUtils.hasText(title)) {
                        title = getStringFromResourceWrapper(R.string.gallery);
                    }
                    fragments.add(new TabsPagerAdapter.TabEntry(FragmentGallery.newInstance(model), title));
                } else if (model.tabs.get(i).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.MAP.getKey())) {
                    String title = model.tabTitles.get(AppConsts.BUILDING_DIRECTORY_KEYS.MAP.getKey());
                    if (!StringUtils.hasText(title)) {
                        title = getStringFromResourceWrapper(R.string.map);
                    }
                    fragments.add(new TabsPagerAdapter.TabEntry(FragmentMap.newInstance(model), title));
                } else if (model.tabs.get(i).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.FLOOR_PLANS.getKey())) {
                    String title = model.tabTitles.get(AppConsts.BUILDING_DIRECTORY_KEYS.FLOOR_PLANS.getKey());
                    if (!StringUtils.hasText(title)) {
                        title = getStringFromResourceWrapper(R.string.floor_plans);
                    }
                    // Unlike the other pages, the floor plans page is created without the model.
                    fragments.add(new TabsPagerAdapter.TabEntry(FloorPlansFragment.newInstance(), title));
                }
            }
        }

        // A limit of one less than the page count keeps every page alive. For example, 3 pages
        // give a limit of 2.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The divisor equals the page count, so tab widths are shared across all pages.
        tabLayout.setTabWidthDivisor(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // The listener logs each later selection, and the call after it logs the page shown at
        // setup.
        viewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                logScreenView(position, model);
            }
        });

        logScreenView(viewPager.getCurrentItem(), model);
    }

    /**
     * Reads the model.tabs entry that produced the page at the given position, skipping keys that
     * got no page. Positions that are not a known key log nothing.
     */
    private void logScreenView(int tabIndex, BuildingInfoModel model) {
        if (StringUtils.hasItems(model.tabs)) {
            // Keys that got no page shift pager positions away from tabs indices, so the position
            // is translated first.
            tabIndex = tabIndexForPage(tabIndex, model);
            if (tabIndex < 0) {
                return;
            }
            if (model.tabs.get(tabIndex).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.DIRECTORY.getKey())) {
                AnalyticsTracker.trackEventBasic(getContext(), EventName.MY_BUILDING_DIRECTORY_TAPPED.getKey(), EventCategory.MY_BUILDING.getKey(), null);
                AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.MY_BUILDING_DIRECTORY.getKey());
            } else if (model.tabs.get(tabIndex).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.CONTACTS.getKey())) {
                AnalyticsTracker.trackEventBasic(getContext(), EventName.MY_BUILDING_CONTACTS_TAPPED.getKey(), EventCategory.MY_BUILDING.getKey(), null);
                AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.MY_BUILDING_CONTACTS.getKey());
            } else if (model.tabs.get(tabIndex).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.AMENITIES.getKey())) {
                AnalyticsTracker.trackEventBasic(getContext(), EventName.MY_BUILDING_AMENITIES_TAPPED.getKey(), EventCategory.MY_BUILDING.getKey(), null);
                AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.MY_BUILDING_AMENITIES.getKey());
            } else if (model.tabs.get(tabIndex).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.MAP.getKey())) {
                AnalyticsTracker.trackEventBasic(getContext(), EventName.MY_BUILDING_MAP_TAPPED.getKey(), EventCategory.MY_BUILDING.getKey(), null);
                AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.MY_BUILDING_MAP.getKey());
            } else if (model.tabs.get(tabIndex).equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.FLOOR_PLANS.getKey())) {
                AnalyticsTracker.trackEventBasic(getContext(), EventName.MY_BUILDING_FLOOR_PLAN_TAPPED.getKey(), EventCategory.MY_BUILDING.getKey(), null);
                AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.MY_BUILDING_FLOOR_PLAN.getKey());
            }
        }
    }

    /**
     * Counts only the recognised keys, and returns the tabs index of the entry that became page
     * "position", or -1 if there is none. Example: for tabs [DIRECTORY key, "x", MAP key] and
     * position 1, page becomes 0 at i=0, "x" is skipped, and page becomes 1 at i=2, so 2 is
     * returned. The set of keys checked here must match the branches in setupViewPager, or logged
     * screens drift from the pages shown.
     */
    private int tabIndexForPage(int position, BuildingInfoModel model) {
        int page = -1;
        for (int i = 0; i < model.tabs.size(); i++) {
            String key = model.tabs.get(i);
            if (key.equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.DIRECTORY.getKey())
                    || key.equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.CONTACTS.getKey())
                    || key.equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.AMENITIES.getKey())
                    || key.equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.MAP.getKey())
                    || key.equalsIgnoreCase(AppConsts.BUILDING_DIRECTORY_KEYS.FLOOR_PLANS.getKey())) {
                page++;
                if (page == position) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer here stops the singleton from holding this fragment and from
        // delivering later updates to it.
        BuildingInfoListeners.getInstance().deleteObserver(this);
    }

    @Override
    protected boolean onBackPressed() {
        // Before the default back handling runs, the home item of the bottom navigation is marked
        // checked.
        setBottomNavigationbarHomeChecked();
        return super.onBackPressed();
    }
}
