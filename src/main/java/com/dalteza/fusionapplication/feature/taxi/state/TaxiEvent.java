/*
 * Event types fed to the TaxiState machine; states tell them apart with instanceof and read their
 * final payload fields. Each event is a non-static inner class that also extends TaxiEvent, so
 * creating one needs an enclosing instance, hence callers write new TaxiEvent().new X(...); that
 * outer instance is never read.
 */
package com.dalteza.fusionapplication.feature.taxi.state;

import com.dalteza.fusionapplication.feature.taxi.model.LocationModel;
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel;

import maps.MapHolder;

public class TaxiEvent {

    /**
     * Only TaxiState's fallback handles this, showing loading and reloading data.
     */
    public final class LoadingEvent extends TaxiEvent {}

    public final class ZoomToLocationEvent extends TaxiEvent {
        public final LocationModel location;

        public ZoomToLocationEvent(LocationModel location) {
            this.location = location;
        }
    }

    public final class FocusLocationEvent extends TaxiEvent {
        public final LocationModel location;

        public FocusLocationEvent(LocationModel location) {
            this.location = location;
        }
    }

    public final class SelectLocationEvent extends TaxiEvent {
        public final LocationModel location;

        public SelectLocationEvent(LocationModel location) {
            this.location = location;
        }
    }

    public final class MapReadyEvent extends TaxiEvent {
        /**
         * Package-private; InitState reads it to build MapState.
         */
        final MapHolder map;

        public MapReadyEvent(MapHolder map) {
            this.map = map;
        }
    }

    public final class ShowOverviewEvent extends TaxiEvent {}

    public final class ShowSomeDelayEvent extends TaxiEvent {}

    public final class ShowBusyEvent extends TaxiEvent {}

    public final class ShowQuietEvent extends TaxiEvent {}

    public final class ModelLoadedEvent extends TaxiEvent{
        public final TaxiViewModel model;

        public ModelLoadedEvent(TaxiViewModel taxiViewModel) {
            this.model = taxiViewModel;
        }

    }

    public final class BackPressedEvent extends TaxiEvent {}

    public final class ApiErrorEvent extends TaxiEvent{
        public final String error;

        public ApiErrorEvent(String error) {
            this.error = error;
        }
    }

    public final class ResetEvent extends TaxiEvent {}

    public final class PauseEvent extends TaxiEvent {}
}
