package com.dallanex.kastlesdk.services.api.common;

import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAllegionKeyRequest;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAllegionLockTourRequest;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAuditLockDataRequest;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSOfflineLockNetworkRequest;
import com.dallanex.kastlesdk.services.api.model.request.KSBuildingEntryExit;
import com.dallanex.kastlesdk.services.api.model.request.KSReportOfflineAccessData;

import java.util.List;

/**
 * Internal service calls, reached through DallanexManager.fetchInternalServiceManagerInteractor(),
 * as Utils.reportOfflineAccess does. Every method returns void. The outcome arrives only through
 * the supplied KSServiceCallback, and callers such as Utils check for a KSCommonResponse with a
 * null error to detect success. KSServiceManagerImplementor implements this together with
 * KSServiceManagerInteractor. A method added here must be implemented there, and a signature
 * shared by both interfaces is implemented once and serves both.
 */
public interface KSServiceManagerInternalInteractor {

    /**
     * Requests the offline lock information.
     *
     * @param requestDetails This contains parameters needed to form a request for the offline lock information api call
     * @param callback This interface contains the callbacks for the api success or error responses status
     */
    void offlineLockInfo(KSOfflineLockNetworkRequest requestDetails, KSServiceCallback callback);

    /**
     * Pushes the audit data of a lock.
     *
     * @param request    This contains the audit data needed for the audit api call
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void pushAuditLockData(KSAuditLockDataRequest request, KSServiceCallback apiExecuteCallBack);

    /**
     * Sends an allegion key request.
     *
     * @param request This contains parameters needed to form an allegion key request for the allegion api call
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void allegionKey(KSAllegionKeyRequest request, KSServiceCallback apiExecuteCallBack);

    /**
     * Sends an allegion lock tour request.
     *
     * @param request This contains the details needed for the allegion lock tour api call
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void allegionLockTour(KSAllegionLockTourRequest request, KSServiceCallback apiExecuteCallBack);

    /**
     * Reports an access that was performed offline.
     *
     * @param reportOfflineAccessData This contains parameters needed to form a report offline access request
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void reportOfflineAccess(KSReportOfflineAccessData reportOfflineAccessData, KSServiceCallback apiExecuteCallBack);

    /**
     * Reports a building entry or exit.
     *
     * @param buildingEntryExitData This contains parameters needed to form a building entry and exit request
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void buildingEntryExit(KSBuildingEntryExit buildingEntryExitData, KSServiceCallback apiExecuteCallBack);

    /**
     * Reports a list of building entries or exits.
     *
     * @param buildingEntryExitDataList This contains the list of parameters needed to form a building entry and exit request
     * @param apiExecuteCallBack        This interface contains the callbacks for the api success or error responses status
     */
    void buildingEntryExitList(List<KSBuildingEntryExit> buildingEntryExitDataList, KSServiceCallback apiExecuteCallBack);

    /**
     * Fetches the non BLE readers.
     *
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void nonBleReaders(KSServiceCallback apiExecuteCallBack);

    /**
     * Fetches the authorized readers.
     *
     * @param callback This interface contains the callbacks for the api success or error responses status
     */
    void authorizedReaders(KSServiceCallback callback);

    /**
     * Sends the app awake request.
     *
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void setAppAwake(KSServiceCallback apiExecuteCallBack);

    /**
     * Updates the device id.
     *
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void updateDeviceId(KSServiceCallback apiExecuteCallBack);

    /**
     * Sends a BLE heartbeat.
     *
     * @param apiExecuteCallBack This interface contains the callbacks for the api success or error responses status
     */
    void bleHeartBeat(KSServiceCallback apiExecuteCallBack);

}
