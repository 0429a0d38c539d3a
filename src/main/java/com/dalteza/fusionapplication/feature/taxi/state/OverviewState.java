/*
 * Hub state: it shows every general location as markers with no filter list and no selection, then
 * unlocks. Selection and the show events each open a list state, a focused location opens one
 * chosen by its status, a reload rebuilds this state on the new model, and ShowOverviewEvent opens
 * the overview panel in place.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.List;

public class OverviewState extends TaxiState {

    OverviewState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
        // Every return from a list, and every reload, therefore starts without a selection.
        model.selectedLocation = null;
        view.showMapMarkers(model.generalLocations);
        view.hideTaxiFilterView();
        view.hideLoading();
        view.unLockScreen();
    }

    /**
     * Null when StringUtils.hasItems reports nothing, so the list state opens without scrolling to
     * a location.
     */
    private LocationModel firstLocation(List<LocationModel> locations) {
        return StringUtils.hasItems(locations) ? locations.get(0) : null;
    }

    @Override
    public TaxiState transition(TaxiEvent event) {
        if (event instanceof TaxiEvent.SelectLocationEvent) {
            model.selectedLocation = ((TaxiEvent.SelectLocationEvent) event).location;
            return new GeneralState(model, view, interactor);
        } else if (event instanceof TaxiEvent.ShowQuietEvent) {
            // Each show event preselects the first entry of the list that the chosen state
            // displays; showSomeDelay opens BusyState on someDelayLocations, and showBusy opens
            // VeryBusyState on busyLocations.
            model.selectedLocation = firstLocation(model.quietLocations);
            return new IdleState(model, view, interactor);
        } else if (event instanceof TaxiEvent.ShowSomeDelayEvent) {
            model.selectedLocation = firstLocation(model.someDelayLocations);
            return new BusyState(model, view, interactor);
        } else if (event instanceof TaxiEvent.ShowBusyEvent) {
            model.selectedLocation = firstLocation(model.busyLocations);
            return new VeryBusyState(model, view, interactor);
        } else if (event instanceof TaxiEvent.FocusLocationEvent) {
            LocationModel location = ((TaxiEvent.FocusLocationEvent) event).location;
            return selectLocationState(location, event);
        }else if (event instanceof TaxiEvent.ModelLoadedEvent) {
            TaxiViewModel taxiViewModel = ((TaxiEvent.ModelLoadedEvent) event).model;
            return new OverviewState(taxiViewModel, view, interactor);
        } else if (event instanceof TaxiEvent.ShowOverviewEvent) {
            view.showTaxiOverview(model.overViewList, model.states);
            return this;
        } else if (event instanceof TaxiEvent.ZoomToLocationEvent) {
            return this;
        } else if (event instanceof TaxiEvent.PauseEvent) {
            interactor.pause();
            return this;
        }
        return super.transition(event);
    }

    private TaxiState selectLocationState(LocationModel location, TaxiEvent event) {
        model.selectedLocation = location;
        // IDLE, BUSY, VERY_BUSY and OFFLINE pick their list states; any other status clears the
        // selection again, and the base transition, having no focus rule, returns this
        // OverviewState.
        switch (location.status) {
            case IDLE:
                return new IdleState(model, view, interactor);
            case BUSY:
                return new BusyState(model, view, interactor);
            case VERY_BUSY:
                return new VeryBusyState(model, view, interactor);
            case OFFLINE:
                return new OfflineState(model, view, interactor);
            default:
                model.selectedLocation = null;
                return super.transition(event);
        }
    }
}
