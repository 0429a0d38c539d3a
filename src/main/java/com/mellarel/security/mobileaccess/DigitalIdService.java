/*
 * Keeps the in-memory list of digital IDs for mobile credentials. The list mirrors database rows
 * and image files on disk, and changes are published through two Rx subjects. The constructor
 * loads the existing rows and moves image files out of the older directory layout when that
 * directory exists. save applies one batch of cloud updates against an open database and resets
 * and fills mRemovedDigitalIds. onAfterSave reads that field and the list that save returned, so
 * it must follow the matching save. Most failures are logged and emitted on the error subject
 * instead of being thrown.
 */
package com.mellarel.security.mobileaccess;

import com.mellarel.security.libasn.AsnObject;
import com.mellarel.security.libasn.AsnTag;

import rx.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

class DigitalIdService implements ChildUpdateServiceDelegate {

    private static final Logger LOG = LoggerFactory.getLogger(DigitalIdService.class);

    private final E2eEncryptionService mE2eEncryptionService;

    private final DatabaseOpener mDatabaseOpener;

    /**
     * Cached IDs, each identified by the pair of its ID and credential ID, both kept as standard
     * base64 strings and compared with equals. The list is mutated in place by save and the delete
     * paths and is never reassigned.
     */
    private final List<DigitalId> mDigitalIds;

    /**
     * IDs removed during the most recent save; cleared at the start of each save and copied into
     * the event by onAfterSave.
     */
    private final List<DigitalId> mRemovedDigitalIds = new ArrayList<>();
    /**
     * A PublishSubject does not replay past events, so getDigitalIdUpdates prepends a snapshot of
     * the current list for new subscribers.
     */
    private final PublishSubject<DigitalIdUpdateEvent> mChangeSubject = PublishSubject.create();
    private final PublishSubject<DigitalIdError> mErrorSubject = PublishSubject.create();
    /**
     * Set only when loading fails in the constructor. The onNext in loadDigitalIds fires before
     * anyone can subscribe, so getDigitalIdUpdateErrors replays this value instead.
     */
    private DigitalIdError mLoadError;
    private static final String FRONT_POSTFIX = "_front.jpeg";
    private static final String REAR_POSTFIX = "_rear.jpeg";

    /**
     * Updates whose format differs from this exact string are rejected in deserializeUpdate.
     */
    private static final String ASN_ENCRYPTED_FORMAT = "digitalIdAsn1-v1/ecies-v1";

    DigitalIdService(
            UpdatesService updatesService,
            E2eEncryptionService e2eEncryptionService,
            DatabaseOpener databaseOpener) {
        mE2eEncryptionService = e2eEncryptionService;
        mDatabaseOpener = databaseOpener;

        updatesService.addChildService(this);

        // Loading here means load failures happen during construction and end up in mLoadError and
        // an empty list rather than an exception.
        mDigitalIds = loadDigitalIds();
    }

