/*
 * Contract for a periodic DeviceStatus stream that can be closed.
 */
package app.access;

import app.access.models.DeviceStatus;

import io.reactivex.Observable;

interface DeviceStatusSource {
    Observable<DeviceStatus> observe(int period);

    void close();
}
