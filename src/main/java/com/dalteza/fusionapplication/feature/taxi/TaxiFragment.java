/*
 * Shows taxi ranks as a list of text rows and acts as TaxiPresenter's view. onViewCreated wires
 * the presenter and interactor to each other. The presenter then calls back to draw markers, pick
 * a rank, show or hide the overview and filter title, and lock the buttons. On every selection
 * change the rank list is redrawn whole from the last markers, with the selected rank in bold. The
 * presenter exists only after onViewCreated, while hostApi is set by the injection the base class
 * runs on attach, before the view is made.
 */
package com.dalteza.fusionapplication.feature.taxi;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.list.BaseItem;
import com.dalteza.fusionapplication.data.HostApi;
import com.dalteza.fusionapplication.data.repository.MotherAppTaxiRepository;
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;

import java.util.ArrayList;
import java.util.List;

import maps.MapHolder;
import states.ViewStates;

/**
 * The taxi ranks by state: the view of TaxiPresenter's state machine. The overview lists every
 * rank; the quiet / some delay / busy buttons (or tapping a rank) open the list of ranks in that
 * state, and "All ranks" or back returns to the overview. The rank list stands in for the map: a
 * marker is a row, centring on a rank selects its row.
 */
public class TaxiFragment extends Hilt_TaxiFragment implements TaxiPresenter.TaxiView {

    private static final String KEY_TITLE = "title";

    /** Set by the fragment component (TaxiFragmentMembersInjector). */
    HostApi hostApi;

    private TaxiPresenter presenter;
    private final List<View> controls = new ArrayList<>();
    private View overview;
    private TextView filterTitle;
    private LinearLayout rankList;
    private LocationModel selected;
    private List<LocationModel> shown = new ArrayList<>();

    public TaxiFragment() {
        super(R.layout.fragment_taxi);
    }

    public static TaxiFragment newInstance(String title) {
        TaxiFragment fragment = new TaxiFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
        if (title != null && cbreToolbar != null) {
            cbreToolbar.setTitle(title);
        }
        // The interactor gets its callback only after the presenter exists, because each needs the
        // other.
        TaxiInteractor interactor = new TaxiInteractor(new MotherAppTaxiRepository(hostApi));
        presenter = new TaxiPresenter(this, interactor);
        interactor.setCallback(presenter);
        presenter.start(view);
        // A fresh map holder is passed each time; initMap draws nothing with it, and the rows
        // appear on showMapMarkers.
        presenter.onMapReady(new MapHolder());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Both presenter calls run on every back press, and true is returned whatever state the
        // screen is in.
        presenter.navigateBack();
        presenter.showOverview();
        return true;
    }

    @Override
    public void initView(View rootView) {
        overview = rootView.findViewById(R.id.taxiOverview);
        filterTitle = rootView.findViewById(R.id.filterTitle);
        rankList = rootView.findViewById(R.id.taxiRankList);
        View quiet = rootView.findViewById(R.id.quietButton);
        View someDelay = rootView.findViewById(R.id.someDelayButton);
        View busy = rootView.findViewById(R.id.busyButton);
        View showAll = rootView.findViewById(R.id.showAllButton);
        quiet.setOnClickListener(v -> presenter.showQuiet());
        someDelay.setOnClickListener(v -> presenter.showSomeDelay());
        busy.setOnClickListener(v -> presenter.showBusy());
        showAll.setOnClickListener(v -> {
            presenter.reset();
            presenter.showOverview();
        });
        // Only these four buttons are kept for lockScreen and unLockScreen.
        controls.add(quiet);
        controls.add(someDelay);
        controls.add(busy);
        controls.add(showAll);
    }

    @Override
    public void initMap(MapHolder map) {
        // The rank list below is the map; it fills on showMapMarkers.
    }

    @Override
    public void showMapMarkers(List<LocationModel> locations) {
        // A null list draws no rows, and the list kept here is what select and
        // zoomToCurrentLocations redraw from.
        shown = locations != null ? locations : new ArrayList<>();
        rankList.removeAllViews();
        for (LocationModel location : shown) {
            rankList.addView(rankRow(location));
        }
    }

    private TextView rankRow(LocationModel location) {
        TextView row = new TextView(requireContext());
        // Fills the taxi_rank_row resource with the name, vehicle status, state text, and taxi and
        // people counts.
        row.setText(getString(R.string.taxi_rank_row, location.name, getString(location.vehicleStatus.display),
                getString(statusText(location.status)), location.taxiCountDescription, location.peopleCountDescription));
        try {
            // Color.parseColor throws on a missing or unparsable colour string; the catch leaves
            // the row in the theme's text colour.
            row.setTextColor(Color.parseColor(location.color));
        } catch (RuntimeException e) {
            // no colour from the integration: keep the theme's
        }
        // Compared with equals to the last selected rank; with none selected, every row is normal
        // weight.
        row.setTypeface(null, location.equals(selected) ? Typeface.BOLD : Typeface.NORMAL);
        row.setPadding(0, 16, 0, 16);
        row.setTag(location);
        row.setOnClickListener(v -> presenter.focusLocation(location));
        return row;
    }

    private static int statusText(LocationModel.Status status) {
        if (status == LocationModel.Status.IDLE) return R.string.taxi_idle_text;
        if (status == LocationModel.Status.BUSY) return R.string.taxi_busy_text;
        if (status == LocationModel.Status.VERY_BUSY) return R.string.taxi_very_busy_text;
        // Any other status, null included, reads as offline.
        return R.string.taxi_offline_text;
    }

    @Override
    public void setMapToLocation(LocationModel location, boolean isOverview) {
        select(location);
    }

    @Override
    public void slideFilterListToLocation(LocationModel location) {
        select(location);
    }

    private void select(LocationModel location) {
        // A whole redraw moves the bold from the old row to the new one.
        selected = location;
        showMapMarkers(shown);
    }

    @Override
    public void zoomToCurrentLocations() {
        showMapMarkers(shown);
    }

    @Override
    public void showTaxiFilterView(List<LocationModel> locations, boolean isFiltered, int titleResId) {
        // The list passed in is not drawn here; rows change only through showMapMarkers.
        filterTitle.setText(titleResId);
        filterTitle.setVisibility(isFiltered ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideTaxiFilterView() {
        // The selection is cleared without a redraw, so the bold row returns to normal at the next
        // showMapMarkers.
        selected = null;
        filterTitle.setVisibility(View.GONE);
    }

    @Override
    public void showTaxiOverview(List<BaseItem> itemList, ViewStates states) {
        overview.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTaxiOverview() {
        overview.setVisibility(View.GONE);
    }

    @Override
    public void lockScreen() {
        for (View control : controls) {
            control.setEnabled(false);
        }
    }

    @Override
    public void unLockScreen() {
        for (View control : controls) {
            control.setEnabled(true);
        }
    }

    @Override
    public void handleApiError(String message) {
        showError(message);
    }

    @Override
    public void navigateBack() {
        // Pops the activity's back stack, not this fragment's children.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showTutorialScreen() {
        // The taxi screen has no tutorial, so there is nothing to show.
    }
}
