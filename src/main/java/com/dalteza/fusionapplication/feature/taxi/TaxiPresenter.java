/*
 * Apart from resume and showTutorialScreen, each entry point wraps its input in a TaxiEvent and
 * hands it to the current TaxiState, then keeps whatever state comes back, so whether an action
 * does anything depends on the current state. start must run first, because every transition
 * dereferences the state it creates. The usual path is start, then onMapReady, after which the
 * interactor loads data and reports back through the Callback methods onModelLoaded or onApiError.
 */
package com.dalteza.fusionapplication.feature.taxi;

import android.view.View;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.common.base.list.BaseItem;
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.state.InitState;
import com.dalteza.fusionapplication.feature.taxi.state.TaxiEvent;
import com.dalteza.fusionapplication.feature.taxi.state.TaxiState;

import maps.MapHolder;

import java.util.List;

import states.ViewStates;

public class TaxiPresenter extends BasePresenter implements TaxiInteractor.Callback {

    /**
     * showLoading and hideLoading, which the states also call, come from BaseView.
     */
    public interface TaxiView extends BaseView {
        void initView(View rootView);
        void hideTaxiFilterView();
        void handleApiError(String message);
        void hideTaxiOverview();
        void lockScreen();
        void setMapToLocation(LocationModel location, boolean isOverview);
        void showMapMarkers(List<LocationModel> locations);
        void slideFilterListToLocation(LocationModel location);
        void unLockScreen();
        void navigateBack();
        /**
         * isFiltered is false only for GeneralState, whose titleResId is 0.
         */
        void showTaxiFilterView(List<LocationModel> locations, boolean isFiltered, int titleResId);
        void showTaxiOverview(List<BaseItem> itemList, ViewStates states);
        void initMap(MapHolder map);
        void zoomToCurrentLocations();
        void showTutorialScreen();
    }

    private final TaxiView view;
    private final TaxiInteractor interactor;
    /**
     * Null until start runs; each event replaces it with what the current state returns, often the
     * same object.
     */
    private TaxiState state;

    TaxiPresenter(final TaxiView view, final TaxiInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    void start(View rootView) {
        state = new InitState(rootView, null, view, interactor);
    }

    /**
     * Only InitState reacts, moving to MapState; every other state ignores a further map.
     */
    void onMapReady(MapHolder map) {
        transition(new TaxiEvent().new MapReadyEvent(map));
    }

    void pause() {
        transition(new TaxiEvent().new PauseEvent());
    }

    /** Restarts the periodic reload that pause stopped. */
    void resume() {
        // Calls the interactor directly, so it runs whatever the current state is.
        interactor.start();
    }

    /**
     * List states return to OverviewState; any other state except BackState moves to BackState,
     * which navigates the view back.
     */
    void navigateBack() {
        transition(new TaxiEvent().new BackPressedEvent());
    }

    void reset() {
        transition(new TaxiEvent().new ResetEvent());
    }

    void focusLocation(LocationModel location) {
        transition(new TaxiEvent().new FocusLocationEvent(location));
    }

    void selectLocation(LocationModel location) {
        transition(new TaxiEvent().new SelectLocationEvent(location));
    }

    void zoomToLocation(LocationModel location) {
        transition(new TaxiEvent().new ZoomToLocationEvent(location));
    }

    void startLoading() {
        transition(new TaxiEvent().new LoadingEvent());
    }

    /**
     * Acted on only in OverviewState, which opens BusyState here; showBusy opens VeryBusyState and
     * showQuiet opens IdleState.
     */
    void showSomeDelay() {
        transition(new TaxiEvent().new ShowSomeDelayEvent());
    }

    void showBusy() {
        transition(new TaxiEvent().new ShowBusyEvent());
    }

    void showQuiet() {
        transition(new TaxiEvent().new ShowQuietEvent());
    }

    void showOverview(){
        transition(new TaxiEvent().new ShowOverviewEvent());
    }

    private void transition(TaxiEvent taxiEvent) {
        state = state.transition(taxiEvent);
    }

    @Override
    public void showTutorialScreen() {
        view.showTutorialScreen();
    }

    @Override
    public void onModelLoaded(TaxiViewModel taxiViewModel){
        transition(new TaxiEvent().new ModelLoadedEvent(taxiViewModel));
    }

    @Override
    public void onApiError(String error) {
        transition(new TaxiEvent().new ApiErrorEvent(error));
    }
}
