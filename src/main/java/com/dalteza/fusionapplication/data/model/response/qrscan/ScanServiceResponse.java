package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField;
import com.dalteza.fusionapplication.feature.scanservice.ServiceState;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model.CheckedOutService;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model.ScanConfirmationModel;

import json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Scan result for one service request, with its outstanding history and captured fields.
 */
public class ScanServiceResponse implements Serializable {
    @JsonKey("id")
    public String id;
    @JsonKey("service_type")
    public String serviceType;
    @JsonKey("service")
    public Service service;
    @JsonKey("requestedon")
    public String requestedOn;
    @JsonKey("processed_by")
    public String processorName;
    @JsonKey("current_state")
    public String currentState;
    @JsonKey("picked_at")
    public String pickedAt;
    @JsonKey("completed_at")
    public String completedAt;
    @JsonKey("avatar")
    public String avatar;
    @JsonKey("service_data")
    public ServiceData serviceData;
    @JsonKey("qrcode")
    public String qrCodeURL;
    @JsonKey("history")
    public List<History> outstandingHistories;
    @JsonKey("capture_fields")
    public List<CompletedCustomField> customFields;

    /**
     * outstandingHistories, serviceData and service must be non-null. Histories keep their order,
     * and state and mode strings are turned into enums.
     */
    public ScanConfirmationModel mapToScanConfirmationViewModel() {
        List<CheckedOutService> checkedOutServiceList = new ArrayList<>();
        for (History history : this.outstandingHistories) {
            checkedOutServiceList.add(new CheckedOutService(history.id, history.serviceName,
                    history.processerName, history.pickedAt,
                    ServiceState.getState(history.currentState),
                    ScanConfirmationModel.ServiceMode.getServiceMode(history.mode)));
        }

        // The service name comes from the nested service, and customer details come from
        // serviceData.
        return new ScanConfirmationModel(this.id, serviceData.customerName, serviceData.customerCompany, processorName, avatar, ServiceState.getState(currentState), pickedAt, completedAt, service.name, checkedOutServiceList, customFields);
    }


}
