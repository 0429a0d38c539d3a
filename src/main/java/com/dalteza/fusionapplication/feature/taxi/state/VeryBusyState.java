/*
 * List state for model.busyLocations under the taxi_very_busy_text title. OverviewState enters it
 * on ShowBusyEvent with the first busy location preselected, or when a focused location has status
 * VERY_BUSY.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

import java.util.List;

class VeryBusyState extends LocationListState {

    VeryBusyState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
    }

    @Override
    List<LocationModel> getLocations() {
        return model.busyLocations;
    }

    @Override
    int getTitleRes() {
        return R.string.taxi_very_busy_text;
    }
}
