package app.access;

import validation.Checks;

import api.Location2;

import io.reactivex.Observable;

final class DeviceSearchAction {
    private final DeviceStatusSource searchService = Checks.checkNotNull(AccessSdk.getServices().get(DeviceStatusSource.class), "Device search service must not be null");

    public Observable<Location2> search(DeviceTypesRequest request) {
        // Cast to int for the scan duration; see DeviceSearchService for zero or negative values.
        return this.searchService.observe((int) request.getTimestamp());
    }
}
