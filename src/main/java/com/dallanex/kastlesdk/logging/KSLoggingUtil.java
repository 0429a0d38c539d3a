/*
 * Builds plain-text diagnostic sections for the SDK's logs. Each public static method assembles
 * one labelled section and returns it as a String. The values come from stored preferences,
 * singleton managers, Android Build fields and the local database. A section usually starts with a
 * title and a newline, followed by label and value pairs joined by ":" or "-" and separated by ",
 * ". Methods that query the database open an instance, read what they need and close it before
 * formatting, so the text is built from in-memory lists. The class keeps no mutable state, so the
 * methods can be called in any order and combined as the caller likes.
 */
package com.dallanex.kastlesdk.logging;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsManager;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.ble.util.KSPermissionUtil;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEncryptionCredentialsGUID;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCipherData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import java.util.Date;
import java.util.List;

public class KSLoggingUtil {

    /**
     * Fully qualified class name, passed as the tag to KSLogger.exception when an optional value
     * cannot be read while a section is being built.
     */
    private static final String loggingClassName = KSLoggingUtil.class.getName();

    /**
     * This method helps to provide user meta information.
     *
     * @param context Reference of {@link Context}
     */
    public static String userMetaInformation(final Context context) {
        // The output is one header line followed by comma-separated "label:value" pairs. Some
        // pairs appear only for residential enterprises, and others only with an Allegion
        // subscription. The section ends with card format ids when the database holds card
        // details.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("User Meta Information");
        loggerMessage.append("\n");
        loggerMessage.append("Email");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.getEmailId());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("CardHolder Id");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.getCardId());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Enterprise");
        loggerMessage.append(":");
        // The residential flag is read here and again below, and each read picks its own block:
        // the enterprise label here, and the hands-free details next.
        if (KSAppPreference.isEnterpriseTypeResidential()) {
            loggerMessage.append("Residential");
        } else {
            loggerMessage.append("Commercial");
        }
        loggerMessage.append(",");
        loggerMessage.append(" ");
        // Hands-free support and the list of enabled ids are logged only for residential
        // enterprises, so commercial output goes straight from the enterprise type to the Allegion
        // subscription.
        if (KSAppPreference.isEnterpriseTypeResidential()) {
            loggerMessage.append("isHandsFreeSupportedForResidential");
            loggerMessage.append(":");
            loggerMessage.append(KSAppPreference.isHandfreeSupportedForResidential());
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("handsFreeSupportedInstIds");
            loggerMessage.append(":");
            loggerMessage.append("(");
            loggerMessage.append(KSAppPreference.getHandsFreeEnableInstIdList());
            loggerMessage.append(")");
            loggerMessage.append(",");
            loggerMessage.append(" ");
        }
        loggerMessage.append("Allegion Lock Subscription");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.isAllegion2LocksSupported());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        // The four Allegion detail pairs that follow appear only when the Allegion lock
        // subscription flag is true. Otherwise only the subscription flag itself is written.
        if (KSAppPreference.isAllegion2LocksSupported()) {
            loggerMessage.append("isAllegionEnrollmentCompleted");
            loggerMessage.append(":");
            loggerMessage.append(KSAppPreference.isAllegionEnrollmentFlag());
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("isAllegionRightsFetched");
            loggerMessage.append(":");
            loggerMessage.append(KSAppPreference.isAllegionRightsFetched());
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("isAllegionPayloadFetched");
            loggerMessage.append(":");
            loggerMessage.append(KSAppPreference.isAllegionPayloadFetched());
            loggerMessage.append(",");
            loggerMessage.append(" ");
            // Tokens are secrets; only their presence is logged
            loggerMessage.append("AllegionIdToken");
            loggerMessage.append(":");
            // TextUtils.isEmpty treats both null and "" as absent, so an empty stored token logs
            // "Not Exists".
            loggerMessage.append(!TextUtils.isEmpty(KSAppPreference.getAllegionIdToken()) ? "Exists" : "Not Exists");
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("AllegionAccessToken");
            loggerMessage.append(":");
            loggerMessage.append(!TextUtils.isEmpty(KSAppPreference.getAllegionAccessToken()) ? "Exists" : "Not Exists");
            loggerMessage.append(",");
            loggerMessage.append(" ");
        }
        loggerMessage.append("FCM Token Status");
        loggerMessage.append(":");
        // Unlike the Allegion tokens, this checks only for null, so an empty string counts as
        // "Exists".
        loggerMessage.append(KSAppPreference.getFCMToken() != null ? "Exists" : "Not Exists");
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Default Building Id");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.getDefaultBuildingID());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("BLE Scanning Service UUID's");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.getServiceUUID());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isAppUpdatedRequiredForAuthorizedReader");
        loggerMessage.append(":");
        // Logs whatever Utils.hasVersionChanged returns under the authorized-reader update label.
        loggerMessage.append(Utils.hasVersionChanged());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isPKOCKEYExists");
        loggerMessage.append(":");
        // If the key check throws, the exception is logged and nothing is appended after
        // "isPKOCKEYExists:". The comma that follows is still written, so the pair reads as an
        // empty value and the section goes on.
        try {
            loggerMessage.append(KSPKOCCredentialsManager.getInstance().hasKeyPair());
        } catch (Exception e) {
            KSLogger.exception(null, loggingClassName, e);
        }
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isPKOCKEYPendingInPushingToServer");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.isPKOCKeySyncingPending());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("publicKeyPKOCHexString");
        loggerMessage.append(":");
        String pkocHexString = Utils.getPkocCredentials();
        // Only the first and last five characters of the key are shown
        loggerMessage.append(TextUtils.isEmpty(pkocHexString) || pkocHexString.length() <= 11 ? null
                : pkocHexString.substring(0, 5) + "*****" + pkocHexString.substring(pkocHexString.length() - 5));
        // Card details are read while the database is open, and the instance is closed before the
        // list is formatted. A null database leaves the list null, and then the card section is
        // left out.
        KSAppDatabase db = KSDatabaseUtil.getDatabaseInstance(context);
        List<KSCardDetailsNetworkData> ksCardDetailsNetworkDataList = null;
        if (db != null) {
            ksCardDetailsNetworkDataList = KSDatabaseUtil.getCardDetailsList(db);
            KSDatabaseUtil.closeDatabase(db);
        }
        // The separator is written here rather than after the key, because the key pair is the
        // last one written when no cards exist.
        if (ksCardDetailsNetworkDataList != null && ksCardDetailsNetworkDataList.size() > 0) {
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("cardFormatIdDetails");
            loggerMessage.append(":");
            int count = 0;
            StringBuilder cardFormatId = new StringBuilder();
            cardFormatId.append("[");
            // The running count is compared with the list size so that a comma goes only between
            // ids. Card format ids 7 and 9 give "[7,9]", with no spaces and no trailing comma.
            for (KSCardDetailsNetworkData ksCardDetailsNetworkData_ : ksCardDetailsNetworkDataList) {
                count++;
                cardFormatId.append(ksCardDetailsNetworkData_.getCardFormatId());
                if (ksCardDetailsNetworkDataList.size() != count) {
                    cardFormatId.append(",");
                }
            }
            cardFormatId.append("]");
            loggerMessage.append(cardFormatId);
        }
        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain the current application status.
     *
     * @param context Reference of {@link Context}
     * @return Returns Current Application Status
     */
    public static String currentApplicationStatus(Context context) {
        // Reports the BLE service and screen flags held by the KSBLEManager and
        // KSBLEServiceDataModel singletons. Only the power-saver value needs the context.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Current Application Status: ");
        loggerMessage.append("\n");
        loggerMessage.append("isPowerSaverEnabled");
        loggerMessage.append(":");
        // With a null context, nothing is appended after "isPowerSaverEnabled:", but the remaining
        // pairs are still written.
        if (context != null) {
            loggerMessage.append(KSBLEUtil.isPowerSaveModeOn(context));
        }
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isHomeScreenInFront");
        loggerMessage.append(":");
        loggerMessage.append(KSBLEManager.getInstance().isHomeScreenInFront());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isDeviceScreenOn");
        loggerMessage.append(":");
        loggerMessage.append(KSBLEServiceDataModel.getInstance().isIsDeviceScreenActionOn());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isAppScreenOn");
        loggerMessage.append(":");
        loggerMessage.append(KSBLEServiceDataModel.getInstance().isIsAppScreenOn());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isBLEServiceDataSetupCompleted");
        loggerMessage.append(":");
        loggerMessage.append(KSBLEServiceDataModel.getInstance().isSetupCompleted());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isBLEServiceRunning");
        loggerMessage.append(":");
        loggerMessage.append(KSBLEServiceDataModel.getInstance().isBLEServiceRunning());

        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain status of other features like Glimpse and Touchless elevator.
     */
    public static String otherFeatureSubscriptionStatus() {
        // Returns the two subscription flags, read straight from preferences, as one short
        // section.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Other Feature Subscription Status");
        loggerMessage.append("\n");
        loggerMessage.append("hasGlimpseSubscription");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.isGlimpseEnabled());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("hasTouchlessElevatorSubscription");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.isTouchlessSubscriptionEnabled());
        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain basic information about reader.
     *
     * @param context Reference of {@link Context}
     */
    public static String readersInformation(final Context context) {
        // Counts the stored readers and how many are assigned, then describes each reader in a
        // braced list. After that come the refresh state, the toured reader ids, the enterprise
        // GUID records and the last refresh time. With a null context the counts stay at 0 and
        // both lists stay null, so only the trailing fields are logged.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Readers Specific Information");
        loggerMessage.append("\n");
        loggerMessage.append("Readers Count");
        loggerMessage.append(":");
        List<KSReaderNetworkData> ksReaderNetworkDataList = null;
        int readersCount = 0;
        List<KSEncryptionCredentialsGUID> ksEncryptionCredentialsGUIDList = null;
        if (context != null) {
            // Reader rows and encryption GUID rows are both read from the same database instance
            // before it is closed. Everything after this point formats the in-memory lists.
            KSAppDatabase db = KSDatabaseUtil.getDatabaseInstance(context);
            ksReaderNetworkDataList = KSDatabaseUtil.getReadersData(db);
            ksEncryptionCredentialsGUIDList = db.daoAccess().getEncryptionCredentialsGUID();
            KSDatabaseUtil.closeDatabase(db);
            if (ksReaderNetworkDataList != null) {
                readersCount = ksReaderNetworkDataList.size();
            }
        }
        loggerMessage.append(readersCount);
        loggerMessage.append(",");
        loggerMessage.append(" ");
        // Present only when at least one reader is stored. It counts readers whose getIsAssigned
        // returns true. Example: three readers with two assigned give "Assigned Reader Count:2".
        if (ksReaderNetworkDataList != null && ksReaderNetworkDataList.size() > 0) {
            loggerMessage.append("Assigned Reader Count");
            loggerMessage.append(":");
            int assignedReaderCount = 0;
            for (KSReaderNetworkData ksReaderNetworkData_ : ksReaderNetworkDataList) {
                if (ksReaderNetworkData_.getIsAssigned()) {
                    assignedReaderCount++;
                }
            }
            loggerMessage.append(assignedReaderCount);
            loggerMessage.append(",");
            loggerMessage.append(" ");
        }
        if (ksReaderNetworkDataList != null && ksReaderNetworkDataList.size() > 0) {
            loggerMessage.append("Readers Information");
            loggerMessage.append(":");
            StringBuilder readerInfo = new StringBuilder();
            int count = 0;
            readerInfo.append("{");
            // Each reader becomes one parenthesised group of "label-value" pairs. Groups are
            // separated by ", " inside "{" and "}".
            for (KSReaderNetworkData ksReaderNetworkData : ksReaderNetworkDataList) {
                // process() is called on each reader before any getter is read, so every field
                // logged below reflects the reader after that call.
                ksReaderNetworkData.process();
                readerInfo.append("(");
                readerInfo.append("readerID");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getReaderId());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("description");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getDescription());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("readerNumber");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getReaderNumber());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("serialNumber");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getSerialNumber());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("companyId");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getCompanyID());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("isAssigned");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getIsAssigned());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("readerModeOfOperation");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getModeOfOperationString());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("readerLocation");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getReaderLocationString());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("isSmartElevatorReader");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.isSmartElevatorReader());
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("isWirelessReader");
                readerInfo.append("-");
                // The wireless and Wiegand checks are delegated to KSBLEServiceHelper, so these
                // flags follow that helper's rules rather than a field stored on the reader.
                readerInfo.append(KSBLEServiceHelper.isWirelessReader(ksReaderNetworkData));
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("isReaderPublicKeyExists");
                readerInfo.append("-");
                readerInfo.append(!TextUtils.isEmpty(ksReaderNetworkData.getReaderPublicKey()));
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("shouldWriteWeigendCredentialsCommand");
                readerInfo.append("-");
                // The && short-circuits. A null config type yields false without calling
                // isWiegandOpenDoorReader.
                readerInfo.append(ksReaderNetworkData.getReaderConfigType() != null && KSBLEServiceHelper.isWiegandOpenDoorReader(ksReaderNetworkData));
                readerInfo.append(",");
                readerInfo.append(" ");
                // The credential-bits pair is written only when a value is present, so reader
                // groups can differ in length.
                if (ksReaderNetworkData.getWiegandCredentialBits() != null) {
                    readerInfo.append("readerWeigendCredentialsBitsLength");
                    readerInfo.append("-");
                    readerInfo.append(ksReaderNetworkData.getWiegandCredentialBits());
                    readerInfo.append(",");
                    readerInfo.append(" ");
                }
                readerInfo.append("isWeigendDoorCredentialsExists");
                readerInfo.append("-");
                readerInfo.append(!TextUtils.isEmpty(ksReaderNetworkData.getDoorCredential()));
                readerInfo.append(",");
                readerInfo.append(" ");
                readerInfo.append("readerModeOfOperationType");
                readerInfo.append("-");
                readerInfo.append(ksReaderNetworkData.getModeOfOperation());
                // The hands-free subtype is added only when the mode string equals "Hands Free",
                // ignoring case. The checks run in order: LEQ, automatic, turnstile, elevator,
                // then a generic label, and the first one that is true wins. So a reader that
                // reports both LEQ and elevator is logged as LEQ.
                if (ksReaderNetworkData.getModeOfOperationString().equalsIgnoreCase("Hands Free")) {
                    if (ksReaderNetworkData.isLEQReader()) {
                        readerInfo.append(",");
                        readerInfo.append(" ");
                        readerInfo.append("HandsFree");
                        readerInfo.append("-");
                        readerInfo.append("LEQ");
                    } else if (ksReaderNetworkData.isAutomaticReader()) {
                        readerInfo.append(",");
                        readerInfo.append(" ");
                        readerInfo.append("HandsFree");
                        readerInfo.append("-");
                        readerInfo.append("Automatic");
                    } else if (ksReaderNetworkData.isTurnsTileReader()) {
                        readerInfo.append(",");
                        readerInfo.append(" ");
                        readerInfo.append("HandsFree");
                        readerInfo.append("-");
                        readerInfo.append("Turnstile");
                    } else if (ksReaderNetworkData.isElevatorReader()) {
                        readerInfo.append(",");
                        readerInfo.append(" ");
                        readerInfo.append("HandsFree");
                        readerInfo.append("-");
                        readerInfo.append("Elevator");
                    } else {
                        readerInfo.append(",");
                        readerInfo.append(" ");
                        readerInfo.append("HandsFree");
                        readerInfo.append("-");
                        readerInfo.append("Hands Free");
                    }
                }
                readerInfo.append(")");
                count++;
                // The separator is added only while more readers remain. With two readers the list
                // reads "{(...), (...)}".
                if (count < ksReaderNetworkDataList.size()) {
                    readerInfo.append(",");
                    readerInfo.append(" ");
                }
            }
            readerInfo.append("}");
            loggerMessage.append(readerInfo);
            loggerMessage.append(",");
            loggerMessage.append(" ");
        }
        loggerMessage.append("Readers Refresh Expired");
        loggerMessage.append(":");
        // Passes the stored last refresh time and a window of 604800000 ms to
        // KSBLEUtil.isReadersRefreshDue. That window is seven days (7 × 24 × 3600 × 1000).
        loggerMessage.append(KSBLEUtil.isReadersRefreshDue(KSAppPreference.getReadersRefreshTime(), 604800000L));
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isReaderTouringCompleted");
        loggerMessage.append("-");
        // The value appended is whatever KSAllegionTouringUtil.getTouredReaderIds returns, not a
        // boolean, whatever the label says.
        loggerMessage.append(KSAllegionTouringUtil.getTouredReaderIds());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Enterprise Guid");
        loggerMessage.append("-");
        // Each GUID record is written as "(...)," with its comma closing the group, so the last
        // record also ends in a comma before the space below. With no records, the text reads
        // "Enterprise Guid- Last Readers Refresh Time:...".
        if (ksEncryptionCredentialsGUIDList != null && ksEncryptionCredentialsGUIDList.size() > 0) {
            for (KSEncryptionCredentialsGUID ksEncryptionCredentialsGUID : ksEncryptionCredentialsGUIDList) {
                loggerMessage.append("(");
                loggerMessage.append("Enterprise Guid");
                loggerMessage.append("-");
                loggerMessage.append(ksEncryptionCredentialsGUID.getEnterpriseId());
                loggerMessage.append(",");
                loggerMessage.append("Obfuscated Guid");
                loggerMessage.append("-");
                loggerMessage.append(ksEncryptionCredentialsGUID.getObfuscatedGuid());
                loggerMessage.append(",");
                loggerMessage.append("Source Guid");
                loggerMessage.append("-");
                loggerMessage.append(ksEncryptionCredentialsGUID.getSourceGuid());
                loggerMessage.append(")");
                loggerMessage.append(",");
            }
        }
        loggerMessage.append(" ");
        loggerMessage.append("Last Readers Refresh Time");
        loggerMessage.append(":");
        // A stored time of 0 or less appends an empty string. Otherwise the epoch milliseconds are
        // turned into a Date and printed with Date.toString in the device's default time zone.
        loggerMessage.append(KSAppPreference.getReadersRefreshTime() > 0 ? new Date(KSAppPreference.getReadersRefreshTime()).toString() : "");
        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain the status of Dallanex Remote Unlock Subscription.
     */
    public static String remoteUnlockSubscriptionStatus() {
        // Returns four remote-unlock values from preferences: the two subscription flags, then the
        // per-reader-group geofence and non-geofence settings.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Dallanex Remote Unlock Subscription Status : ");
        loggerMessage.append("\n");
        loggerMessage.append("Remote Unlock with Geo-fence Subscription");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.isRemoteUnlockWithGeofenceEnabled());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Remote Unlock without Geo-fence Subscription");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.isRemoteUnlockWithoutGeofenceEnabled());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Remote Unlock with Geo-fence on reader level");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.getGeofenceBasedRemoteUnlockOnReaderGroup());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Remote Unlock without Geo-fence on reader level");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.getNonGeofenceBasedRemoteUnlockOnReaderGroup());
        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain feature status of Touchless Smart Elevator.
     *
     * @param context Reference of {@link Context}
     */
    public static String touchlessElevatorStatus(final Context context) {
        // Always logs the subscription flag. It adds per-building elevator details when a context
        // is given, the database opens, and at least one building is found.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Touchless Smart Elevator Status");
        loggerMessage.append("\n");
        loggerMessage.append("isTouchlessElevatorSubscriptionEnabled");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.isTouchlessSubscriptionEnabled());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        List<KSElevatorBuilding> ksElevatorBuildingList = null;
        if (context != null) {
            KSAppDatabase db = KSDatabaseUtil.getDatabaseInstance(context);
            if (db != null) {
                // The building list is built by KSBLEServiceHelper.getElevatorBuildings from three
                // queries on the same open database: reader subscriptions, building details and
                // floor details. The database is closed right after, and all later formatting uses
                // the returned list.
                ksElevatorBuildingList = KSBLEServiceHelper.getElevatorBuildings(db.daoAccess().getReaderInstSubscriptions(), db.daoAccess().getElevatorBuildingDetails(), db.daoAccess().getElevatorFloorDetails());
                KSDatabaseUtil.closeDatabase(db);
            }
        }
        if (ksElevatorBuildingList != null && ksElevatorBuildingList.size() > 0) {
            loggerMessage.append("Elevator Building Information");
            loggerMessage.append(":");
            StringBuilder elevatorBuildingInfo = new StringBuilder();
            int count = 0;
            elevatorBuildingInfo.append("{");
            for (KSElevatorBuilding ksElevatorBuilding_ : ksElevatorBuildingList) {
                elevatorBuildingInfo.append("(");
                elevatorBuildingInfo.append("elevatorBuildingId");
                elevatorBuildingInfo.append("-");
                elevatorBuildingInfo.append(ksElevatorBuilding_.getBuildingId());
                elevatorBuildingInfo.append(",");
                elevatorBuildingInfo.append(" ");
                elevatorBuildingInfo.append("elevatorBuildingNumber");
                elevatorBuildingInfo.append("-");
                elevatorBuildingInfo.append(ksElevatorBuilding_.getBuildingNumber());
                elevatorBuildingInfo.append(",");
                elevatorBuildingInfo.append(" ");
                // The default floor is read once and reused for three pairs. A building without
                // one logs "hasDefaultFloor-false", and both floor fields then append null, which
                // prints as "null".
                KSElevatorFloor defaultFloor = ksElevatorBuilding_.getDefaultFloor();
                elevatorBuildingInfo.append("hasDefaultFloor");
                elevatorBuildingInfo.append("-");
                elevatorBuildingInfo.append(defaultFloor != null);
                elevatorBuildingInfo.append(",");
                elevatorBuildingInfo.append(" ");
                elevatorBuildingInfo.append("defaultFloorId");
                elevatorBuildingInfo.append("-");
                elevatorBuildingInfo.append(defaultFloor != null ? defaultFloor.getFloorId() : null);
                elevatorBuildingInfo.append(",");
                elevatorBuildingInfo.append(" ");
                elevatorBuildingInfo.append("defaultFloorButtonLabel");
                elevatorBuildingInfo.append("-");
                elevatorBuildingInfo.append(defaultFloor != null ? defaultFloor.getButtonLabel() : null);
                elevatorBuildingInfo.append(")");
                count++;
                // Commas go only between building groups, so the braced list has no trailing
                // separator.
                if (count < ksElevatorBuildingList.size()) {
                    elevatorBuildingInfo.append(",");
                    elevatorBuildingInfo.append(" ");
                }
            }
            elevatorBuildingInfo.append("}");
            loggerMessage.append(elevatorBuildingInfo);
        }

        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain the permission status.
     */
    public static String permissionStatus() {
        // The whole section comes from KSPermissionUtil.getPermissionStatus. This method adds no
        // header or formatting of its own.
        return KSPermissionUtil.getPermissionStatus();
    }

    /**
     * This method helps to obtain status of the security token and of the user.
     */
    public static String tokenStatus() {
        // "Valid" here means only that a security token string is stored and not empty. Nothing
        // about the token's contents or age is checked. The user status comes separately from
        // KSBLEUtil.isUserRegistered.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("TokenStatus");
        loggerMessage.append(":");
        if (!TextUtils.isEmpty(KSAppPreference.getSecurityToken())) {
            loggerMessage.append("Valid");
        } else {
            loggerMessage.append("Invalid");
        }
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("UserStatus");
        loggerMessage.append(":");
        if (KSBLEUtil.isUserRegistered()) {
            loggerMessage.append("Valid");
        } else {
            loggerMessage.append("Invalid");
        }
        return loggerMessage.toString();
    }

    /**
     * This method helps to provide information about user's preference.
     */
    public static String userPreferenceStatus() {
        // Logs sound, vibration and unlock distance, then three mode-of-operation values and the
        // offline preference state. Working-day and working-hour details are added only for
        // non-residential enterprises.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("User Preference Status");
        loggerMessage.append("\n");
        loggerMessage.append("Sound");
        loggerMessage.append(":");
        loggerMessage.append(KSUserPreferenceUtil.getSoundEnabled() ? "On" : "Off");
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Vibration");
        loggerMessage.append(":");
        loggerMessage.append(KSUserPreferenceUtil.getVibrateEnabled() ? "On" : "Off");
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Unlock Door Distance");
        loggerMessage.append(":");
        loggerMessage.append(KSUserPreferenceUtil.getUnlockDoorDistance());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        int enterpriseAccessMode = KSAppPreference.getEnterpriseModeOfOperation();
        loggerMessage.append("Enterprise Mode Of Operation");
        loggerMessage.append(":");
        // Only the stored codes 4, 2 and 1 are mapped to names, here and for the user mode below.
        // Any other code leaves the value after "Enterprise Mode Of Operation:" empty, and the
        // next separator still follows.
        if (enterpriseAccessMode == 4) {
            loggerMessage.append("Foreground");
        } else if (enterpriseAccessMode == 2) {
            loggerMessage.append("Low Power Mode");
        } else if (enterpriseAccessMode == 1) {
            loggerMessage.append("Hands Free");
        }
        loggerMessage.append(",");
        loggerMessage.append(" ");
        int userAccessMode = KSAppPreference.getUserModeOfOperation();
        loggerMessage.append("User Mode Of Operation");
        loggerMessage.append(":");
        if (userAccessMode == 4) {
            loggerMessage.append("Foreground");
        } else if (userAccessMode == 2) {
            loggerMessage.append("Low Power Mode");
        } else if (userAccessMode == 1) {
            loggerMessage.append("Hands Free");
        }
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("SDK Mode Of Operation");
        loggerMessage.append(":");
        // The SDK mode is found by asking KSUserPreferenceUtil in a fixed order: foreground, then
        // low power, then hands free. If none returns true, nothing is written after the label.
        if (KSUserPreferenceUtil.isForegroundAccessMode()) {
            loggerMessage.append("Foreground");
        } else if (KSUserPreferenceUtil.isLowPowerAccessMode()) {
            loggerMessage.append("Low Power Mode");
        } else if (KSUserPreferenceUtil.isHandsFreeAccessMode()) {
            loggerMessage.append("Hands Free");
        }
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Dallanex User Preference Offline Mode");
        loggerMessage.append(":");
        // Appends the dirty-state flag from KSOfflineUserPreferenceManager under the offline-mode
        // label.
        loggerMessage.append(KSOfflineUserPreferenceManager.isPreferenceDirtyState());
        // Working days and hours are skipped for residential enterprises, so in that case the
        // section ends at the offline-mode value.
        if (!KSAppPreference.isEnterpriseTypeResidential()) {
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("Working Days");
            loggerMessage.append(":");
            loggerMessage.append(KSUserPreferenceUtil.getWorkingDaysList(KSUserPreferenceUtil.getWorkingDays()));
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("Start Working Hours");
            loggerMessage.append(":");
            // Start and end times are written as the hour value and the minute value joined by
            // "-". Each value is taken from the stored in-time or out-time values by its own
            // helper call.
            loggerMessage.append(KSUserPreferenceUtil.getOfficeStartHours(KSUserPreferenceUtil.getInTimeValues()));
            loggerMessage.append("-");
            loggerMessage.append(KSUserPreferenceUtil.getOfficeStartMinutes(KSUserPreferenceUtil.getInTimeValues()));
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("End Working Hours");
            loggerMessage.append(":");
            loggerMessage.append(KSUserPreferenceUtil.getOfficeEndHours(KSUserPreferenceUtil.getOutTimeValues()));
            loggerMessage.append("-");
            loggerMessage.append(KSUserPreferenceUtil.getOfficeEndMinutes(KSUserPreferenceUtil.getOutTimeValues()));
        }

        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain status of device. Like Manufacturer,Model,Android Version,Dallanex SDK Version.
     */
    public static String deviceInformation() {
        // Reads the manufacturer, model and API level straight from android.os.Build, and adds the
        // SDK version and the host app's version name. No context parameter is needed.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Device Information");
        loggerMessage.append("\n");
        loggerMessage.append("Manufacturer");
        loggerMessage.append(":");
        loggerMessage.append(Build.MANUFACTURER);
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Model");
        loggerMessage.append(":");
        loggerMessage.append(Build.MODEL);
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Version SDK Int");
        loggerMessage.append(":");
        loggerMessage.append(Build.VERSION.SDK_INT);
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("Dallanex SDK Version");
        loggerMessage.append(":");
        // The SDK version is written as a string literal, not read from build configuration, so it
        // has to be updated here by hand to stay accurate.
        loggerMessage.append("3.3.0");
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("App Version");
        loggerMessage.append(":");
        // Uses the application context held by DallanexManager, because this method takes no context
        // parameter.
        loggerMessage.append(KSBLEUtil.getAppVersionName(DallanexManager.getInstance().getAppContext()));

        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain network status.
     *
     * @param context Reference of {@link Context}
     */
    public static String networkStatus(final Context context) {
        // With a null context this returns an empty string with no header, whereas
        // hardwareAccessStatus keeps its header in that case.
        StringBuilder loggerMessage = new StringBuilder();
        if (context != null) {
            loggerMessage.append("NetworkStatus");
            loggerMessage.append("\n");
            loggerMessage.append("isNetworkAvailable");
            loggerMessage.append(":");
            // The general connectivity check takes no context, while the Wi-Fi and cellular checks
            // receive the caller's context.
            if (Utils.isNetworkConnected()) {
                loggerMessage.append("true");
            } else {
                loggerMessage.append("false");
            }
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("isWifiNetworkAvailable");
            loggerMessage.append(":");
            if (Utils.isWifiConnected(context)) {
                loggerMessage.append("true");
            } else {
                loggerMessage.append("false");
            }
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("isMobileNetworkAvailable");
            loggerMessage.append(":");
            if (Utils.isCellularConnected(context)) {
                loggerMessage.append("true");
            } else {
                loggerMessage.append("false");
            }
        }
        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain status of hardware access like Bluetooth and Location service.
     *
     * @param context Reference of {@link Context}
     */
    public static String hardwareAccessStatus(final Context context) {
        // The header is always written. The Bluetooth and location values follow only when the
        // context is not null, so a null context yields just the title line.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Hardware Access Status");
        loggerMessage.append("\n");
        if (context != null) {
            loggerMessage.append("BluetoothStatus");
            loggerMessage.append(":");
            if (KSBLEUtil.isBluetoothEnabled(context)) {
                loggerMessage.append("On");
            } else {
                loggerMessage.append("Off");
            }
            loggerMessage.append(",");
            loggerMessage.append(" ");
            loggerMessage.append("LocationStatus");
            loggerMessage.append(":");
            if (KSBLEUtil.isLocationEnabled(context)) {
                loggerMessage.append("On");
            } else {
                loggerMessage.append("Off");
            }
        }

        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain the current status of health attestation.
     */
    public static String attestHealthStatusInfo() {
        // Appends the stored attestation status as a single value under one label, printed however
        // that value converts to text.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Attest Health Current Status");
        loggerMessage.append("\n");
        loggerMessage.append("Attest Health Status Model");
        loggerMessage.append(":");
        loggerMessage.append(KSAppPreference.getAttestHealthStatusCurrentStatus());
        return loggerMessage.toString();
    }

    /**
     * This method helps to obtain status of offline lock tour.
     *
     * @param context Reference of {@link Context}
     */
    public static String allegionOfflineLockTourStatus(final Context context) {
        // Logs the two touring role flags and the last touring sync time. With a context, it also
        // lists each stored touring credential that has a matching tour entry, followed by the
        // stored cipher value.
        StringBuilder loggerMessage = new StringBuilder();
        loggerMessage.append("Allegion Offline Lock Tour Status");
        loggerMessage.append("\n");
        loggerMessage.append("isRegisteredUserProspectLeaseHolder");
        loggerMessage.append(":");
        loggerMessage.append(KSAllegionTouringUtil.isTouringOnlyUser());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        loggerMessage.append("isRegisteredUserPropertyManager");
        loggerMessage.append(":");
        loggerMessage.append(KSAllegionTouringUtil.isTouringUser());
        loggerMessage.append(",");
        loggerMessage.append(" ");
        Date lastTourDataFetchTimingDetails = null;
        // A stored time of -1 means no sync time is recorded. In that case the Date stays null and
        // a single space is logged instead of a timestamp.
        if (KSAppPreference.getLastTouringSyncingTime() != -1) {
            lastTourDataFetchTimingDetails = new Date(KSAppPreference.getLastTouringSyncingTime());
        }
        loggerMessage.append("lastTourDataFetchTimingDetails");
        loggerMessage.append(":");
        loggerMessage.append(lastTourDataFetchTimingDetails == null ? " " : lastTourDataFetchTimingDetails.toString());
        loggerMessage.append("\n");
        loggerMessage.append("ExistingPersistTouringData");
        loggerMessage.append("\n");
        if (context != null) {
            // Credentials, tour entries and cipher data are all read before the database is
            // closed. The lookups below then work only on these in-memory lists.
            KSAppDatabase db = KSDatabaseUtil.getDatabaseInstance(context);
            List<KSAllegionCredentialData> ksAllegionCredentialDataList = KSDatabaseUtil.getAllegionTouringCredentialsDataList(db);
            List<KSAllegionLockTourData> ksAllegionLockTourDataList = KSDatabaseUtil.getAllegionTouringDataList(db);
            KSAllegionCipherData ivValue = KSDatabaseUtil.getAllegionCipherData(db);
            KSDatabaseUtil.closeDatabase(db);
            // If either list is null or empty, the method returns early. The output then ends at
            // the "ExistingPersistTouringData" header, with no touring groups and no cipher value.
            if (ksAllegionCredentialDataList == null || ksAllegionLockTourDataList == null || ksAllegionCredentialDataList.size() <= 0 || ksAllegionLockTourDataList.size() <= 0) {
                return loggerMessage.toString();
            }
            StringBuilder allegionTouringInfo = new StringBuilder();
            allegionTouringInfo.append("{");
            for (KSAllegionCredentialData ksAllegionCredentialData_ : ksAllegionCredentialDataList) {
                int readerId = ksAllegionCredentialData_.getReaderId();
                // A probe object holding only the reader id is used with indexOf, which matches
                // through KSAllegionLockTourData.equals. So a credential finds its tour entry only
                // when equals matches on the reader id, and credentials without a match are
                // skipped.
                KSAllegionLockTourData currentLockTourData = new KSAllegionLockTourData();
                currentLockTourData.setReaderId(readerId);
                int currentReaderIdIndex = ksAllegionLockTourDataList.indexOf(currentLockTourData);
                if (currentReaderIdIndex != -1) {
                    currentLockTourData = ksAllegionLockTourDataList.get(currentReaderIdIndex);
                } else {
                    currentLockTourData = null;
                }
                if (currentLockTourData != null) {
                    // Each group ends with ", )" because every pair, including the last, is
                    // followed by a separator. Groups are placed next to each other with nothing
                    // between them.
                    allegionTouringInfo.append("(");
                    allegionTouringInfo.append("readerId" + "-" + currentLockTourData.getReaderId());
                    allegionTouringInfo.append(",");
                    allegionTouringInfo.append(" ");
                    allegionTouringInfo.append("touringActiveTime" + "-" + currentLockTourData.getActiveDtTM());
                    allegionTouringInfo.append(",");
                    allegionTouringInfo.append(" ");
                    allegionTouringInfo.append("touringExpiryTime" + "-" + currentLockTourData.getExpiryDtTM());
                    allegionTouringInfo.append(",");
                    allegionTouringInfo.append(" ");
                    allegionTouringInfo.append(")");
                }
            }
            allegionTouringInfo.append("}");
            loggerMessage.append(allegionTouringInfo);
            loggerMessage.append("\n");
            // The cipher line is written only when a cipher record exists. Otherwise the output
            // ends with the newline after the touring list.
            if (ivValue != null) {
                loggerMessage.append("IV Value");
                loggerMessage.append(":");
                loggerMessage.append(ivValue.getValue());
            }
        }
        return loggerMessage.toString();
    }

}
