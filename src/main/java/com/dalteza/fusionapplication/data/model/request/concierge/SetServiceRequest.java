package com.dalteza.fusionapplication.data.model.request.concierge;

import java.util.List;

/**
 * setServiceRequest: a concierge service request; cardId and paymentTiming only when it is paid.
 */
public class SetServiceRequest {
    public String serviceId;
    public String customName;
    public String companyName;
    public String emailAddress;
    public String customerMobile;
    public List<?> captureFields;
    public String paymentTiming;
    public int cardId;
}
