/*
 * Forwards device search requests to the registered device status source, passing the request's
 * timestamp cast to int as the scan duration.
 */
package app.access;

import app.util.Preconditions;

import app.access.models.DeviceStatus;

import io.reactivex.Observable;

final class DeviceSearchAction {
    private final DeviceStatusSource searchService = Preconditions.checkNotNull(AccessSdk.getServices().get(DeviceStatusSource.class), "Device search service must not be null");

    public Observable<DeviceStatus> search(DeviceTypesRequest request) {
        return this.searchService.observe((int) request.getTimestamp());
    }
}