    /**
     * Decodes the base64 payload, checks the format, decrypts it with the end-to-end service and
     * parses the result as ASN.1 that must be a top-level SEQUENCE. A direct OID child supplies
     * the type. Each nested SEQUENCE is an attribute holding an OID and a value, mapped by the
     * switch onto the fields.
     */
    private DigitalId deserializeUpdate(DigitalIdUpdate update, MobileCredential mobileCredential)
            throws Exception, EncryptionError, DigitalIdError {

        // A null data field yields null here, which the next check rejects.
        final byte[] asnData = update.data == null ? null : Util.decodeBase64(update.data);
        if (asnData == null) {
            throw new DigitalIdError.DeserializationError("Digital ID update missing data");
        }

        if (update.format == null || !update.format.equals(ASN_ENCRYPTED_FORMAT)) {
            throw new DigitalIdError.DeserializationError("Unsupported Digital ID update format");
        }

        final AsnObject idAsn = AsnObject.parse(mE2eEncryptionService.decrypt(asnData));
        if (idAsn == null) {
            throw new DigitalIdError.DeserializationError("Failed to decode Digital ID ASN Object");
        }

        if (!idAsn.getTag().equals(AsnTag.UniversalTags.sequenceTag)) {
            throw new DigitalIdError.DeserializationError("Digital ID ASN was not a Sequence");
        }

        String type = null;
        String name = null;
        Date activationTime = null;
        Date expiryTime = null;
        String statusValue = null;
        String statusType = null;
        byte[] frontSide = null;
        byte[] rearSide = null;

        // A sequence with no children is treated as empty, so it fails the required-field check
        // after the loop.
        for (AsnObject object : (idAsn.getChildren() != null ? idAsn.getChildren() : Collections.<AsnObject>emptyList())) {
            if (object.getTag().equals(AsnTag.UniversalTags.oidTag)) {
                type = AsnObject.decodeOid(object.getBytes() != null ? object.getBytes() : new byte[0]);
            } else if (object.getTag().equals(AsnTag.UniversalTags.sequenceTag)) {
                String oid = null;
                byte[] data = null;

                // Inside one attribute, the last OID child wins and the last non-OID child's raw
                // bytes become the value, whatever its tag. For example, a SEQUENCE of [OID
                // 1.2.999.6.7.2, UTF8String "Lobby"] sets name to "Lobby".
                for (AsnObject objectChild : (object.getChildren() != null ? object.getChildren() : Collections.<AsnObject>emptyList())) {
                    if (objectChild.getTag().equals(AsnTag.UniversalTags.oidTag)) {
                        oid = AsnObject.decodeOid(objectChild.getBytes() != null ? objectChild.getBytes() : new byte[0]);
                    } else {
                        data = objectChild.getBytes();
                    }
                }

                // An attribute without an OID aborts the whole update, while an unrecognised OID
                // falls through the switch and is ignored.
                if (oid == null) {
                    throw new DigitalIdError.DeserializationError("ASN Object is corrupt during deserialization");
                }

                switch (oid) {
                    // Status Value
                    case "1.2.999.6.7.5.1":
                        statusValue = Util.optStringUtf8(data);
                        break;

                    // Status Type
                    case "1.2.999.6.7.5.2":
                        statusType = Util.optStringUtf8(data);
                        break;

                    // Activation Time
                    case "1.2.999.6.7.3":
                        // Both times are optional, and an absent value leaves them null.
                        activationTime = data != null ? AsnObject.parseGeneralizedTime(data) : null;
                        break;

                    // Expiry Time
                    case "1.2.999.6.7.4":
                        expiryTime = data != null ? AsnObject.parseGeneralizedTime(data) : null;
                        break;

                    // Name
                    case "1.2.999.6.7.2":
                        name = Util.optStringUtf8(data);
                        break;

                    // Front side
                    case "1.2.999.6.7.6":
                        frontSide = data;
                        break;

                    // Rear side
                    case "1.2.999.6.7.7":
                        rearSide = data;
                        break;
                }
            }
        }

        // Type, name, status value, status type and front side are required. Rear side and both
        // times may be null. Type is checked here but is not passed into the DigitalId.
        if (type == null || name == null || statusValue == null || statusType == null || frontSide == null) {
            throw new DigitalIdError.DeserializationError("Failed to deserialize Digital ID ASN Object correctly");
        }

        // The credential ID is the credential's base64 string and the ID is update.id exactly as
        // received, which is what later lookups compare against.
        return new DigitalId(
                mobileCredential.getId(),
                update.id,
                name,
                activationTime,
                expiryTime,
                statusValue,
                statusType,
                frontSide,
                rearSide,
                update.sourceSiteFacilityId);
    }

    /**
     * Resolves <database parent>/com.mellarel.security.mobileaccess/digitalId.v2 and creates it on
     * every call. mkdirs returns false when the directory already exists, so the debug line
     * appears only on creation.
     */
    private File getDigitalIdDir() {
        final File sdkDir = mDatabaseOpener.configuredPath().getParentFile();
        final File mobileAccessStorageDir = new File(sdkDir, "com.mellarel.security.mobileaccess");
        final File digitalIdDir = new File(mobileAccessStorageDir, "digitalId.v2");

        if(digitalIdDir.mkdirs()) {
            LOG.debug("Digital ID Directory created");
        }

        return digitalIdDir;
    }

