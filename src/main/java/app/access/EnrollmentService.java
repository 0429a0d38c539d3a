/*
 * Service contract for the three enrollment calls, each returning a Single with the id it
 * produces: create gives a reference id, register gives a record id and connected enrollment gives
 * a device id.
 */
package app.access;

import tortanix.DeviceIdResponse;
import tortanix.RecordIdResponse;
import tortanix.ReferenceIdResponse;

import io.reactivex.Single;

import java.io.IOException;
import java.util.UUID;

interface EnrollmentService {
    Single<ReferenceIdResponse> createDevice(
            EnrollmentCreateRequest request) throws IOException;
    Single<RecordIdResponse> registerDevice(
            EnrollmentRegisterRequest request) throws IOException;
    Single<DeviceIdResponse> enrollConnected(UUID deviceId,
            ConnectedEnrollmentParams enrollmentRequest) throws IOException;
}
