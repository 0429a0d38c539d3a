/*
 * Loads the stored Allegion touring credential for one reader from the local database and hands it
 * to a KSServiceCallback on the main thread. requestCredentials first requires a non-empty
 * security token and a registered user; if either check fails, error 9003 is posted instead. When
 * both pass, the database read runs on a new background thread, and deliverResponse posts the
 * result through a main-looper Handler, so the callback runs on the main thread in both cases.
 */
package com.dallanex.kastlesdk.services.api;

import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialsData;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;

import java.util.ArrayList;
import java.util.List;

public class KSAllegionOfflineTourCredentialAPI {

    private static final String TAG = KSAllegionOfflineTourCredentialAPI.class.getCanonicalName();
    private KSServiceCallback callback;
    /**
     * Reader whose stored record is looked up; set once by the constructor.
     */
    private int readerId = 0;

    public KSAllegionOfflineTourCredentialAPI(KSServiceCallback callback, int readerId) {
        this.readerId = readerId;
        this.callback = callback;
    }

    private void loadCredentialsFromDatabase() {
        KSAppDatabase db = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
        KSAllegionCredentialData credentialData = KSDatabaseUtil.getAllegionTouringDataByReaderId(db, readerId);
        KSLogger.debug(null, TAG, "data fetched from database: " + (credentialData != null ? "available" : "none"));
        deliverResponse(credentialData, null);
        // The close comes after deliverResponse has only queued the result on the main thread; the
        // record was fetched before either step.
        db.close();
    }

    public void requestCredentials() {

        if (!Utils.getSecurityToken().equals("") && KSBLEUtil.isUserRegistered()) {
            //Successful Authentication
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadCredentialsFromDatabase();
                }
            }).start();
        }
        else {
            //Auth Failed
            KSError error = new KSError();
            error.setCode(9003);
            error.setDescription("Authentication failed.");
            deliverResponse(null, error);
        }
    }

    private void deliverResponse(KSAllegionCredentialData credentialData, KSError error) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable deliverResult = new Runnable() {
            @Override
            public void run() {
                KSAllegionTourCredentialResponse ksResponse = new KSAllegionTourCredentialResponse();
                KSAllegionTourCredentialsData data = new KSAllegionTourCredentialsData();
                // The credential list holds exactly one entry, the credentialData passed in, and
                // it is built even on the error path before the data is cleared.
                List<KSAllegionCredentialData> credentialDataList = new ArrayList<>();
                credentialDataList.add(credentialData);
                data.setCredentialData(credentialDataList);
                ksResponse.setData(data);
                // On error the data built above is replaced by null, so the callback sees either
                // the error or the data, not both.
                if (error != null) {
                    ksResponse.setError(error);
                    ksResponse.setData(null);
                }
                callback.onResponse(ksResponse);
            }
        };
        mainHandler.post(deliverResult);
    }
}
