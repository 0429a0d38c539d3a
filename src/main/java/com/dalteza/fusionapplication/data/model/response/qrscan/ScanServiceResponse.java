/*
 * Details of a scanned service request parsed by Gson, with its service, customer data, history
 * and captured custom fields. mapToScanConfirmationViewModel flattens this into a
 * ScanConfirmationModel. The state string goes through ServiceState.getState, the customer name
 * and company come from serviceData, the service name comes from service, and each history entry
 * becomes a CheckedOutService.
 */
package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField;
import com.dalteza.fusionapplication.feature.scanservice.ServiceState;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model.CheckedOutService;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model.ScanConfirmationModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanServiceResponse implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("service_type")
    public String serviceType;
    @SerializedName("service")
    public Service service;
    @SerializedName("requestedon")
    public String requestedOn;
    @SerializedName("processed_by")
    public String processorName;
    @SerializedName("current_state")
    public String currentState;
    @SerializedName("picked_at")
    public String pickedAt;
    @SerializedName("completed_at")
    public String completedAt;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("service_data")
    public ServiceData serviceData;
    @SerializedName("qrcode")
    public String qrCodeURL;
    @SerializedName("history")
    public List<History> outstandingHistories;
    @SerializedName("capture_fields")
    public List<CompletedCustomField> customFields;

    /**
     * outstandingHistories, serviceData and service must be non-null, because each is dereferenced
     * without a check. The resulting list keeps the history order.
     */
    public ScanConfirmationModel mapToScanConfirmationViewModel() {
        List<CheckedOutService> checkedOutServiceList = new ArrayList<>();
        for (History history : this.outstandingHistories) {
            // Each history entry keeps its id, service name, processor name and pick time. Its
            // state and mode strings go through ServiceState.getState and
            // ServiceMode.getServiceMode.
            checkedOutServiceList.add(new CheckedOutService(history.id, history.serviceName,
                    history.processerName, history.pickedAt,
                    ServiceState.getState(history.currentState),
                    ScanConfirmationModel.ServiceMode.getServiceMode(history.mode)));
        }

        return new ScanConfirmationModel(this.id, serviceData.customerName, serviceData.customerCompany, processorName, avatar, ServiceState.getState(currentState), pickedAt, completedAt, service.name, checkedOutServiceList, customFields);
    }


}
