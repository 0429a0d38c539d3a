/*
 * Gson maps the JSON response envelope onto these fields using the @SerializedName keys: status
 * text and numeric code, messages, version and API metadata, and the payload in data. Because T is
 * erased at runtime, Gson needs the full parameterised type to build data as T.
 */
package com.dalteza.fusionapplication.data;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ServerResponseModel<T>
        implements Serializable
{
    @SerializedName("status")
    public String status;
    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("msg")
    public String message;
    @SerializedName("error_msg")
    public String errorMessage;
    @SerializedName("success_msg")
    public String successMessage;
    @SerializedName("version")
    public String version;
    @SerializedName("api_version")
    public String apiVersion;
    @SerializedName("language")
    public String language;
    @SerializedName("apiname")
    public String apiName;
    @SerializedName("data")
    public T data;
}
