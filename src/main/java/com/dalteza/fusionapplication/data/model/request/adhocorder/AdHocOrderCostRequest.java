package com.dalteza.fusionapplication.data.model.request.adhocorder;

import java.util.List;

/**
 * adHocOrderCost: prices a concierge service, a space booking or an event booking before payment.
 * orderType says which; only that kind's fields are sent.
 */
public class AdHocOrderCostRequest {
    public static final String CONCIERGE_REQUEST = "concierge";
    public static final String SPACES_REQUEST = "spaces";
    public static final String EVENT_REQUEST = "event";

    public String orderType;
    public List<?> captureFields;
    public String serviceId;
    public String customerName;
    public String customerCompany;
    public String customerMobile;
    public String emailAddress;
    public String spaceId;
    public String spacesDate;
    public String spacesStartTime;
    public Integer spacesDuration;
    public String eventId;
    public String sessionId;
    public String sessionTime;
}
