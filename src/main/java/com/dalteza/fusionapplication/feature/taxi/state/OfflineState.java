/*
 * List state for model.outOfServiceLocations under the taxi_offline_text title. OverviewState has
 * no show event leading here, so it is reached only by focusing a location whose status is
 * OFFLINE.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

import java.util.List;

class OfflineState extends LocationListState {

    OfflineState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
    }

    @Override
    List<LocationModel> getLocations() {
        return model.outOfServiceLocations;
    }

    @Override
    int getTitleRes() {
        return R.string.taxi_offline_text;
    }
}
