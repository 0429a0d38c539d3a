/*
 * Loads the elevator buildings and floors available to the user from the local database and
 * reports them on the main thread as a KSGetElevatorFloorPreferenceResponse. loadPreferences
 * checks the security token and user registration first, then the touchless subscription flag, and
 * posts an error for the first check that fails. Otherwise a new thread reads the building, floor
 * and reader-subscription rows, closes the database and combines the rows through
 * KSBLEServiceHelper. Results reach the callback only through postResult, which runs on the main
 * looper and reads the elevatorBuildings field set just before posting.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderInstSubscriptionNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloorPreferences;
import com.dallanex.kastlesdk.services.api.model.response.KSGetElevatorFloorPreferenceResponse;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorBuildingData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorFloorData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.lang.ref.WeakReference;
import java.util.List;

public class KSGetElevatorPreferencesApi {

    /**
     * Set by loadFromDatabase just before it posts; stays null on the error paths, which replace
     * the data with null anyway.
     */
    private List<KSElevatorBuilding> elevatorBuildings;
    /**
     * Held weakly, alongside a strong reference that keeps the callback reachable until the result
     * is posted.
     */
    private WeakReference<KSServiceCallback> callbackRef;
    private final KSServiceCallback callbackHolder;

    public KSGetElevatorPreferencesApi(KSServiceCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
        this.callbackHolder = callback;
    }

    private void loadFromDatabase() {
        KSAppDatabase dallanexBLEAppDatabase = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
        List<KSElevatorBuildingData> elevatorBuildingData = KSDatabaseUtil.getElevatorBuildingData(dallanexBLEAppDatabase);
        List<KSElevatorFloorData> elevatorFloorData = KSDatabaseUtil.getElevatorFloorData(dallanexBLEAppDatabase);
        List<KSReaderInstSubscriptionNetworkData> readerInstSubscriptions = KSDatabaseUtil.getReaderInstSubscriptions(dallanexBLEAppDatabase);
        // The database is closed once all three lists have been read, before they are combined, so
        // the helper works only on the lists already loaded.
        KSDatabaseUtil.closeDatabase(dallanexBLEAppDatabase);
        elevatorBuildings = KSBLEServiceHelper.getElevatorBuildings(readerInstSubscriptions, elevatorBuildingData, elevatorFloorData);
        postResult(null);
    }

    /**
     * Loads the elevator floor preferences from the local database on a background thread.
     */
    public void loadPreferences() {
        // Either an empty token or an unregistered user gives error 9003 with a fixed description.
        if (Utils.getSecurityToken().equals("") || !KSBLEUtil.isUserRegistered()) {
            KSError error = new KSError();
            error.setCode(9003);
            error.setDescription("Authentication failed.");
            postResult(error);
        } else if(!KSAppPreference.isTouchlessSubscriptionEnabled()){
            KSError error = new KSError();
            error.setCode(9005);
            Context applicationContext = DallanexManager.getInstance().getAppContext();
            // Without an app context, the 9005 error is posted with no description.
            if(applicationContext != null){
                error.setDescription(applicationContext.getString(R.string.touchless_elevator_subscription_error_message));
            }
            postResult(error);
        } else {
            // The database is read off the main thread; each call starts a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadFromDatabase();
                }
            }).start();
        }
    }

    /**
     * Even the early error cases go through the main looper, so the callback runs on the main
     * thread and never synchronously inside loadPreferences.
     */
    private void postResult(final KSError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                KSGetElevatorFloorPreferenceResponse response = new KSGetElevatorFloorPreferenceResponse();
                KSElevatorFloorPreferences preferenceResponse = new KSElevatorFloorPreferences();
                preferenceResponse.setElevatorBuildings(elevatorBuildings);
                response.setData(preferenceResponse);
                // On error the data is replaced with null, so a response carries either data or an
                // error.
                if (error != null) {
                    response.setError(error);
                    response.setData(null);
                }
                KSServiceCallback callback = callbackRef.get();
                // If the weak reference has been cleared, the response is dropped without notice.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }
}
