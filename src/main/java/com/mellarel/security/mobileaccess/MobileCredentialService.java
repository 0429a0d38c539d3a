package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.Collection;

import org.json.JSONObject;

import rx.Observable;

/**
 * Represents the public API of an object that is responsible for managing the mobile credentials.
 */
interface MobileCredentialService {

    /**
     * @return An observable that emits the list of revoked shared credentials.
     */
    Observable<Collection<RevokedSharedCredential>> sharedCredentialsRevoked();

    /**
     * Registers a credential.
     * @param response the invitation response used for registration.
     * @param authenticationType The type of second factor authentication required to register the credential.
     * @return an observable that emits a result set in JSON format.
     */
    public Observable<JSONObject> registerCredential(final InvitationResponse response, SecondFactorAuthenticationType authenticationType);

    /**
     * Gets a mobile credential based on its {@link MobileCredential#getId()}.
     * @param id the id of the credential.
     * @return The credential.
     */
    public MobileCredential getMobileCredential(final byte[] id);

    /**
     * Returns a collection of mobile credentials, based on the provided filter.
     *
     * @param mobileCredentialFilter filter for the credentials.
     * @return The matching credentials.
     */
    public Collection<MobileCredential> getMobileCredentials(final MobileCredentialFilter mobileCredentialFilter);

    /**
     * Deletes a mobile credential given its unique id.
     *
     * @param mobileCredentialId the mobile credential ID.
     * @return an observable that signals success or error.
     */
    Observable<Void> deleteMobileCredential(byte[] mobileCredentialId);

    /**
     * Deletes the given mobile credential. This is the counterpart of the byte-array overload for
     * callers that already hold the credential object. Returns an observable that signals success
     * or error.
     */
    public Observable<Void> deleteMobileCredential(MobileCredential credential);

    /**
     * Updates the API session uri of the credential with the specified credential id.
     *
     * @param credentialId the id of the mobile credential
     * @param sessionUri the API session URI
     * @return an observable that signals success or error.
     */
    Observable<Void> setSessionUriById(final byte[] credentialId, final URI sessionUri);

    /**
     * Indicates whether the user has at least one registered credential for the given facility code.
     *
     * @return true if a credential is registered, false otherwise.
     */
    public boolean isCredentialRegisteredForFacilityId(int facilityCode);

    /**
     * Returns the registered facility ID values associated to the stored credentials.
     *
     * @return the registered facility codes.
     */
    int[] getRegisteredFacilityIds();

    /**
     * @return an observable that emits the registered facility ID values when they change.
     */
    Observable<int[]> registeredFacilityIdsChanged();
}
