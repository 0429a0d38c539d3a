package com.dalteza.fusionapplication.data.model.request.concierge;

import java.util.List;

/**
 * putServices: a concierge service request with the customer's details, the captured form fields
 * and, for a subscription, its plan (-1 when there is none).
 */
public class PutServicesRequest {
    public int cardId;
    public String company;
    public String mobileNumber;
    public String name;
    public List<?> captureFields;
    public String email;
    public String paymentTiming;
    public int subscriptionPlanId = -1;
    public String serviceId;

    public PutServicesRequest() {
    }

    public PutServicesRequest(int subscriptionPlanId) {
        this.subscriptionPlanId = subscriptionPlanId;
    }
}
