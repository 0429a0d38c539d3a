/*
 * Fetches the authorized readers first and requests the non-BLE readers only when that succeeds,
 * merging them into the first answer's data object. A failed or timed-out authorized call ends the
 * method with an error before anything else happens, while a failed non-BLE call is tolerated. The
 * merged data then sets the account preferences in KSAppPreference, is written to the database
 * when a context is given, and may reload the shared KSBLEServiceDataModel singleton. Both
 * requests go through await one after the other, so the calling thread can be held for two full
 * waits in a row.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;

import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAuthorizedReadersNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAuthorizedReadersNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEnterpriseConfigurationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEnterpriseSubscriptionNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSNonBleReadersNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSAuthorizedReadersResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSNonBleReadersResponse;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reader data sync: fetches the authorized readers and the non-BLE readers, stores them in the
 * database and returns the result. It blocks until both answers are in, so it runs on a worker
 * thread (the network answers arrive on the main thread).
 */
public class KSFetchReadersDataAPI {
    private static final String logTag = KSFetchReadersDataAPI.class.getName();
    /**
     * A little over the 60 second request timeout.
     */
    private static final long WAIT_SECONDS = 65L;

    /**
     * Lets await start any request that reports through a KSServiceCallback, since the two APIs
     * are started differently (executeRequest versus execute).
     */
    private interface Call {
        void start(KSServiceCallback callback);
    }

