package com.dalteza.fusionapplication.data.model.response.qrscan;

import json.JsonKey;

import java.io.Serializable;

/**
 * Customer contact details attached to a service request.
 */
public class ServiceData implements Serializable
{
    @JsonKey("email_address")
    public String emailAddress;
    @JsonKey("customer_name")
    public String customerName;
    @JsonKey("customer_company")
    public String customerCompany;
    @JsonKey("customer_mobile")
    public String customerMobile;
}
