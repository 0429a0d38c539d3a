/*
 * Base of every taxi state: it holds the model, view and interactor passed from state to state,
 * and locks the screen on construction, leaving each subclass to unlock when ready. Its transition
 * is the fallback for events a subclass does not take: back, loading, API errors and pause; any
 * other event leaves the state unchanged.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

public abstract class TaxiState {

    final TaxiViewModel model;
    final TaxiView view;
    final TaxiInteractor interactor;

    TaxiState(TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        this.model = model;
        this.view = view;
        this.interactor = interactor;

        view.lockScreen();
    }

    public TaxiState transition(TaxiEvent event) throws IllegalStateActionException {
        if (event instanceof TaxiEvent.BackPressedEvent) {
            return new BackState(model, view, interactor);
        } else if (event instanceof TaxiEvent.LoadingEvent) {
            view.showLoading();
            interactor.loadData();
            return this;
        } else if (event instanceof TaxiEvent.ApiErrorEvent) {
            // Errors release the lock and loading indicator but keep the current state.
            view.handleApiError(((TaxiEvent.ApiErrorEvent) event).error);
            view.hideLoading();
            view.unLockScreen();
            return this;
        } else if (event instanceof TaxiEvent.PauseEvent) {
            interactor.pause();
            return this;
        }
        return this;
    }
}
