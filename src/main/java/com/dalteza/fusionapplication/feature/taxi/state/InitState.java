/*
 * First state, created by the presenter's start with a null model: it shows loading and
 * initialises the view from the root view, then waits only for the map.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import android.view.View;

import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

public class InitState extends TaxiState{

    public InitState(View itemView, TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
        view.showLoading();
        view.initView(itemView);
    }

    @Override
    public TaxiState transition(TaxiEvent event) {
        // A ready map moves on to MapState, passing along the still-null model; every other event
        // gets the TaxiState fallback.
        if (event instanceof TaxiEvent.MapReadyEvent){
            return new MapState(((TaxiEvent.MapReadyEvent)event).map, model, view, interactor);
        }

        return super.transition(event);
    }
}
