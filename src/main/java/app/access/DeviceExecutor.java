package app.access;

import app.access.models.AuthenticationResponse;

import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.exceptions.AlException;

import io.reactivex.Single;

/**
 * Credential requests: the SDK keeps no credential factory (RequestFactories.setCredentialFactory
 * drops it), so a request that reaches this executor fails.
 */
final class DeviceExecutor implements RequestExecutor<CredentialRequest, AuthenticationResponse> {
  private final DeviceCodec codec;

  DeviceExecutor(DeviceCodec codec) {
    this.codec = codec;
  }

  @Override
  public Single<AuthenticationResponse> apply(CredentialRequest request) {
    return Single.error(new AlException(AlErrorCode.SDK_NULL_VALUE_ERROR, "No credential service"));
  }
}
