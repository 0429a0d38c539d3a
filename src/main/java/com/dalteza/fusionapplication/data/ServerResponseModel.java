package com.dalteza.fusionapplication.data;

import java.io.Serializable;

import json.JsonKey;

public class ServerResponseModel<T>
        implements Serializable
{
    @JsonKey("status")
    public String status;
    @JsonKey("status_code")
    public int statusCode;
    @JsonKey("msg")
    public String message;
    @JsonKey("error_msg")
    public String errorMessage;
    @JsonKey("success_msg")
    public String successMessage;
    @JsonKey("version")
    public String version;
    @JsonKey("api_version")
    public String apiVersion;
    @JsonKey("language")
    public String language;
    @JsonKey("apiname")
    public String apiName;
    /**
     * Serialising the envelope only works if the object held in data is Serializable as well.
     */
    @JsonKey("data")
    public T data;
}