    /**
     * Older layout directory; it is never created here. Files in it are named by the ID alone,
     * without the credential prefix.
     */
    private File getPre850DigitalIdDir() {
        final File sdkDir = mDatabaseOpener.configuredPath().getParentFile();
        final File mobileAccessStorageDir = new File(sdkDir, "com.mellarel.security.mobileaccess");
        final File digitalIdDir = new File(mobileAccessStorageDir, "digitalId");

        return digitalIdDir;
    }

    /**
     * Builds a DigitalId for every database row, reading the images from the new directory after
     * migrating the row's old files if needed. Any failure, including a single row with no front
     * image, discards every row: the error is recorded and emitted, and an empty list is returned.
     */
    private List<DigitalId> loadDigitalIds() {
        final List<DigitalId> digitalIds = new ArrayList<>();
        File pre850DigitalIdDirectory = getPre850DigitalIdDir();
        // Checked once before the loop so that every row gets its files migrated.
        final boolean isUpgradeOfExistingFiles = pre850DigitalIdDirectory.exists();

        try (final Database database = mDatabaseOpener.openDatabase()) {
            for (Database.DigitalId digitalId : database.getDigitalIds()) {
                byte[] frontSide = null;
                byte[] rearSide = null;

                try {
                    if (isUpgradeOfExistingFiles) {
                        upgradeExistingDigitalIdFiles(digitalId.credentialId, digitalId.id);
                    }

                    File frontSideFile = resolveFrontSideFile(digitalId.credentialId, digitalId.id);
                    File rearSideFile = resolveRearSideFile(digitalId.credentialId, digitalId.id);
                    frontSide = Util.readFromInternalStorage(frontSideFile);
                    // A null rear side is accepted as no rear image, while a null front side is
                    // rejected below.
                    rearSide = Util.readFromInternalStorage(rearSideFile);
                } catch (final IOException e) {
                    throw new DigitalIdError.FileLoadError(e);
                }

                if (frontSide == null) {
                    throw new DigitalIdError.FileLoadError("Failed to load Digital ID from internal storage");
                }

                // Row IDs are bytes, stored here as standard base64 strings, whereas file names
                // use the URL-safe encoding of the same bytes.
                digitalIds.add(new DigitalId(
                        Util.encodeBase64(digitalId.credentialId),
                        Util.encodeBase64(digitalId.id),
                        digitalId.name,
                        digitalId.activationTime,
                        digitalId.expiryTime,
                        digitalId.statusValue,
                        digitalId.statusType,
                        frontSide,
                        rearSide,
                        digitalId.sourceSiteFacilityId
                ));
            }

            if (isUpgradeOfExistingFiles) {
                // File.delete fails on a non-empty directory, so if any old file was not moved the
                // directory remains and the next load attempts migration again.
                if (pre850DigitalIdDirectory.delete())
                    LOG.info("upgrading digitalId files was successful");
            }
        } catch (final Exception | DigitalIdError e) {
            LOG.error("Loading Digital IDs from the database failed", e);
            mLoadError = new DigitalIdError.DatabaseLoadError(e);
            mErrorSubject.onNext(mLoadError);
            return new ArrayList<>();
        }

        return digitalIds;
    }

    /**
     * Gives <digitalIdDir>/<urlsafe credentialId>_<urlsafe id>_front.jpeg. resolveRearSideFile
     * differs only in the _rear.jpeg suffix.
     */
    private File resolveFrontSideFile(byte[] credentialId, byte[] id) {
        String fileName = Util.encodeBase64UrlSafe(credentialId)
                + "_"
                + Util.encodeBase64UrlSafe(id);
        File digitalIdDir = getDigitalIdDir();

        return new File(digitalIdDir, fileName + FRONT_POSTFIX);
    }

    private File resolveRearSideFile(byte[] credentialId, byte[] id) {
        String fileName = Util.encodeBase64UrlSafe(credentialId)
                + "_"
                + Util.encodeBase64UrlSafe(id);
        File digitalIdDir = getDigitalIdDir();

        return new File(digitalIdDir, fileName + REAR_POSTFIX);
    }

