/*
 * List state showing all of model.generalLocations, the unfiltered case. OverviewState enters it
 * when a location is selected, and every list state moves here after a reload.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

import java.util.List;

class GeneralState extends LocationListState {

    GeneralState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
        // Runs after the LocationListState constructor, so loading is hidden only once the list
        // and markers are shown.
        view.hideLoading();
    }

    @Override
    List<LocationModel> getLocations() {
        return model.generalLocations;
    }

    @Override
    int getTitleRes() {
        return 0;
    }
}
