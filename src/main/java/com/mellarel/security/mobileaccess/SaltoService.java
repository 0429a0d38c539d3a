/*
 * Keeps the in-memory list of Salto mobile keys in step with the database and publishes key
 * changes and errors as Rx streams. The constructor registers with the updates service and loads
 * stored keys, decrypting values kept encrypted at rest. For each credential update, save decrypts
 * end-to-end encrypted updates, writes rows, edits mSaltoKeys and records deletions in
 * mRemovedSaltoKeys; onAfterSave then emits the added and removed keys. startOpeningSaltoDoor
 * hands a stored key value to the Justin BLE SDK and removes the key locally when the lock reports
 * it cancelled.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;

import com.mellarel.security.libasn.AsnObject;
import com.mellarel.security.libasn.AsnTag;
import com.saltosystems.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks;
import com.saltosystems.justinmobile.sdk.ble.JustinBle;
import com.saltosystems.justinmobile.sdk.exceptions.JustinException;
import com.saltosystems.justinmobile.sdk.model.MobileKey;
import com.saltosystems.justinmobile.sdk.model.Result;

import rx.subjects.PublishSubject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

class SaltoService implements ChildUpdateServiceDelegate {

    private static final Logger LOG = LoggerFactory.getLogger(SaltoService.class);
    private static final String ASN_ENCRYPTED_FORMAT = "saltoAsn1-v1/ecies-v1";
    private final DatabaseOpener mDatabaseOpener;
    private final E2eEncryptionService mE2eEncryptionService;
    /**
     * Live stream of key additions and removals. As a PublishSubject it does not replay past
     * events, so getSaltoKeyUpdates prepends a snapshot of the current keys.
     */
    private final PublishSubject<SaltoKeyUpdateEvent> mChangeSubject = PublishSubject.create();
    private final PublishSubject<SaltoError> mErrorSubject = PublishSubject.create();
    /**
     * Last error from loadSaltoKeys. getSaltoUpdateErrors replays it to subscribers that arrive
     * later.
     */
    private SaltoError mLoadError;
    /**
     * Each key is identified by credential id plus Salto server id. Credential ids here are base64
     * strings, while the database stores the decoded bytes.
     */
    private List<SaltoKey> mSaltoKeys = new ArrayList<>();
    /**
     * Keys removed by the most recent save call. save clears it first and onAfterSave reads it, so
     * onAfterSave reports only the deletions made by the save before it.
     */
    private final List<SaltoKey> mRemovedSaltoKeys = new ArrayList<>();
    private final Context mContext;

    SaltoService(UpdatesService updateService, DatabaseOpener databaseOpener,
        E2eEncryptionService e2eEncryptionService, Context context) {
        this.mDatabaseOpener = databaseOpener;
        this.mE2eEncryptionService = e2eEncryptionService;
        this.mContext = context;

        updateService.addChildService(this);
        // Loading runs synchronously here, so getSaltoKeyUpdates can offer the stored keys as soon
        // as the service exists.
        loadSaltoKeys();
    }

    @Override
    public void onAfterSave(MobileCredential credential, Object items) {
        // items is expected to be the List<SaltoKeyUpdate> returned by save.
        @SuppressWarnings("unchecked")
        List<SaltoKeyUpdate> updates = (List<SaltoKeyUpdate>) items;
        if (updates.isEmpty()) {
            return;
        }

        final List<SaltoKey> addedKeys = new ArrayList<>();
        // For each ADD_OR_UPDATE update, this looks up the in-memory key for this credential and
        // that server, which save has just stored or replaced. DELETE updates add nothing to the
        // added list.
        for (SaltoKeyUpdate u : updates) {
            if (u.updateType != CloudItemUpdateType.ADD_OR_UPDATE) {
                continue;
            }

            for (SaltoKey key : mSaltoKeys) {
                if (key.getSaltoServerId().equals(u.saltoServerId) &&
                    key.getCredentialId().equals(credential.getId()))
                {
                    addedKeys.add(key);
                    break;
                }
            }
        }

        // The removals come from the preceding save, not from these updates.
        SaltoKeyUpdateEvent event = new SaltoKeyUpdateEvent(addedKeys, mRemovedSaltoKeys);
        mChangeSubject.onNext(event);
    }

    /**
     * Removes from memory every key whose credential id and source facility both match a revoked
     * entry, then emits one removal event. This method makes no database call.
     */
    @Override
    public void onSharedCredentialsRevoked(Collection<RevokedSharedCredential> revokedSharedCredentials) {
        final List<SaltoKey> removedKeys = new ArrayList<>();
        for (SaltoKey key : mSaltoKeys) {
            for (RevokedSharedCredential revokedCredential : revokedSharedCredentials) {
                if (key.getCredentialId().equals(revokedCredential.getCredentialId()) &&
                        key.getSourceSiteFacilityId() == revokedCredential.getRevokedFacilityId()) {
                    removedKeys.add(key);
                }
            }
        }

        if (removedKeys.isEmpty()) {
            LOG.debug("No Salto Keys to be removed for revoked shared credentials.");
            return;
        }

        mSaltoKeys.removeAll(removedKeys);

        SaltoKeyUpdateEvent event = new SaltoKeyUpdateEvent(Collections.emptyList(), removedKeys);
        mChangeSubject.onNext(event);
    }

    @Override
    public void onError(MobileCredential credential, Throwable error) {
        // When the cloud no longer knows the credential, all of its keys are deleted. If that
        // delete fails, deleteKeysForCredential has already published the error, so this method
        // just returns.
        if (error instanceof CloudNetworkConnectionError.MobileCredentialNotFound) {
            try {
                deleteKeysForCredential(credential);
            } catch (SaltoError e) {
                return;
            }
            LOG.info("Salto Key deleted from credential {}", credential);
        } else {
            // Other errors are published, with non-Salto errors wrapped in SaltoError.Unexpected.
            SaltoError saltoError = error instanceof SaltoError ? (SaltoError) error : new SaltoError.Unexpected(error);
            mErrorSubject.onNext(saltoError);
        }
    }

    @Override
    public Object save(Database database, MobileCredential credential, MobileCredentialUpdate update) {
        // Cleared on every call, including an empty update, so onAfterSave never reports removals
        // from an earlier save.
        mRemovedSaltoKeys.clear();
        if (update.saltoKeys.isEmpty()) {
            return Collections.emptyList();
        }

        for (SaltoKeyUpdate keyUpdate : update.saltoKeys) {
            // Position of the existing key for this credential and server, found before this
            // update is applied; -1 means no such key.
            int keyIndex = -1;
            for (int i = 0; i < mSaltoKeys.size(); i++) {
                SaltoKey sk = mSaltoKeys.get(i);
                if (sk.getCredentialId().equals(credential.getId()) && sk.getSaltoServerId().equals(keyUpdate.saltoServerId)) {
                    keyIndex = i;
                    break;
                }
            }

            final SaltoKey saltoKey;
            // An encrypted update must decrypt and parse even for a DELETE. On failure the error
            // goes through onError and this update is skipped.
            if (keyUpdate.isE2eEncrypted()) {
                try {
                    saltoKey = deserializeUpdate(keyUpdate, credential.getId());
                } catch (SaltoError saltoError) {
                    LOG.error("Failed to decrypt Salto Key", saltoError);
                    this.onError(credential, saltoError);
                    continue;
                }
            } else {
                saltoKey = new SaltoKey(credential.getId(), keyUpdate.saltoServerId, keyUpdate.name, keyUpdate.value,
                    keyUpdate.issueTime, keyUpdate.expiryTime, keyUpdate.sourceSiteFacilityId);
            }

            String value = null;
            try {
                // A non-null value is encrypted for internal storage and base64-encoded, which is
                // why loadSaltoKeys decrypts values on read. A null value is stored as null.
                if (saltoKey.getValue() != null) {
                    byte[] data = saltoKey.getValue().getBytes(StandardCharsets.UTF_8);
                    value = Util.encodeBase64(
                        mE2eEncryptionService.encryptForInternal(data));
                }
            } catch (Exception | EncryptionError exception) {
                LOG.error("Failed to encrypt salto key for internal storage. Storing key unencrypted", exception);
                value = saltoKey.getValue();
            }

            // The row is keyed by the decoded credential id bytes plus the server id from the
            // update.
            Database.SaltoKey dbSaltoKey = new Database.SaltoKey(
                    Util.decodeBase64(credential.getId()),
                    keyUpdate.saltoServerId,
                    saltoKey.getName(),
                    value,
                    saltoKey.getIssueTime(),
                    saltoKey.getExpiryTime(),
                    keyUpdate.sourceSiteFacilityId
            );

            // Memory changes only after the database write succeeds: the key at keyIndex is
            // replaced, or the key is appended. A failed write is reported as AddKeyFailed and
            // memory is left unchanged.
            if (keyUpdate.updateType == CloudItemUpdateType.ADD_OR_UPDATE) {
                try {
                    database.addSaltoKey(dbSaltoKey);
                    LOG.info("Salto Key update received for credential {} on salto server {}", credential.getId(),
                        saltoKey.getSaltoServerId());
                    if (keyIndex != -1) {
                        mSaltoKeys.set(keyIndex, saltoKey);
                    } else {
                        mSaltoKeys.add(saltoKey);
                    }
                } catch (Exception exception) {
                    LOG.error("Error trying to add Salto key to database", exception);
                    this.onError(credential, new SaltoError.AddKeyFailed(exception));
                }
            } else if (keyUpdate.updateType == CloudItemUpdateType.DELETE) {
                // DELETE removes the row by credential and server. Any in-memory key is moved to
                // mRemovedSaltoKeys for onAfterSave. Update types other than ADD_OR_UPDATE and
                // DELETE only get their value encoded and are then ignored.
                try {
                    database.deleteSaltoKey(dbSaltoKey.credentialId, dbSaltoKey.saltoServerId);
                    LOG.info("Salto Key deleted from credential {} on salto server {}", credential.getId(),
                        saltoKey.getSaltoServerId());
                    if (keyIndex != -1) {
                        SaltoKey deletedKey = mSaltoKeys.remove(keyIndex);
                        mRemovedSaltoKeys.add(deletedKey);
                    }
                } catch (Exception exception) {
                    LOG.error("Error trying to delete Salto key from database", exception);
                    this.onError(credential, new SaltoError.DeleteKeyFailed(exception));
                }
            }
        }

        // The updates are returned as they are, matching the list type onAfterSave casts its items
        // to.
        return update.saltoKeys;
    }

    @Override
    public ChildServiceType getServiceType() {
        return ChildServiceType.SALTO;
    }

    /**
     * Matches the first stored key whose value equals the given key's value, so the match is on
     * key data rather than on identifier. If nothing matches, or the given value is null, nothing
     * happens.
     */
    void deleteCancelledSaltoKey(SaltoKey saltoKey) throws SaltoError {
        SaltoKey keyToDelete = null;
        for (SaltoKey sk : mSaltoKeys) {
            if (sk.getValue() != null && sk.getValue().equals(saltoKey.getValue())) {
                keyToDelete = sk;
                break;
            }
        }

        if (keyToDelete == null) {
            return;
        }

        // The row is deleted first; the key is dropped from memory and a removal event is emitted
        // only after that succeeds. A failed delete is both published and thrown.
        try (Database db = mDatabaseOpener.openDatabase()) {
            db.deleteSaltoKey(Util.decodeBase64(keyToDelete.getCredentialId()), keyToDelete.getSaltoServerId());
        } catch (Exception e) {
            LOG.warn("Failed to delete cancelled salto keys linked to mobile credential {}",
                keyToDelete.getCredentialId());
            SaltoError.DeleteKeyFailed deleteKeyFailed = new SaltoError.DeleteKeyFailed(e);
            mErrorSubject.onNext(deleteKeyFailed);
            throw deleteKeyFailed;
        }

        mSaltoKeys.remove(keyToDelete);
        SaltoKeyUpdateEvent event = new SaltoKeyUpdateEvent(Collections.emptyList(), Collections.singletonList(keyToDelete));
        mChangeSubject.onNext(event);
    }

    void deleteKeysForCredential(MobileCredential credential) throws SaltoError {
        // This credential's keys are collected before its rows are deleted with one database call,
        // so the event can list them afterwards.
        final List<SaltoKey> keysToDelete = new ArrayList<>();
        for (SaltoKey sk : mSaltoKeys) {
            if (sk.getCredentialId().equals(credential.getId())) {
                keysToDelete.add(sk);
            }
        }

        try (Database db = mDatabaseOpener.openDatabase()) {
            db.deleteSaltoKeysForCredential(Util.decodeBase64(credential.getId()));
        } catch (Exception e) {
            LOG.warn("Failed to delete Salto keys linked to deleted mobile credential {}",
                    credential.getFacilityName());
            SaltoError.DeleteKeyFailed deleteKeyFailed = new SaltoError.DeleteKeyFailed(e);
            mErrorSubject.onNext(deleteKeyFailed);
            throw deleteKeyFailed;
        }

        // Memory and listeners are updated only when the database delete succeeded; otherwise the
        // error is published and thrown above.
        mSaltoKeys.removeAll(keysToDelete);

        SaltoKeyUpdateEvent event = new SaltoKeyUpdateEvent(Collections.emptyList(), keysToDelete);
        mChangeSubject.onNext(event);
    }

    Observable<SaltoKeyUpdateEvent> getSaltoKeyUpdates() {
        // Each new subscriber first gets the current keys as one event with only additions, then
        // live changes. With no keys it gets only live changes.
        if (mSaltoKeys.isEmpty()) {
            return mChangeSubject;
        } else {
            return Observable.merge(Observable.just(new SaltoKeyUpdateEvent(mSaltoKeys, Collections.emptyList())),
                mChangeSubject);
        }
    }

    Observable<SaltoError> getSaltoUpdateErrors() {
        // A load error is replayed first to each subscriber, because it may have been emitted
        // during construction, before anyone subscribed.
        return mLoadError == null ? mErrorSubject : mErrorSubject.startWith(mLoadError);
    }

    /**
     * Involves a call to the Justin SDK to get the OpResult and audit trails, which are then used
     * to create a local SaltoAccessResult. SDK errors are wrapped before returning.
     */
    void startOpeningSaltoDoor(SaltoKeyIdentifier identifier, SaltoAccessListener listener) {
        SaltoKey saltoKey = null;
        final String defaultErrorMessage = "Justin BLE SDK could not be set up. Salto services may not be available.";
        // Only server id and credential id are compared; the identifier's other fields are
        // ignored.
        for (SaltoKey key : mSaltoKeys) {
            if (key.getSaltoServerId().equals(identifier.getSaltoServerId()) &&
                    key.getCredentialId().equals(identifier.getCredentialId())) {
                saltoKey = key; break;
            }
        }

        // Every failure is reported to the listener with a null result; the method itself does not
        // throw.
        if (saltoKey == null || saltoKey.getValue() == null) {
            listener.onSaltoAccessCompleted(null, new SaltoError.SaltoSdkError("Key Value of passed Salto Key was null."));
            return;
        }

        final MobileKey mobileKey;
        try {
            mobileKey = new MobileKey(saltoKey.getValue());
        } catch (JustinException justinException) {
            listener.onSaltoAccessCompleted(null, new SaltoError.SaltoSdkError(justinException));
            return;
        }

        final JustinBle justinBle;
        try {
            justinBle = JustinBle.getInstance(mContext);
            // A null instance becomes a setup error so it is handled by the same catch as a
            // JustinException.
            if (justinBle == null) {
                throw new SaltoError.SaltoSdkSetupError(defaultErrorMessage);
            }
        } catch (JustinException | SaltoError.SaltoSdkSetupError setupError) {
            // The exception's own message is kept when present; otherwise the default setup
            // message is used.
            String message = null;
            if (setupError.getMessage() != null) {
                message = setupError.getMessage();
            }
            if (message == null) {
                message = defaultErrorMessage;
            }
            listener.onSaltoAccessCompleted(null, new SaltoError.SaltoSdkSetupError(message));
            return;
        }

        // Copy the found key into a final local so the anonymous callback can use it.
        final SaltoKey finalSaltoKey  = saltoKey;
        justinBle.startOpening(mobileKey, new IJustinBleResultAndDiscoverCallbacks() {
            @Override
            public void onPeripheralFound() {
                listener.onPeripheralFound();
            }

            @Override
            public void onSuccess(Result result) {
                // Op result 11 means the key was cancelled, so it is removed locally
                if (result.getOpResult() == 11) {
                    // The access result is still delivered if removing the cancelled key fails.
                    // Here the failure is only logged, since deleteCancelledSaltoKey has already
                    // published it.
                    try {
                        deleteCancelledSaltoKey(finalSaltoKey);
                    } catch (SaltoError e) {
                        LOG.error("Failed to delete cancelled Salto Key", e);
                    }
                }

                SaltoAccessResult saltoAccessResult =
                        new SaltoAccessResult(result.getOpResult(), result.getAuditTrailEvents());
                listener.onSaltoAccessCompleted(saltoAccessResult, null);
            }

            @Override
            public void onFailure(JustinException justinException) {
                listener.onSaltoAccessCompleted(null, new SaltoError.SaltoSdkError(justinException));
            }
        });
    }

    /**
     * Decrypts an end-to-end encrypted update and reads an ASN.1 sequence that holds an OID and
     * item sequences, each item being an OID plus contents. Items with two fixed OIDs supply the
     * key value and the key name. Times, server id and facility are taken from the update, and the
     * caller supplies the credential id. Any missing part throws DeserializationError.
     */
    private SaltoKey deserializeUpdate(SaltoKeyUpdate update, String credentialId) throws SaltoError {
        byte[] keysData = Util.decodeBase64(update.value);

        // Only the single format in ASN_ENCRYPTED_FORMAT is accepted; any other format, or a null
        // one, is rejected before decryption.
        if (!ASN_ENCRYPTED_FORMAT.equals(update.format)) {
            throw new SaltoError.DeserializationError("Unsupported Salto Update format");
        }

        byte[] decrypted;
        try {
            decrypted = mE2eEncryptionService.decrypt(keysData);
        } catch (Exception | EncryptionError e) {
            throw new SaltoError.DecryptionError(e);
        }

        // A null result means the decrypted bytes could not be parsed as ASN.1.
        AsnObject asnObject = AsnObject.parse(decrypted);
        if (asnObject == null) {
            throw new SaltoError.DeserializationError("Failed to decode Salto ASN Object");
        }

        if (!asnObject.getTag().equals(AsnTag.UniversalTags.sequenceTag)) {
            throw new SaltoError.DeserializationError("Salto ASN was not a Sequence");
        }

        String oid = null;
        String id = null;
        String credential = null;

        List<AsnObject> rootObjectChildren =
            asnObject.getChildren() != null
                ? asnObject.getChildren() : Collections.emptyList();
        for (AsnObject child : rootObjectChildren) {
            if (child.getTag().equals(AsnTag.UniversalTags.oidTag)) {
                oid = AsnObject.decodeOid(
                    child.getBytes() != null ? child.getBytes() : new byte[0]);
            } else if (child.getTag().equals(AsnTag.UniversalTags.sequenceTag)) {
                String itemOid = null;
                byte[] itemContents = null;
                List<AsnObject> itemChildren =
                    child.getChildren() != null
                        ? child.getChildren() : Collections.emptyList();
                // Each non-OID child overwrites itemContents, so the last one wins. A later item
                // with the same OID also replaces the earlier one's string.
                for (AsnObject itemChild : itemChildren) {
                    if (itemChild.getTag().equals(AsnTag.UniversalTags.oidTag)) {
                        itemOid = AsnObject.decodeOid(
                            itemChild.getBytes() != null ? itemChild.getBytes() : new byte[0]);
                    } else {
                        itemContents = itemChild.getBytes();
                    }
                }

                if (itemOid == null) {
                    throw new SaltoError.DeserializationError("ASN Object is corrupt during deserialization");
                }

                // This item's contents become the key value, and the contents of the next branch
                // become the key name.
                if (itemOid.equals("1.2.999.6.8.2")) {
                    credential = Util.optStringUtf8(itemContents);
                } else if (itemOid.equals("1.2.999.6.8.3")) {
                    id = Util.optStringUtf8(itemContents);
                }
            }
        }

        // The root OID only has to be present; its value is not checked.
        if (oid == null || id == null || credential == null) {
            throw new SaltoError.DeserializationError("Failed to deserialize Salto ASN Object correctly");
        }

        return new SaltoKey(credentialId, update.saltoServerId, id, credential,
            update.issueTime, update.expiryTime, update.sourceSiteFacilityId);
    }

    /**
     * Reads every stored row, decrypts non-null values and turns credential id bytes back into
     * base64. A row whose decryption fails is skipped and recorded as mLoadError. If the database
     * itself fails, reading stops, and the keys read so far are still kept because saltoKeys is
     * assigned in every case.
     */
    void loadSaltoKeys() {
        List<SaltoKey> saltoKeys = new ArrayList<>();
        try (Database db = mDatabaseOpener.openDatabase()) {
            for (Database.SaltoKey key : db.getSaltoKeys()) {
                String value = key.value;

                if (value != null) {
                    try {
                        byte[] cipherText = Util.decodeBase64(value);
                        byte[] data = mE2eEncryptionService.decrypt(cipherText);
                        // A decrypted value is read as UTF-8, the encoding save used before
                        // encrypting.
                        value = new String(data, StandardCharsets.UTF_8);
                    } catch (EncryptionError.DeserializationError ignored) {
                        // The stored value is not encrypted; use it as it is.
                    } catch (Exception | EncryptionError ex) {
                        LOG.error("Exception thrown while attempting to decrypt stored Salto Key", ex);
                        mLoadError = new SaltoError.GetKeysFailed(ex);
                        mErrorSubject.onNext(mLoadError);
                        continue;
                    }
                }

                saltoKeys.add(new SaltoKey(Util.encodeBase64(key.credentialId), key.saltoServerId, key.name, value,
                    key.issueTime, key.expiryTime, key.sourceSiteFacilityId));
            }
        } catch (Exception e) {
            LOG.error("Loading Salto keys from the database failed", e);
            SaltoError.GetKeysFailed getKeysFailed = new SaltoError.GetKeysFailed(e);
            mLoadError = getKeysFailed;
            mErrorSubject.onNext(getKeysFailed);
        }
        // Replaces the whole in-memory list, which discards removals that
        // onSharedCredentialsRevoked made only in memory.
        mSaltoKeys = saltoKeys;
    }
}
