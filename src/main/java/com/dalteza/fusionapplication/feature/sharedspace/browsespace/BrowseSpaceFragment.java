/*
 * Shows bookable shared spaces as a list, either the one space named by an id or every space in a
 * category, and opens a booking screen when a row is tapped. onCreate links a SpaceLoader and a
 * BrowseSpacePresenter to each other and reads the arguments. onViewCreated then starts the first
 * load. The presenter answers through showLoading, hideLoading and showSpaces. A parent can call
 * filterSpaces later to reload with filter selections, which are kept and handed on to the booking
 * screen. The features that come back with each load are passed up to the parent
 * SharedSpaceFragment.
 */
package com.dalteza.fusionapplication.feature.sharedspace.browsespace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.customview.EmptyStateView;
import com.dalteza.fusionapplication.customview.SpacingItemDecoration;
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceFeature;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;
import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.filter.model.FilterSelections;
import com.dalteza.fusionapplication.feature.sharedspace.sharedspace.SharedSpaceFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;

import java.util.List;

import app.format.ImageLoader;

public class BrowseSpaceFragment extends CbreFragment implements BrowseSpacePresenter.BrowseSpaceView {

    private BrowseSpacePresenter presenter;
    private RecyclerView spaceList;
    private String spaceIdToDisplay;
    private String spaceCategory;
    private EmptyStateView emptyState;
    private String screenTitle;

    private ProgressBar progressBar;
    private FilterSelections filterSelections;

    /**
     * Stores the three values under the same keys that onCreate reads back, so the key strings in
     * both places must stay identical.
     */
    public static BrowseSpaceFragment newInstance(String spaceId, String spaceCategory, String sharedSpaceTitle) {
        BrowseSpaceFragment fragment = new BrowseSpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SPACE_ID_KEY", spaceId);
        bundle.putString(AppConsts.BUNDLE_ARGUMENT_KEYS.CATEGORY_KEY.getKey(), spaceCategory);
        bundle.putString("screen_title", sharedSpaceTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader and presenter hold references to each other. setCallback must run before any
        // load starts, because the loader reports every result through that callback.
        SpaceLoader loader = new SpaceLoader(new SharedSpaceRepository(), cbreConfig.getConfig().currencySymbol);
        presenter = new BrowseSpacePresenter(this, loader);
        loader.setCallback(presenter);

        // Without arguments all three fields stay null, and onViewCreated then takes the category
        // path with a null category.
        Bundle bundle = getArguments();
        if (bundle != null) {
            spaceIdToDisplay = bundle.getString("SPACE_ID_KEY");
            spaceCategory = bundle.getString(AppConsts.BUNDLE_ARGUMENT_KEYS.CATEGORY_KEY.getKey());
            screenTitle = bundle.getString("screen_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browse_space, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spaceList = view.findViewById(R.id.space_list);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyState = view.findViewById(R.id.emptyState);
        ImageLoader.decorate(spaceList, new SpacingItemDecoration(0, true));
        // A non-empty id takes precedence over the category. For example, arguments ("42",
        // "rooms", ...) load only space 42 and ignore "rooms".
        if (StringUtils.hasText(spaceIdToDisplay)) {
            UiUtils.runAction(getContext(), () -> presenter.loadSpace(spaceIdToDisplay));
        } else {
            UiUtils.runAction(getContext(), () -> presenter.loadSpacesByCategory(spaceCategory));
        }

        // Both analytics calls run each time the view is created, so returning to this screen logs
        // another view event.
        AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.SPACES_BROWSE.getKey());
        AnalyticsTracker.trackEvent(getContext(), EventName.SPACE_VIEWED.getKey(), EventCategory.SPACES.getKey(), null);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new adapter that replaces the previous list. An empty list hides the list
     * and shows the empty state view instead.
     */
    @Override
    public void showSpaces(List<BrowseSpaceItem> spaces, List<SharedSpaceFeature> features) {
        if (spaces.size() > 0) {
            SpaceListAdapter adapter = new SpaceListAdapter(spaces);
            spaceList.setAdapter(adapter);
            // The tap handler looks up the item by position in the same list that was given to the
            // adapter, so positions and items stay in step.
            adapter.setOnItemClickListener(position -> {
                BrowseSpaceItem item = spaces.get(position);
                // Passes the last filter selections, which are null until filterSpaces has been
                // called with a value.
                BookSpaceFragment.newInstance(item.spaceId, screenTitle, null, filterSelections).display(getActivity());
                AnalyticsTracker.trackEvent(getContext(), EventName.SPACE_TAPPED.getKey(), EventCategory.SPACES.getKey(), item.spaceId);
            });
            emptyState.setVisibility(View.GONE);
            spaceList.setVisibility(View.VISIBLE);
        } else {
            emptyState.setVisibility(View.VISIBLE);
            spaceList.setVisibility(View.GONE);
        }

        // The cast assumes that any parent fragment is a SharedSpaceFragment. Features are
        // forwarded even when the list is empty.
        SharedSpaceFragment parent = (SharedSpaceFragment) getParentFragment();
        if (parent != null) {
            parent.setFeatures(features);
        }
    }

    /**
     * Stores the selections first so later taps carry them. Null clears the filtering and reloads
     * the original category.
     */
    public void filterSpaces(FilterSelections filterSelections) {
        this.filterSelections = filterSelections;
        if (filterSelections != null) {
            UiUtils.runAction(getContext(), () -> presenter.filterSpaces(filterSelections));
        } else {
            UiUtils.runAction(getContext(), () -> presenter.loadSpacesByCategory(spaceCategory));
        }
    }
}
