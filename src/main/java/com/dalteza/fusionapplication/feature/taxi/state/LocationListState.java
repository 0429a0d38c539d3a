/*
 * Shared base for the filtered-list states: the constructor replaces the overview panel with a
 * filter list and markers built from the subclass's getLocations and getTitleRes, moves list and
 * map to any kept selection, then unlocks. Selection, focus and zoom are handled in place; reset,
 * back and reloads leave for another state.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

import java.util.List;

public abstract class LocationListState extends TaxiState {

    LocationListState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
        view.hideTaxiOverview();
        // getLocations and getTitleRes run before the subclass constructor body; this works
        // because they only read model, which TaxiState has already set.
        view.showTaxiFilterView(getLocations(), !(this instanceof GeneralState), getTitleRes());
        view.showMapMarkers(getLocations());
        if (model.selectedLocation != null) {
            view.slideFilterListToLocation(model.selectedLocation);
            view.setMapToLocation(model.selectedLocation, false);
        }
        view.unLockScreen();
    }

    abstract List<LocationModel> getLocations();

    abstract int getTitleRes();

    @Override
    public TaxiState transition(TaxiEvent event) {
        if (event instanceof TaxiEvent.SelectLocationEvent) {
            // Stores the selection and scrolls the list, leaving the map in place.
            model.selectedLocation = ((TaxiEvent.SelectLocationEvent) event).location;
            view.slideFilterListToLocation(model.selectedLocation);
            return this;
        } else if (event instanceof TaxiEvent.FocusLocationEvent) {
            // Moves map and list without storing the selection, so a later reload keeps the older
            // one.
            view.setMapToLocation(((TaxiEvent.FocusLocationEvent) event).location, true);
            view.slideFilterListToLocation(((TaxiEvent.FocusLocationEvent) event).location);
            return this;
        } else if (event instanceof TaxiEvent.ZoomToLocationEvent) {
            // Zooms to the current locations first, then centres on the event's location.
            view.zoomToCurrentLocations();
            view.setMapToLocation(((TaxiEvent.ZoomToLocationEvent) event).location, false);
            return this;
        } else if (event instanceof TaxiEvent.ResetEvent) {
            return new OverviewState(model, view, interactor);
        } else if (event instanceof TaxiEvent.ShowOverviewEvent) {
            return this;
        } else if (event instanceof TaxiEvent.ModelLoadedEvent) {
            TaxiViewModel loadedModel = ((TaxiEvent.ModelLoadedEvent) event).model;
            // Keep the current selection in the reloaded model
            loadedModel.selectLocation(model.selectedLocation);
            // Any reload lands in GeneralState, whatever filter was showing.
            return new GeneralState(loadedModel, view, interactor);
        } else if (event instanceof TaxiEvent.BackPressedEvent) {
            return new OverviewState(model, view, interactor);
        }
        return super.transition(event);
    }
}
