/*
 * Runs connected enrollment as three dependent calls. It registers the device to get a record id,
 * creates the account with that id to get a reference id, then sends the connected enrollment to
 * get a device id. Each step looks up its wrapped factory in the SDK's component registry at the
 * moment it runs, and the final result bundles all three ids. Nothing happens until the returned
 * Single is subscribed, and a failure in any step ends the chain with that error.
 */
package app.access;

import tortanix.DeviceIdResponse;
import tortanix.RecordIdResponse;
import tortanix.ReferenceIdResponse;

import app.access.models.ConnectedEnrollmentResult;

import app.factory.Factory;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.IOException;

final class EnrollmentFlow implements RequestExecutor<ConnectedEnrollmentParams, ConnectedEnrollmentResult> {
  
  @Override
  public Single<ConnectedEnrollmentResult> apply(ConnectedEnrollmentParams request) {
    // defer also turns an IOException, thrown while the register call is being built, into an
    // error signal of the Single.
    return Single
        .defer(() -> registerDeviceStep(request))
        .flatMap(recordId -> createCreateStep(request, recordId))
        .flatMap(enrollmentRequest -> executeConnectedEnrollment(enrollmentRequest));
  }

  private static SingleSource<RecordIdResponse> registerDeviceStep(
      ConnectedEnrollmentParams request) throws IOException {
    // Passes through the caller's connected flag; verified stays false.
    final EnrollmentRegisterRequest registerRequest = new EnrollmentRegisterRequest(request.isConnected());
    final Factory<EnrollmentRegisterRequest, RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>> requestFactory =
        AccessSdk.getComponentRegistry().getRegisterFactory();
    final RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse> executor =
        requestFactory.create(registerRequest);
    return executor.apply(registerRequest);
  }

  private static SingleSource<ConnectedEnrollmentRequest> createCreateStep(
          ConnectedEnrollmentParams request, RecordIdResponse recordId) throws IOException {

    final EnrollmentCreateRequest createRequest = new EnrollmentCreateRequest(recordId.getId(), request.isConnected());
    final Factory<EnrollmentCreateRequest, RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>> createFactory =
            AccessSdk.getComponentRegistry().getCreateFactory();
    final RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse> executor =
            createFactory.create(createRequest);
    // map keeps recordId and the caller's params in scope, so the next step receives one
    // ConnectedEnrollmentRequest holding both ids.
    return executor.apply(createRequest).map(referenceId -> createConnectedRequest(recordId, request, referenceId));
  }

  private static SingleSource<ConnectedEnrollmentResult> executeConnectedEnrollment(ConnectedEnrollmentRequest request)
          throws IOException {

    final RequestFactories.ConnectedEnrollmentFactory requestFactory =
        AccessSdk.getComponentRegistry().getConnectedEnrollmentFactory();
    final RequestExecutor<ConnectedEnrollmentRequest, DeviceIdResponse> executor =
        requestFactory.create(request);
    return executor.apply(request)
            .map(aResponse -> buildResult(request, aResponse));
  }

  private static ConnectedEnrollmentRequest createConnectedRequest(final RecordIdResponse recordId,
                                                                   final ConnectedEnrollmentParams request,
                                                                   final ReferenceIdResponse refId) {

    return new ConnectedEnrollmentRequest(recordId.getId(), refId.getId(), request);
  }

  private static ConnectedEnrollmentResult buildResult(final ConnectedEnrollmentRequest request,
                                                       final DeviceIdResponse response) {

    // The result takes the reference id first and the record id second, the reverse of
    // ConnectedEnrollmentRequest's constructor; swapping these arguments would mislabel the ids.
    return new ConnectedEnrollmentResult(request.referenceId,
                                         request.recordId,
                                         response.getId());
  }
}