    /**
     * Moves <urlsafe id>_front.jpeg and <urlsafe id>_rear.jpeg from the old directory into the new
     * one, adding the credential prefix. A failed rename is only logged, and the later read of the
     * new path then decides whether loading fails.
     */
    private void upgradeExistingDigitalIdFiles(byte[] credentialId, byte[] id) {
        String idBase64Encoded = Util.encodeBase64UrlSafe(id);
        String fileName = Util.encodeBase64UrlSafe(credentialId)
                + "_"
                + idBase64Encoded;

        File pre850Directory = getPre850DigitalIdDir();
        File directory = getDigitalIdDir();

        File pre850FrontSide = new File(pre850Directory, idBase64Encoded + FRONT_POSTFIX);
        if (pre850FrontSide.exists()) {
            File frontSideFile = new File(directory, fileName + FRONT_POSTFIX);
            if (!pre850FrontSide.renameTo(frontSideFile)) {
                LOG.warn("Cannot rename pre850FrontSideFile to file name {}", frontSideFile.getAbsolutePath());
            }
        }

        File pre850RearSide = new File(pre850Directory, idBase64Encoded + REAR_POSTFIX);
        if (pre850RearSide.exists()) {
            File rearSideFile = new File(directory, fileName + REAR_POSTFIX);
            if (!pre850RearSide.renameTo(rearSideFile)) {
                LOG.warn("Cannot rename pre850RearSideFile to file name {}", rearSideFile.getAbsolutePath());
            }
        }
    }

