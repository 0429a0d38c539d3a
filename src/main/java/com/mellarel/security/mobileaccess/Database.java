/*
 * Declares the store's operations by record kind, many keyed by a credential id byte array and
 * some by an int facility id. beginTransaction hands out a Transaction for grouping calls, and
 * close, taken from AutoCloseable, lets a Database sit in try-with-resources. The nested classes
 * are the rows, with final package-visible fields set once in the constructor. Their arrays and
 * Dates are kept as given rather than copied, so a caller that changes an array changes the row.
 */
package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's SQLite store: credentials, FIDO keys, notifications, keys and Digital IDs. Its record classes are the rows; DefaultDatabase is the implementation.
 */
interface Database extends AutoCloseable {
    Transaction beginTransaction();

    boolean containsFidoCredentials();

    void addFidoCredential(FidoCredential cred);

    /**
     * Selects by credential id, while the overload below selects by facility id; both return a
     * list rather than a single key.
     */
    List<FidoCredential> getFidoCredentials(byte[] credentialId);

    List<FidoCredential> getFidoCredentials(int facilityId);

    void deleteFidoCredential(byte[] credentialId);

    void markMobileCredentialRevoked(byte[] credentialId);

    void setLastUpdateUri(byte[] credentialId, URI lastUpdateUri);

    URI getLastUpdateUri(byte[] credentialId);

    void addMobileCredential(MobileCredential mobileCredential);

    List<MobileCredential> getMobileCredentials(MobileCredentialFilter filter);

    MobileCredential getMobileCredential(byte[] credentialId);

    /**
     * One overload removes by facility id, the other by credential id.
     */
    void deleteMobileCredential(int facilityId);

    void deleteMobileCredential(byte[] credentialId);

    /**
     * Returns the id of a credential for the facility rather than the row itself;
     * getMobileCredential turns that id into a row.
     */
    byte[] findMobileCredentialToUse(int facilityId);

    void setMobileCredentialSessionUri(byte[] credentialId, URI sessionUri);

    /**
     * Returns a BroadcastNotification instead of void; copy(newId) builds one that differs from
     * its source only in id.
     */
    BroadcastNotification addNotification(BroadcastNotification notification);

    BroadcastNotification getNotification(Long id);

    List<BroadcastNotification> getNotifications();

    /**
     * Takes boxed Long ids, the same type as BroadcastNotification.id.
     */
    void deleteNotifications(Long[] ids);

    void setNotificationStatus(Long id, NotificationStatus status);

    void addSiteE2eKey(SiteE2eKey key);

    List<SiteE2eKey> getSiteE2eKeys();

    void deleteSiteE2eKeysForCredential(byte[] credentialId);

    void addDigitalId(DigitalId digitalId);

    List<DigitalId> getDigitalIds();

    void deleteDigitalId(byte[] credentialId, byte[] digitalId);

    void deleteDigitalIdsForCredential(byte[] credentialId);

    void addSaltoKey(SaltoKey saltoKey);

    List<SaltoKey> getSaltoKeys();

    void deleteSaltoKey(byte[] credentialId, UUID saltoServerId);

    void deleteSaltoKeysForCredential(byte[] credentialId);

    /**
     * Takes both keys, while deleteSharedCredentials takes only the credential id.
     */
    void deleteSharedCredential(byte[] credentialId, int facilityId);

    void deleteSharedCredentials(byte[] credentialId);

    void addSharedCredential(byte[] credentialId, SharedCredential sharedCredential);

    List<SharedCredential> getSharedCredentials(byte[] credentialId);

    /**
     * The E2E IV and the encrypted secret key are single values, not tied to any credential id.
     */
    void setE2eIv(String e2eIv);

    String getE2eIv();

    void setEncryptedE2eSecretKey(String encryptedSecretKey);

    String getEncryptedE2eSecretKey();

    /**
     * Holds one time for the whole store, since it takes no credential parameter.
     */
    void setLastUpdateTime(Date lastUpdateAllDigitalIdsTime);

    Date getLastUpdateTime();

    /**
     * Returns a primitive int array, the type that ArrayUtils.contains searches.
     */
    int[] getRegisteredFacilityIds();

    /**
     * Redeclared without a throws clause, so callers need not catch the Exception that
     * AutoCloseable.close declares.
     */
    @Override
    void close();

    /** A stored FIDO key of a mobile credential. */
    class FidoCredential {
        final byte[] credentialId;
        final String appId;
        final byte[] aaid;
        final byte[] keyId;

