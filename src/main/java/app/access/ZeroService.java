package app.access;

import static app.util.Preconditions.checkNotNull;

import android.util.Base64;

import tortanix.DeviceIdResponse;
import tortanix.DevicePublicKeyRequest;
import tortanix.IdTokenRequest;
import tortanix.RecordIdResponse;
import tortanix.ReferenceIdResponse;

import io.reactivex.Single;

import java.util.UUID;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Enrolment over the SDK's API: registers the device's public key, creates its account and
 * connects the account to an integration.
 */
final class ZeroService implements EnrollmentService {

  @Override
  public Single<RecordIdResponse> registerDevice(EnrollmentRegisterRequest request) {
    String publicKey = Base64.encodeToString(
        ((Session) AccessSdk.getCore()).getDevicePublicKeyBytes(), Base64.NO_WRAP);
    return apis().mobileDevices.registerMobileDevice(new DevicePublicKeyRequest(publicKey))
        .map(ZeroService::body);
  }

  @Override
  public Single<ReferenceIdResponse> createDevice(EnrollmentCreateRequest request) {
    return apis().mobileDevices.getLinkedAccounts().map(ZeroService::body);
  }

  @Override
  public Single<DeviceIdResponse> enrollConnected(UUID accountId, ConnectedEnrollmentParams request) {
    return apis().mobileDevices
        .connectAccount(accountId, request.getIntegrationId(), new IdTokenRequest(request.getIdToken()))
        .map(ZeroService::body);
  }

  private static Client.Apis apis() {
    return checkNotNull((DeviceCodec) AccessSdk.getServices().get(CodecService.class),
        "Codec service must not be null").apis();
  }

  /** The body of a successful reply; any other reply fails the call with its status. */
  static <T> T body(Response<T> response) {
    if (!response.isSuccessful() || response.body() == null) {
      throw new HttpException(response);
    }
    return response.body();
  }
}
