package com.dalteza.fusionapplication.data.model.response;

/**
 * A reply of the legacy client taken apart by ApiResponseParser: the envelope's fields, with data
 * kept as its raw text.
 */
public class ResponseModel {
    public String status;
    public String statusCode;
    public String message;
    public String apiName;
    public String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