    /**
     * Runs one service call and waits for its answer; null when none came in time.
     */
    private KSServiceResponse await(Call call) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals. The latch's countDown happens-before the return from await, so the value written
        // here is visible to this thread after a release.
        final KSServiceResponse[] result = new KSServiceResponse[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The callback exists before the request starts. If start answers synchronously on this
        // thread, countDown runs first and the later await returns at once.
        call.start(new KSServiceCallback() {
            @Override
            public void onResponse(KSServiceResponse serviceResponse) {
                result[0] = serviceResponse;
                done.countDown();
            }
        });
        try {
            // The boolean from await is ignored. On timeout result[0] is still null, and that null
            // is how callers recognise that no answer came.
            done.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for code further up this thread. The method then returns
            // whatever had arrived, which is null if no answer came.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * On an authorized-reader failure only the error is set, and success is not set to true.
     * Otherwise the method returns success with the merged data, even when the non-BLE call failed
     * or timed out.
     */
    public KSFetchReaderDataResponse fetchReaderData(Context context) {
        KSFetchReaderDataResponse response = new KSFetchReaderDataResponse();

        KSServiceResponse authorized = await(new Call() {
            @Override
            public void start(KSServiceCallback callback) {
                new KSAuthorizedReadersApi(callback).executeRequest();
            }
        });
        // Four cases count as failure: no answer (null, which fails instanceof), an unexpected
        // response type, an error in the response, or a success with null data.
        if (!(authorized instanceof KSAuthorizedReadersResponse) || authorized.getError() != null
                || ((KSAuthorizedReadersResponse) authorized).getData() == null) {
            // Passes the server's error on when there is one. A timeout or a response with null
            // data gets the generic code 9001 instead.
            response.setError(authorized != null && authorized.getError() != null
                    ? authorized.getError() : Utils.buildErrorFromCode(9001));
            return response;
        }
        // Set before the non-BLE call, so the caller can tell which of the two stages succeeded.
        response.setIsAuthorizedReaderSuccessResponse(true);
        KSAuthorizedReadersNetworkData data = ((KSAuthorizedReadersResponse) authorized).getData();

        KSServiceResponse nonBle = await(new Call() {
            @Override
            public void start(KSServiceCallback callback) {
                new KSNonBleReadersApi(callback).execute();
            }
        });
        // On a non-BLE failure the data keeps only the authorized readers. Only an answer carrying
        // an error is logged, so a timeout (null) or an unexpected type passes silently.
        if (nonBle instanceof KSNonBleReadersResponse && nonBle.getError() == null) {
            response.setIsNonBLEReaderSuccessResponse(true);
            addNonBleReaders(data, ((KSNonBleReadersResponse) nonBle).getData());
        } else if (nonBle != null && nonBle.getError() != null) {
            KSLogger.i(null, logTag, "Non BLE readers not fetched: " + nonBle.getError().getDescription());
        }

        // Wraps the merged data in the network-response shape that
        // KSDatabaseUtil.insertDataIntoDatabase takes. It is marked successful even when the
        // non-BLE readers are missing.
        KSAuthorizedReadersNetworkResponse networkResponse = new KSAuthorizedReadersNetworkResponse();
        networkResponse.setSuccess(true);
        networkResponse.setData(data);

        // Runs before the context check, so the preferences are updated even when nothing is
        // written to the database.
        applyAccountSettings(data);

        // With a null context no readers are stored, the refresh time is left unchanged and the
        // BLE service is not reloaded, but the data is still returned.
        if (context != null) {
            // Stored as the int flag the BLE setup reads back (KSReadersDatabaseService).
            if (data.getAuthorizedReadersList() != null) {
                for (KSReaderNetworkData reader : data.getAuthorizedReadersList()) {
                    // A null getRemoteUnlock counts as 0, because Boolean.TRUE.equals never
                    // unboxes null.
                    reader.setRemoteUnlockSupport(Boolean.TRUE.equals(reader.getRemoteUnlock()) ? 1 : 0);
                }
            }
            KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(context);
            KSDatabaseUtil.insertDataIntoDatabase(database, networkResponse);
            KSDatabaseUtil.closeDatabase(database);
            // Set only after the insert and close have returned, so the refresh time follows a
            // completed write.
            KSAppPreference.setReaderRefreshTime();
            // A running BLE service reloads its readers from the database.
            if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
                KSBLEServiceDataModel.getInstance().setupBLEServiceData(context);
            }
        }

        // Returns the same object that was stored, so callers see the merged readers, with
        // remoteUnlockSupport filled in when a context was given.
        response.setData(networkResponse);
        response.setSuccess(true);
        return response;
    }

    /**
     * Non-BLE readers are stored with the others, flagged, together with their buildings.
     */
    private void addNonBleReaders(KSAuthorizedReadersNetworkData data, KSNonBleReadersNetworkData nonBleData) {
        // Null non-BLE data merges nothing, even though the caller has already marked the non-BLE
        // stage successful.
        if (nonBleData == null) {
            return;
        }
        if (nonBleData.getNonBleReadersList() != null) {
            // Builds a new list rather than appending to the existing one, then replaces the
            // data's list with it.
            List<KSReaderNetworkData> readers = data.getAuthorizedReadersList() == null
                    ? new ArrayList<KSReaderNetworkData>() : new ArrayList<>(data.getAuthorizedReadersList());
            for (KSReaderNetworkData reader : nonBleData.getNonBleReadersList()) {
                // Each non-BLE reader is flagged 1 before the duplicate check. contains relies on
                // KSReaderNetworkData.equals, so a reader found equal is dropped and the copy
                // already in the authorized list stays unflagged.
                reader.setNonBLEReaderFlag(1);
                if (!readers.contains(reader)) {
                    readers.add(reader);
                }
            }
            data.setAuthorizedReadersList(readers);
        }
        if (nonBleData.getBuildingLocations() != null) {
            List<KSBuildingLocationNetworkData> buildings = data.getBuildingLocations() == null
                    ? new ArrayList<KSBuildingLocationNetworkData>() : new ArrayList<>(data.getBuildingLocations());
            for (KSBuildingLocationNetworkData building : nonBleData.getBuildingLocations()) {
                // Buildings are matched by id. An existing entry with a null id never matches, so
                // a non-BLE building with a null id is always added. For example, authorized ids
                // [1, 2] plus non-BLE ids [2, 3] give [1, 2, 3], and a repeated id within the
                // non-BLE list is also added only once.
                boolean known = false;
                for (KSBuildingLocationNetworkData existing : buildings) {
                    if (existing.getBuildingId() != null && existing.getBuildingId().equals(building.getBuildingId())) {
                        known = true;
                    }
                }
                if (!known) {
                    buildings.add(building);
                }
            }
            data.setBuildingLocations(buildings);
        }
    }

    /**
     * Keeps the account's settings that come with the readers: company (inst) id and alert flag,
     * service UUID, the companies whose readers allow hands-free, the enterprise's subscribed
     * modules (RemoteUnlock, TouchlessElevator, Glimpse for zones, Allegion2Locks) and its
     * configuration (property 1: enterprise mode of operation, property 2: geofence-based remote
     * unlock on reader groups "1"/"0"). Remote unlock is on within a building's geofence when a
     * reader has remote-unlock mode 1 and anywhere when one has mode 2.
     */
    private void applyAccountSettings(KSAuthorizedReadersNetworkData data) {
        // These three preferences are overwritten only when the server sends a value, so a missing
        // field keeps the previously stored value.
        if (data.getInstId() != null) {
            KSAppPreference.setInstId(data.getInstId());
        }
        if (data.getInstAlertEnabled() != null) {
            KSAppPreference.setInstAlertEnabled(data.getInstAlertEnabled());
        }
        if (data.getServiceUUID() != null) {
            KSAppPreference.setServiceUUID(data.getServiceUUID());
        }
        // Joins the ids with commas, so [4, 7] becomes "4,7". The value is written every time, so
        // a missing list stores an empty string and replaces the previous value.
        StringBuilder instIds = new StringBuilder();
        if (data.getHandsfreeEnableInstIdList() != null) {
            for (Integer instId : data.getHandsfreeEnableInstIdList()) {
                if (instIds.length() > 0) {
                    instIds.append(',');
                }
                instIds.append(instId);
            }
        }
        KSAppPreference.setHandsFreeEnableInstIdList(instIds.toString());

        // All four flags start false and are written on every sync, so a module missing from this
        // answer turns its feature off.
        boolean remoteUnlock = false, touchlessElevator = false, glimpse = false, allegionTwoLocks = false;
        if (data.getEnterpriseSubscriptions() != null) {
            for (KSEnterpriseSubscriptionNetworkData subscription : data.getEnterpriseSubscriptions()) {
                // A null module name becomes empty so the comparisons stay null-safe. Matching
                // ignores case, so "remoteunlock" also counts.
                String module = subscription.getModuleName() == null ? "" : subscription.getModuleName();
                remoteUnlock |= "RemoteUnlock".equalsIgnoreCase(module);
                touchlessElevator |= "TouchlessElevator".equalsIgnoreCase(module);
                glimpse |= "Glimpse".equalsIgnoreCase(module);
                allegionTwoLocks |= "Allegion2Locks".equalsIgnoreCase(module);
            }
        }
        boolean withinGeofence = false, anywhere = false;
        // Reader modes are read only under a RemoteUnlock subscription, so without one both flags
        // stay false. For example, modes [1, null, 2] turn both flags on, and [1, 1] turns on only
        // the geofence flag.
        if (remoteUnlock && data.getAuthorizedReadersList() != null) {
            for (KSReaderNetworkData reader : data.getAuthorizedReadersList()) {
                Integer mode = reader.getRemoteUnlockMode();
                withinGeofence |= mode != null && mode == 1;
                anywhere |= mode != null && mode == 2;
            }
        }
        KSAppPreference.setRemoteUnlockWithGeofenceEnabled(withinGeofence);
        KSAppPreference.setRemoteUnlockWithoutGeofenceEnabled(anywhere);
        KSAppPreference.setTouchlessElevatorSubscriptionEnabled(touchlessElevator);
        KSAppPreference.setGlimpseEnabled(glimpse);
        KSAppPreference.saveAllegion2LockSupported(allegionTwoLocks);

        if (data.getEnterpriseConfiguration() != null) {
            for (KSEnterpriseConfigurationNetworkData property : data.getEnterpriseConfiguration()) {
                // Entries with a null id or a null value are skipped and leave their preferences
                // unchanged.
                if (property.getPropertyId() == null || property.getPropertyValue() == null) {
                    continue;
                }
                if (property.getPropertyId() == 1) {
                    // The value is trimmed before parsing, so " 3 " gives 3. A non-numeric value
                    // is logged and the stored mode stays as it was.
                    try {
                        KSAppPreference.setEnterpriseModeOfOperation(Integer.parseInt(property.getPropertyValue().trim()));
                    } catch (NumberFormatException e) {
                        KSLogger.i(null, logTag, "Enterprise mode of operation not a number: " + property.getPropertyValue());
                    }
                } else if (property.getPropertyId() == 2) {
                    // Only an exact "1" after trimming turns the setting on. Any other value, such
                    // as "true", turns it off.
                    KSAppPreference.setGeofenceBasedRemoteUnlockOnReaderGroup("1".equals(property.getPropertyValue().trim()));
                }
            }
        }
    }
}
