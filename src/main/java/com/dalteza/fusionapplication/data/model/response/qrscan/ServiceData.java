/*
 * Customer contact details attached to a service request. ScanServiceResponse reads only the name
 * and company when it builds its confirmation model.
 */
package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceData implements Serializable
{
    @SerializedName("email_address")
    public String emailAddress;
    @SerializedName("customer_name")
    public String customerName;
    @SerializedName("customer_company")
    public String customerCompany;
    @SerializedName("customer_mobile")
    public String customerMobile;
}
