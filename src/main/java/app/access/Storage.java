/*
 * Talks to the access-rights API of the client that the registered codec service exposes. Each
 * call maps the HTTP reply through ZeroService.body, so an unsuccessful reply or an empty body
 * fails the returned Single with an HttpException. A successful body is then converted into the
 * SDK's model types.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import app.access.models.AccessRequest;
import app.access.models.AccessRight;
import app.access.models.Payload;
import app.access.models.PullPayloadsResponse;
import app.access.models.RegisterResult;

import com.allegion.accesssdk.enums.AlPayloadType;
import com.allegion.tortanix.models.AccessPayloadsRequestData;
import com.allegion.tortanix.models.AccessPayloadsResponseData;

import io.reactivex.Single;

import tortanix.AccessPayloadsResponse;
import tortanix.PayloadDescriptor;

/**
 * Access rights over the SDK's API: lists the account's rights and pulls an access right's
 * payloads.
 */
final class Storage implements RightsService {

  @Override
  public Single<RegisterResult> fetchRights(RightsPullRequest request) {
    return apis().accessRights.getAccessRights(request.referenceId)
        .map(response -> toRights(ZeroService.body(response)));
  }

  @Override
  public Single<PullPayloadsResponse> fetchStatus(RightsStatusRequest request) {
    AccessRequest access = request.getRequest();
    // Exactly one payload type is requested, and it is sent by its enum name.
    AccessPayloadsRequestData[] wanted = {
        new AccessPayloadsRequestData(access.getPayloadRequest().getPayloadType().name())};
    return apis().accessRights
        .postAccessPayloads(request.referenceId, access.getAccessRightId(),
            new tortanix.AccessRequest(access.getAccessToken(), wanted))
        .map(response -> toPayloads(ZeroService.body(response)));
  }

  private static RegisterResult toRights(PayloadDescriptor[] descriptors) {
    AccessRight[] rights = new AccessRight[descriptors.length];
    for (int i = 0; i < descriptors.length; i++) {
      // A right with no payload types listed yields an empty type array rather than null, so a
      // descriptor with null types becomes an AccessRight with an empty array.
      String[] types = descriptors[i].getPayloadTypes() == null ? new String[0] : descriptors[i].getPayloadTypes();
      AlPayloadType[] payloadTypes = new AlPayloadType[types.length];
      for (int j = 0; j < types.length; j++) {
        // valueOf throws IllegalArgumentException for a name with no matching constant, which
        // fails the whole response.
        payloadTypes[j] = AlPayloadType.valueOf(types[j]);
      }
      rights[i] = new AccessRight(descriptors[i].getId(), payloadTypes);
    }
    return new RegisterResult(rights);
  }

  private static PullPayloadsResponse toPayloads(AccessPayloadsResponse response) {
    // A reply without payloads yields an empty PullPayloadsResponse.
    AccessPayloadsResponseData[] data = response.getPayloads() == null ? new AccessPayloadsResponseData[0] : response.getPayloads();
    Payload[] payloads = new Payload[data.length];
    for (int i = 0; i < data.length; i++) {
      payloads[i] = new Payload(AlPayloadType.valueOf(data[i].getPayloadType()), data[i].getPayload());
    }
    return new PullPayloadsResponse(payloads);
  }

  private static Client.Apis apis() {
    // The codec service must be registered under CodecService and be a DeviceCodec, or the cast
    // fails.
    return checkNotNull((DeviceCodec) AccessSdk.getServices().get(CodecService.class),
        "Codec service must not be null").apis();
  }
}
