package com.mellarel.security.mobileaccess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

/**
 * FIDO services
 */
interface FidoService {

    /**
     * Emitted by credentialAvailabilityChanged. It mirrors the true/false result of
     * hasCredentials.
     */
    enum CredentialAvailability {
        AVAILABLE,
        UNAVAILABLE,
    }

    /**
     * Whether any credentials are available.
     */
     boolean hasCredentials();

    /**
     * Emits when the availability of credentials changes.
     *
     * @return Observable
     */
    Observable<CredentialAvailability> credentialAvailabilityChanged();


    /**
     * Find a credential to use for registration or authentication with a particular
     * FIDO facility ID.
     *
     * @return Credential to use.
     */
    byte[] findCredentialToUse(int facilityId);

    /**
     * Lists the stored credentials for the given app ID bytes.
     */
    List<FidoCredential> getCredentials(byte[] appId);

    /**
     * Perform a FIDO registration.
     */
    Observable<FidoRegistrationResponse> register(byte[] challenge, String appId, List<FidoRegistrationRequest> requests, SecondFactorAuthenticationType second);

    /**
     * Perform authentication for a reader.
     */
    Observable<String> authenticateForReader(String apUid, int facilityId, Reader optionalReader);

    /**
     * Perform FIDO authentication.
     *
     * @param requests Array of FIDO assertion requests.
     * @param facilityId Facility using the credential.
     * @param bleUid UID of the access point involved in the transaction.
     */
    Observable<JSONObject> authenticate(JSONArray requests, int facilityId, String bleUid);

    /**
     * Perform a deregistration.
     * @param keyId Unique identifier for key to be deregistered.
     */
    Observable<Void> deregister(byte[] keyId);

    /**
     * Perform a deregistration.
     * @param facilityId Facility whose credential is to be deregistered.
     */
    Observable<Void> deregister(int facilityId);
}