        FidoCredential(byte[] credentialId, String appId, byte[] aaid, byte[] keyId) {
            this.credentialId = credentialId;
            this.appId = appId;
            this.aaid = aaid;
            this.keyId = keyId;
        }
    }

    /** A stored mobile credential. */
    class MobileCredential {
        final byte[] credentialId;
        final int facilityId;
        final String name;
        final Date registrationDate;
        final URI sessionUri;
        final boolean revoked;

        MobileCredential(byte[] credentialId, int facilityId, String name, Date registrationDate, URI sessionUri, boolean revoked) {
            this.credentialId = credentialId;
            this.facilityId = facilityId;
            this.name = name;
            this.registrationDate = registrationDate;
            this.sessionUri = sessionUri;
            this.revoked = revoked;
        }

        /** From a stored row: the date in seconds, the session URL as text. */
        MobileCredential(byte[] credentialId, int facilityId, String name, long registrationDateSeconds, String sessionUrl, boolean revoked) {
            // Converts seconds to milliseconds in long arithmetic, so 90 gives 90000 ms. A null
            // URL gives a null URI, and URI.create throws IllegalArgumentException on malformed
            // text.
            this(credentialId, facilityId, name, new Date(registrationDateSeconds * 1000),
                    sessionUrl == null ? null : URI.create(sessionUrl), revoked);
        }
    }

    /** A stored push notification. */
    class BroadcastNotification {
        /**
         * Boxed, so the id can be null; getNotification and deleteNotifications use Long as well.
         */
        final Long id;
        final byte[] credentialId;
        final String title;
        final String body;
        final Date occurrenceTime;
        final NotificationStatus status;

        BroadcastNotification(Long id, byte[] credentialId, String title, String body, Date occurrenceTime, NotificationStatus status) {
            this.id = id;
            this.credentialId = credentialId;
            this.title = title;
            this.body = body;
            this.occurrenceTime = occurrenceTime;
            this.status = status;
        }

        /**
         * Keeps every other field, sharing the same credentialId array and Date object with the
         * source row.
         */
        BroadcastNotification copy(Long newId) {
            return new BroadcastNotification(newId, credentialId, title, body, occurrenceTime, status);
        }
    }

    /** The stored E2E key of the site of a credential. */
    class SiteE2eKey {
        final byte[] credentialId;
        final byte[] siteE2eKey;

        SiteE2eKey(byte[] credentialId, byte[] siteE2eKey) {
            this.credentialId = credentialId;
            this.siteE2eKey = siteE2eKey;
        }
    }

    /** A stored Digital ID (its images are files, not rows). */
    class DigitalId {
        final byte[] credentialId;
        /**
         * Together with credentialId, this is the pair of keys that deleteDigitalId takes.
         */
        final byte[] id;
        final String name;
        final Date activationTime;
        final Date expiryTime;
        final String statusValue;
        final String statusType;
        final int sourceSiteFacilityId;

        DigitalId(byte[] credentialId, byte[] id, String name, Date activationTime, Date expiryTime,
                  String statusValue, String statusType, int sourceSiteFacilityId) {
            this.credentialId = credentialId;
            this.id = id;
            this.name = name;
            this.activationTime = activationTime;
            this.expiryTime = expiryTime;
            this.statusValue = statusValue;
            this.statusType = statusType;
            this.sourceSiteFacilityId = sourceSiteFacilityId;
        }
    }

    /** A stored Salto key. */
    class SaltoKey {
        final byte[] credentialId;
        /**
         * Together with credentialId, this is the pair of keys that deleteSaltoKey takes.
         */
        final UUID saltoServerId;
        final String name;
        final String value;
        final Date issueTime;
        final Date expiryTime;
        final int sourceSiteFacilityId;

        SaltoKey(byte[] credentialId, UUID saltoServerId, String name, String value, Date issueTime, Date expiryTime,
                 int sourceSiteFacilityId) {
            this.credentialId = credentialId;
            this.saltoServerId = saltoServerId;
            this.name = name;
            this.value = value;
            this.issueTime = issueTime;
            this.expiryTime = expiryTime;
            this.sourceSiteFacilityId = sourceSiteFacilityId;
        }
    }

    /** A stored site that a credential is shared with. */
    class SharedCredential {
        /**
         * Holds no credential id; addSharedCredential and getSharedCredentials pass it alongside.
         */
        final String name;
        final int facilityId;

        SharedCredential(String name, int facilityId) {
            this.name = name;
            this.facilityId = facilityId;
        }
    }
}
