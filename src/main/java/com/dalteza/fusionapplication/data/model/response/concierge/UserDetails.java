package com.dalteza.fusionapplication.data.model.response.concierge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the user details for a Concierge service, including name, email, mobile, and company information.
 */
public class UserDetails implements Serializable {
    /**
     * The name of the user.
     */
    @SerializedName("name")
    public String name;

    /**
     * The email address of the user.
     */
    @SerializedName("email")
    public String email;

    /**
     * The mobile number of the user.
     */
    @SerializedName("mobile")
    public String mobile;

    /**
     * The company name associated with the user.
     */
    @SerializedName("company")
    public String company;
}
