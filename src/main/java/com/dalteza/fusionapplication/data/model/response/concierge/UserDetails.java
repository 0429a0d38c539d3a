package com.dalteza.fusionapplication.data.model.response.concierge;

import json.JsonKey;

import java.io.Serializable;

/**
 * Represents the user details for a Concierge service, including name, email, mobile, and company information.
 */
public class UserDetails implements Serializable {
    /**
     * The name of the user.
     */
    @JsonKey("name")
    public String name;

    /**
     * The email address of the user.
     */
    @JsonKey("email")
    public String email;

    /**
     * The mobile number of the user.
     */
    @JsonKey("mobile")
    public String mobile;

    /**
     * The company name associated with the user.
     */
    @JsonKey("company")
    public String company;
}
