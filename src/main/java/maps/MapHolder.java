package maps;

/**
 * The map the taxi screen draws its ranks on, handed to the view once it is ready
 * (TaxiPresenter.onMapReady -> MapReadyEvent -> MapState -> TaxiView.initMap). No member of it
 * is called by the screen's code.
 */
public final class MapHolder {
}
