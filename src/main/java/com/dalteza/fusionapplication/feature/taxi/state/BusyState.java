/*
 * List state whose filter view and markers show model.someDelayLocations under the taxi_busy_text
 * title. OverviewState enters it on ShowSomeDelayEvent or when a focused location has status BUSY;
 * all event handling comes from LocationListState.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

import java.util.List;

class BusyState extends LocationListState {

    BusyState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
    }

    @Override
    List<LocationModel> getLocations() {
        return model.someDelayLocations;
    }

    @Override
    int getTitleRes() {
        return R.string.taxi_busy_text;
    }
}
