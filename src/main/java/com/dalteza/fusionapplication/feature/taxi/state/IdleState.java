/*
 * List state for model.quietLocations under the taxi_idle_text title. OverviewState enters it on
 * ShowQuietEvent, preselecting the first quiet location, or when a focused location has status
 * IDLE; event handling is inherited from LocationListState.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

import java.util.List;

class IdleState extends LocationListState {

    IdleState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
    }

    @Override
    List<LocationModel> getLocations() {
        return model.quietLocations;
    }

    @Override
    int getTitleRes() {
        return R.string.taxi_idle_text;
    }

}