    /**
     * Finds cached IDs by credential ID string and returns early without touching the database
     * when none match. Otherwise it deletes the rows and files. The list and change event are
     * updated only when no exception occurred.
     */
    void deleteIdsForCredential(MobileCredential mobileCredential) {
        List<DigitalId> idsToBeDeleted = new ArrayList();

        for (DigitalId id : mDigitalIds) {
            if (id.getCredentialId().equals(mobileCredential.getId()))
                idsToBeDeleted.add(id);
        }

        if (idsToBeDeleted.isEmpty()) {
            LOG.info("No Digital IDs linked to deleted mobile credential for site: {}", mobileCredential.getFacilityName());
            return;
        }

        try (final Database database = mDatabaseOpener.openDatabase()) {
            // The database delete is keyed by credential bytes alone, so it removes all of that
            // credential's rows, cached or not.
            database.deleteDigitalIdsForCredential(Util.decodeBase64(mobileCredential.getId()));

            final byte[] credentialId = Util.decodeBase64(mobileCredential.getId());
            for (DigitalId id : idsToBeDeleted) {
                final byte[] idBytes = Util.decodeBase64(id.getId());
                File frontSide = resolveFrontSideFile(credentialId, idBytes);
                if (!frontSide.delete()) {
                    LOG.warn("Front side of Digital ID was not deleted - {}", frontSide.getName());
                }
                // Deletion of the rear file is attempted only when the cached ID has a rear image.
                if (id.getRearSide() != null) {
                    File rearSide = resolveRearSideFile(credentialId, idBytes);
                    if (!rearSide.delete()) {
                        LOG.warn("Rear side of Digital ID was not deleted - {}", rearSide.getName());
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn("Failed to delete Digital IDs linked to deleted mobile credential for site: {}", mobileCredential.getFacilityName());
            // DeleteIdFailed is not MobileCredentialNotFound, so onError forwards it to the error
            // subject instead of calling back into this method.
            onError(mobileCredential, new DigitalIdError.DeleteIdFailed(e));
            return;
        }

        mDigitalIds.removeAll(idsToBeDeleted);
        mChangeSubject.onNext(new DigitalIdUpdateEvent(Collections.<DigitalId>emptyList(), idsToBeDeleted));
    }

    Observable<DigitalIdError> getDigitalIdUpdateErrors() {
        // Subscribers that arrive after a failed load receive that error first, followed by live
        // errors.
        return mLoadError == null ? mErrorSubject : mErrorSubject.startWith(mLoadError);
    }

    Observable<DigitalIdUpdateEvent> getDigitalIdUpdates() {
        if (mDigitalIds.isEmpty()) {
            return mChangeSubject;
        } else {
            // Emits one event with the current list as additions, then live changes. This event
            // wraps mDigitalIds itself rather than a copy.
            return Observable.merge(
                    Observable.just(new DigitalIdUpdateEvent(mDigitalIds, Collections.<DigitalId>emptyList())),
                    mChangeSubject
            );
        }
    }

    @Override
    public ChildServiceType getServiceType() {
        return ChildServiceType.DIGITAL_ID;
    }

    @Override
    public void onAfterSave(MobileCredential mobileCredential, Object digitalIds) {
        if (((List<DigitalIdUpdate>) digitalIds).isEmpty()) {
            mChangeSubject.onNext(new DigitalIdUpdateEvent(Collections.<DigitalId>emptyList(), Collections.<DigitalId>emptyList()));
            return;
        }

        final ArrayList<DigitalId> addedOrUpdatedDigitalId = new ArrayList<>();

        for (DigitalIdUpdate updatedId : (List<DigitalIdUpdate>) digitalIds) {
            if (updatedId.updateType == CloudItemUpdateType.ADD_OR_UPDATE) {
                for (DigitalId id : mDigitalIds) {
                    // getId holds update.id as received in deserializeUpdate, so the raw update ID
                    // string matches here.
                    if (id.getId().equals(updatedId.id) &&
                            id.getCredentialId().equals(mobileCredential.getId())) {
                        addedOrUpdatedDigitalId.add(id);
                        break;
                    }
                }
            }
        }

        // Copied because the next save clears mRemovedDigitalIds.
        mChangeSubject.onNext(new DigitalIdUpdateEvent(addedOrUpdatedDigitalId, new ArrayList<>(mRemovedDigitalIds)));
    }

    @Override
    public void onError(MobileCredential mobileCredential, Throwable error) {
        if (error instanceof CloudNetworkConnectionError.MobileCredentialNotFound) {
            LOG.info("Mobile credential has been deleted - deleting associated Digital IDs");
            deleteIdsForCredential(mobileCredential);
            return;
        }

        final DigitalIdError digitalIdError = (error instanceof DigitalIdError) ? (DigitalIdError) error : new DigitalIdError.Unexpected(error);
        mErrorSubject.onNext(digitalIdError);
    }

    @Override
    public void onSharedCredentialsRevoked(Collection<RevokedSharedCredential> revokedCredentials) {
        final List<DigitalId> idsToBeDeleted = new ArrayList();

        for (DigitalId id : mDigitalIds) {
            for (RevokedSharedCredential revokedCredential : revokedCredentials) {
                if (id.getCredentialId().equals(revokedCredential.getCredentialId())
                        && id.getSourceSiteFacilityId() == revokedCredential.getRevokedFacilityId()) {
                    idsToBeDeleted.add(id);
                    break;
                }
            }
        }

        if (idsToBeDeleted.isEmpty()) {
            LOG.debug("No Digital IDs to be removed for revoked shared credentials.");
            return;
        }

        mDigitalIds.removeAll(idsToBeDeleted);
        mChangeSubject.onNext(new DigitalIdUpdateEvent(Collections.emptyList(), idsToBeDeleted));
    }

    @Override
    public Object save(Database database, MobileCredential mobileCredential, final MobileCredentialUpdate update) {
        // Cleared first so that onAfterSave sees only removals from this batch. This also holds
        // for the empty-batch return just below.
        mRemovedDigitalIds.clear();

        if (update.digitalIds.isEmpty()) {
            return Collections.emptyList();
        }

        for (DigitalIdUpdate digitalIdUpdate : update.digitalIds) {
            // Index of the matching cached ID, or -1 when it is new.
            int idIterator = -1;
            boolean isFrontSideFileWritten = false;
            File frontSideFile = null;
            File rearSideFile = null;

            for (int i=0; i < mDigitalIds.size(); i++) {
                final DigitalId savedId = mDigitalIds.get(i);
                if (savedId.getId().equals(digitalIdUpdate.id) && savedId.getCredentialId().equals(mobileCredential.getId())) {
                    idIterator = i;
                    break;
                }
            }

            if (digitalIdUpdate.updateType == CloudItemUpdateType.ADD_OR_UPDATE) {
                try {
                    final DigitalId digitalId = deserializeUpdate(digitalIdUpdate, mobileCredential);

                    final byte[] credentialId = Util.decodeBase64(mobileCredential.getId());
                    final byte[] digitalIdId = Util.decodeBase64(digitalId.getId());

                    frontSideFile = resolveFrontSideFile(credentialId, digitalIdId);
                    // The write result decides whether the catch block removes this file.
                    isFrontSideFileWritten = Util.writeToInternalStorage(frontSideFile, digitalId.getFrontSide());

                    if(digitalId.getRearSide() != null) {
                        rearSideFile = resolveRearSideFile(credentialId, digitalIdId);
                        Util.writeToInternalStorage(rearSideFile, digitalId.getRearSide());
                    }

                    database.addDigitalId(new Database.DigitalId(
                            credentialId,
                            digitalIdId,
                            digitalId.getName(),
                            digitalId.getActivationTime(),
                            digitalId.getExpiryTime(),
                            digitalId.getStatusValue(),
                            digitalId.getStatusType().toString(),
                            digitalId.getSourceSiteFacilityId()
                    ));

                    LOG.debug("Digital ID update received for credential {} ({})", mobileCredential.getId(), digitalId.getId());

                    // When a new version has no rear image, any rear file left from the previous
                    // version is deleted. Deleting a missing file just returns false, and the
                    // result is ignored.
                    if (digitalId.getRearSide() == null) {
                        resolveRearSideFile(credentialId, digitalIdId).delete();
                    }

                    if (idIterator >= 0) {
                        // Replacing in place keeps the list position of existing IDs; new ones go
                        // to the end.
                        mDigitalIds.set(idIterator, digitalId);
                    } else {
                        mDigitalIds.add(digitalId);
                    }
                } catch (Exception | EncryptionError e) {
                    LOG.error("Error trying to add Digital ID to the database", e);

                    // Cleanup runs only for a new ID whose front side write returned true. The rear file is
                    // deleted only if its path was resolved, and a deserialization failure writes
                    // nothing.
                    if (isFrontSideFileWritten && idIterator < 0) {
                        if (!frontSideFile.delete()) {
                            LOG.error("Failed to delete Digital ID from storage");
                        }
                        if(rearSideFile != null && !rearSideFile.delete()) {
                            LOG.error("Failed to delete Digital ID from storage");
                        }
                    }

                    onError(mobileCredential, new DigitalIdError.AddIdFailed(e));
                }
            } else if (digitalIdUpdate.updateType == CloudItemUpdateType.DELETE) {
                try {
                    // The row is deleted even when the ID is not cached, but files are deleted and
                    // the removal recorded only for cached IDs.
                    database.deleteDigitalId(Util.decodeBase64(mobileCredential.getId()), Util.decodeBase64(digitalIdUpdate.id));
                    LOG.debug("Digital ID deleted from credential {} ({})", mobileCredential.getId(), digitalIdUpdate.id);

                    if (idIterator >= 0) {
                        DigitalId digitalId = mDigitalIds.remove(idIterator);

                        byte[] credentialId = Util.decodeBase64(mobileCredential.getId());
                        byte[] id = Util.decodeBase64(digitalId.getId());

                        File frontSide = resolveFrontSideFile(credentialId, id);
                        if(!frontSide.delete()) {
                            LOG.warn("Front side of Digital ID was not deleted - {}", frontSide.getName());
                        }

                        if(digitalId.getRearSide() != null) {
                            File rearSide = resolveRearSideFile(credentialId, id);
                            if(!rearSide.delete()) {
                                LOG.warn("Rear side of Digital ID was not deleted - {}", rearSide.getName());
                            }
                        }

                        mRemovedDigitalIds.add(digitalId);
                    }
                } catch (final Exception | DigitalIdError e) {
                    LOG.error("Error trying to delete Digital ID from the database", e);
                    onError(mobileCredential, new DigitalIdError.DeleteIdFailed(e));
                }
            }
        }

        // Handed back as an Object so that onAfterSave can see which IDs were in the batch.
        return update.digitalIds;
    }
}
