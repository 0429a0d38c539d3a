/*
 * Manages mobile credentials kept in the local database, together with their FIDO registrations
 * and the credentials shared with them. Reads open a database per call and wrap each row in a
 * DefaultMobileCredential with its FIDO and shared credentials. Registration and deletion chain
 * FIDO calls with database changes. Each of these changes drops a cached array of registered
 * facility ids and publishes the fresh array on a subject. As a child update delegate, save()
 * applies shared credential updates and records the successful deletions, and onAfterSave() then
 * announces the new ids and those revocations, so save must run first.
 */
package com.mellarel.security.mobileaccess;

import android.util.Base64;

import rx.subjects.PublishSubject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.slf4j.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

class DefaultMobileCredentialService implements MobileCredentialService, ChildUpdateServiceDelegate {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultMobileCredentialService.class);

    /**
     * Receives every failure that onError does not treat as a missing mobile credential, always
     * typed as SharedCredentialUpdateError.
     */
    private final PublishSubject<SharedCredentialUpdateError> mErrorSubject;
    private final DatabaseOpener mDatabaseOpener;
    private final PublishSubject<int[]> mRegisteredFacilityIdsSubject;
    /**
     * Null means stale. getRegisteredFacilityIds fills it lazily, and both places that write it
     * hold the object lock.
     */
    private int[] mRegisteredFacilityIdCache = null;
    private final FidoService mFidoService;
    /**
     * Filled by save() with the deletions that succeeded and read by onAfterSave(). save clears it
     * first, so it only reflects the most recent save.
     */
    private final List<RevokedSharedCredential> mRevokedSharedCredentials = new ArrayList<>();
    private final PublishSubject<Collection<RevokedSharedCredential>> mRevokedSharedFacilityIdsSubject;

    DefaultMobileCredentialService(FidoService fidoService, DatabaseOpener databaseOpener) {
        mRegisteredFacilityIdsSubject = PublishSubject.create();
        mRevokedSharedFacilityIdsSubject = PublishSubject.create();
        mErrorSubject = PublishSubject.create();
        mFidoService = fidoService;
        mDatabaseOpener = databaseOpener;
    }

    private List<SharedCredential> getSharedCredentials(byte[] id) {
        // Opens its own database handle, separate from any handle the caller already holds, and
        // closes it before returning a new list copied from the rows.
        try (Database database = mDatabaseOpener.openDatabase()) {
            List<Database.SharedCredential> credentials = database.getSharedCredentials(id);
            List<SharedCredential> sharedCredentialsToReturn = new ArrayList<>();
            for (Database.SharedCredential credential : credentials) {
                SharedCredential sharedCredentialToBeAdded = new SharedCredential(credential.name, credential.facilityId);
                sharedCredentialsToReturn.add(sharedCredentialToBeAdded);
            }
            return sharedCredentialsToReturn;
        }
    }

    /**
     * Takes the same lock as getRegisteredFacilityIds, so clearing the cache cannot interleave
     * with a check-and-fill.
     */
    private void invalidateFacilityIdCache() {
        synchronized (this) {
            mRegisteredFacilityIdCache = null;
        }
    }

    /**
     * Keeps the row order and makes one FIDO lookup and one extra database open per row, so the
     * cost grows with the number of rows.
     */
    private ArrayList<MobileCredential> mapMobileCredentials(List<Database.MobileCredential> mobileCredentials) {
        ArrayList<MobileCredential> defaultMobileCredentials = new ArrayList<>(mobileCredentials.size());
        for (int i = 0; i < mobileCredentials.size(); i++) {
            Database.MobileCredential mobileCredential = mobileCredentials.get(i);
            List<FidoCredential> fidoCredentials = mFidoService.getCredentials(mobileCredential.credentialId);
            List<SharedCredential> sharedCredentials = getSharedCredentials(mobileCredential.credentialId);
            defaultMobileCredentials.add(
                    new DefaultMobileCredential(mobileCredential, fidoCredentials, sharedCredentials));
        }
        return defaultMobileCredentials;
    }

    @Override
    public Observable<Void> deleteMobileCredential(MobileCredential credential) {
        // The credential's id is Base64 text, so it is decoded back to raw bytes before the
        // byte-array overload runs its FIDO and database deletion.
        return deleteMobileCredential(Base64.decode(credential.getId(), Base64.NO_WRAP));
    }

    @Override
    public MobileCredential getMobileCredential(byte[] base64EncodedCredentialId) {
        try (Database database = mDatabaseOpener.openDatabase()) {
            // The byte array goes to the database unchanged; an unknown id gives null rather than
            // an exception.
            Database.MobileCredential mobileCredential = database.getMobileCredential(base64EncodedCredentialId);
            if (mobileCredential != null) {
                List<FidoCredential> fidoCredentials = mFidoService.getCredentials(mobileCredential.credentialId);
                List<SharedCredential> sharedCredentials = getSharedCredentials(mobileCredential.credentialId);
                return new DefaultMobileCredential(mobileCredential, fidoCredentials, sharedCredentials);
            } else {
                return null;
            }
        }
    }

    @Override
    public Collection<MobileCredential> getMobileCredentials(MobileCredentialFilter filter) {
        try (Database database = mDatabaseOpener.openDatabase()) {
            List<Database.MobileCredential> mobileCredentials = database.getMobileCredentials(filter);
            return mapMobileCredentials(mobileCredentials);
        }
    }

    @Override
    public int[] getRegisteredFacilityIds() {
        int[] result;
        // Holding the lock across the check and the fill means a second caller arriving during a
        // miss waits and then finds the filled cache; a cache hit needs no database access.
        synchronized (this) {
            result = mRegisteredFacilityIdCache;
            if (result == null) {
                try (Database database = mDatabaseOpener.openDatabase()) {
                    result = database.getRegisteredFacilityIds();
                }
                mRegisteredFacilityIdCache = result;
            }
        }
        return result;

    }

    @Override
    public ChildServiceType getServiceType() {
        return ChildServiceType.SHARED_CREDENTIALS;
    }

    @Override
    public boolean isCredentialRegisteredForFacilityId(int facilityId) {
        // Scans the possibly cached array. With ids {3, 7}, asking for 7 gives true and asking for
        // 5 gives false; an empty array always gives false.
        for (int candidateId: getRegisteredFacilityIds()) {
            if (candidateId == facilityId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAfterSave(MobileCredential credential, Object o) {
        // Treats the argument as the list save() returned. An empty list stops here without
        // publishing anything.
        @SuppressWarnings("unchecked") List<SharedCredentialUpdate> itemUpdates = (List<SharedCredentialUpdate>) o;
        if (itemUpdates.isEmpty()) {
            //  A save() did not happen (there were no updates). No need to notify user of an update.
            return;
        }

        // The save may have added or removed shared facility ids, so the cache is dropped before
        // the fresh array is read and published.
        invalidateFacilityIdCache();
        final int[] facilityIds = getRegisteredFacilityIds();
        mRegisteredFacilityIdsSubject.onNext(facilityIds);
        if (!mRevokedSharedCredentials.isEmpty()) {
            // A copy is published so that the next save(), which clears the list, cannot change
            // what subscribers already received.
            mRevokedSharedFacilityIdsSubject.onNext(
                    new ArrayList<RevokedSharedCredential>(mRevokedSharedCredentials));
        }
    }

    @Override
    public void onError(MobileCredential credential, Throwable throwable) {
        // A missing mobile credential makes its shared rows obsolete, so they are deleted. If that
        // deletion fails, the method logs and returns without republishing ids.
        if (throwable instanceof CloudNetworkConnectionError.MobileCredentialNotFound) {
            try (Database database = mDatabaseOpener.openDatabase()) {
                database.deleteSharedCredentials(Util.decodeBase64(credential.getId()));
            } catch (Exception e) {
                LOG.warn("deleteSharedCredentials failed for {}", credential);
                return;
            }
            LOG.info("Shared credentials deleted from credential {}", credential);

            invalidateFacilityIdCache();
            final int[] facilityIds = getRegisteredFacilityIds();
            mRegisteredFacilityIdsSubject.onNext(facilityIds);
        } else {
            // Any other failure reaches subscribers as a SharedCredentialUpdateError. A throwable
            // of another type is wrapped in Unexpected, so the subject carries one type.
            SharedCredentialUpdateError error = throwable instanceof SharedCredentialUpdateError
                    ? (SharedCredentialUpdateError) throwable
                    : new SharedCredentialUpdateError.Unexpected(throwable);
            mErrorSubject.onNext(error);
        }
    }

    @Override
    public Observable<JSONObject> registerCredential(
            final InvitationResponse invitationResponse,
            final SecondFactorAuthenticationType secondFactorAuthenticationType
    ) {

        // The id arrives as Base64 text and is decoded once. The raw bytes serve as the database
        // key and for both FIDO registration and cleanup.
        final byte[] credentialId = Util.decodeBase64(invitationResponse.getId());
        final String facilityName = invitationResponse.getFacilityName();
        final int facilityId = invitationResponse.getFacilityId();
        final List<FidoRegistrationRequest> registrationRequests = invitationResponse.getRegistrationRequests();

        // The chain first removes any FIDO registration for the facility. It then writes a new
        // database row with the current date, no session URI and not revoked, runs FIDO
        // registration, and gathers every response into one JSON object.
        return mFidoService
                .deregister(facilityId)
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Add credential to mobile database after removing any credential for the same facility.
                        try (Database database = mDatabaseOpener.openDatabase()) {
                            // Removes any earlier row for this facility before adding the new one,
                            // so registering twice for the same facility replaces the row instead
                            // of adding a second one.
                            database.deleteMobileCredential(facilityId);
                            database.addMobileCredential(
                                    new Database.MobileCredential(
                                            credentialId, facilityId, facilityName, new Date(), null, false)
                            );
                        }
                        invalidateFacilityIdCache();
                    }
                })
                .flatMap(new Func1<Void, Observable<FidoRegistrationResponse>>() {
                    @Override
                    public Observable<FidoRegistrationResponse> call(Void aVoid) {
                        return mFidoService.register(
                                credentialId, facilityName, registrationRequests, secondFactorAuthenticationType
                        );
                    }
                })
                .toList()
                .map(new Func1<List<FidoRegistrationResponse>, JSONObject>() {
                    @Override
                    public JSONObject call(List<FidoRegistrationResponse> fidoRegistrationResponses) {
                        try {
                            // toList makes this run once with all responses. Two FIDO
                            // registrations give one object whose "credentials" array holds two
                            // entries. A JSON failure is rethrown unchecked and reaches doOnError.
                            JSONArray credentials = new JSONArray();
                            for (FidoRegistrationResponse fidoRegistrationResponse : fidoRegistrationResponses) {
                                credentials.put(fidoRegistrationResponse.toJson());
                            }
                            return new JSONObject().put("credentials", credentials);
                        } catch (JSONException e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    // Runs on any error in the chain, including a failure in the database step or
                    // in building the JSON. It starts the FIDO cleanup without waiting for it,
                    // only logs the cleanup's outcome, and removes the facility's database row.
                    @Override
                    public void call(Throwable throwable) {
                        // Try to clean up any non-committed FIDO registrations
                        mFidoService.deregister(credentialId)
                                .subscribe(
                                        new Action1<Void>() {
                                            @Override
                                            public void call(Void aVoid) {
                                                LOG.debug("Fido deregistration succeeded");
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                LOG.debug("Error deregistering Fido Credential (facilityId = {}, err = {})",
                                                        facilityId, throwable.getLocalizedMessage());
                                            }
                                        }
                                );
                        // Delete credential in mobile database
                        try (Database database = mDatabaseOpener.openDatabase()) {
                            invalidateFacilityIdCache();
                            database.deleteMobileCredential(facilityId);
                        }
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Only a chain that completes without error publishes new ids. The cache
                        // was cleared when the row was written, so this read includes the new
                        // facility.
                        final int[] facilityIds = getRegisteredFacilityIds();
                        mRegisteredFacilityIdsSubject.onNext(facilityIds);
                    }
                });
    }

    @Override
    public Observable<int[]> registeredFacilityIdsChanged() {
        return mRegisteredFacilityIdsSubject;
    }

    @Override
    public Object save(Database database, MobileCredential parent, MobileCredentialUpdate update) {
        // Cleared on every call, including one with no updates, so onAfterSave never republishes
        // revocations from an earlier save.
        mRevokedSharedCredentials.clear();
        if (update.sharedCredentials.isEmpty()) {
            //  An empty list means that the shared credentials of the mobile credential
            //  have not been modified
            return Collections.emptyList();
        }

        // Each item is handled on its own. A failed add or delete is logged and reported through
        // onError, and the loop continues with the next item. Update types other than
        // ADD_OR_UPDATE and DELETE are skipped.
        for (SharedCredentialUpdate itemUpdate : update.sharedCredentials) {
            if (itemUpdate.updateType == CloudItemUpdateType.ADD_OR_UPDATE) {
                try {
                    // A nameless add is turned into an exception here, so it follows the same
                    // catch-and-report path as a database failure.
                    if (itemUpdate.name == null) {
                        throw new SharedCredentialUpdateError.AddSharedCredentialFailed("Shared Credential is missing a name");
                    }
                    database.addSharedCredential(
                            Util.decodeBase64(parent.getId()),
                            new Database.SharedCredential(
                                    itemUpdate.name, itemUpdate.facilityId));
                } catch (Exception e) {
                    LOG.error("Error trying to add shared credential update to database", e);
                    onError(parent, new SharedCredentialUpdateError.AddSharedCredentialFailed(e));
                }
            } else if (itemUpdate.updateType == CloudItemUpdateType.DELETE) {
                try {
                    database.deleteSharedCredential(
                            Util.decodeBase64(parent.getId()), itemUpdate.facilityId);
                    // Recorded only after the database delete succeeds, so a failed delete is
                    // never announced as a revocation.
                    mRevokedSharedCredentials.add(
                            new RevokedSharedCredential(parent.getId(), itemUpdate.facilityId));
                } catch (Exception e) {
                    LOG.error("Error trying to delete shared credential from database", e);
                    onError(parent, new SharedCredentialUpdateError.DeleteSharedCredentialFailed(e));
                }
            }
        }

        // Returns the whole input list, failed items included. A non-empty result is what lets
        // onAfterSave publish.
        return update.sharedCredentials;
    }

    @Override
    public Observable<Void> setSessionUriById(byte[] mobileCredentialId, URI sessionUri) {
        // The database write happens when this method is called, not on subscription. The returned
        // observable only replays the outcome as a single null item or the caught error.
        try (Database database = mDatabaseOpener.openDatabase()) {
            database.setMobileCredentialSessionUri(mobileCredentialId, sessionUri);
            return Observable.just(null);
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    @Override
    public Observable<Collection<RevokedSharedCredential>> sharedCredentialsRevoked() {
        return mRevokedSharedFacilityIdsSubject;
    }

    @Override
    public Observable<Void> deleteMobileCredential(final byte[] credentialId) {
        // deregister fido credential
        return mFidoService
                .deregister(credentialId)
                // Handle the database work on the wrapped main thread scheduler
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()))
                // Remove from the Database
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Runs only if FIDO deregistration completes; on error the database row
                        // stays. The cache is dropped before the row is deleted and the ids are
                        // read afterwards, so subscribers get an array without this credential's
                        // facility.
                        invalidateFacilityIdCache();
                        try (Database database = mDatabaseOpener.openDatabase()) {
                            database.deleteMobileCredential(credentialId);
                        }
                        // Post update to observers
                        final int[] facilityIds = getRegisteredFacilityIds();
                        mRegisteredFacilityIdsSubject.onNext(facilityIds);
                    }
                });
    }

    @Override
    public void onSharedCredentialsRevoked(Collection<RevokedSharedCredential> revokedCredentials) {
    }
}
