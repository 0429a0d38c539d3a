/*
 * Second state: it hands the ready map to the view, asks the interactor for data and starts it,
 * then waits for the first model.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;
import com.dalteza.fusionapplication.feature.taxi.TaxiInteractor;
import com.dalteza.fusionapplication.feature.taxi.TaxiPresenter.TaxiView;

import maps.MapHolder;

public class MapState extends TaxiState {

    MapState(MapHolder map, TaxiViewModel model, TaxiView view, TaxiInteractor interactor) {
        super(model, view, interactor);
        view.initMap(map);
        interactor.loadData();
        interactor.start();
    }

    @Override
    public TaxiState transition(TaxiEvent event) {
        if (event instanceof TaxiEvent.ModelLoadedEvent) {
            // The first loaded model, not the null one held here, becomes OverviewState's model.
            return new OverviewState(((TaxiEvent.ModelLoadedEvent) event).model, view, interactor);
        }
        return super.transition(event);
    }
}
