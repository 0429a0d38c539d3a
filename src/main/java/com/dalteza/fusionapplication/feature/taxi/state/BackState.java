/*
 * Terminal state: the constructor tells the view to navigate back, leaving the screen locked, and
 * transition returns itself for every event, skipping even the base handling of pause, loading and
 * errors.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import android.annotation.SuppressLint;

import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

class BackState extends TaxiState {

    BackState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
        view.navigateBack();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public TaxiState transition(TaxiEvent event) throws IllegalStateActionException {
        return this;
    }
}
