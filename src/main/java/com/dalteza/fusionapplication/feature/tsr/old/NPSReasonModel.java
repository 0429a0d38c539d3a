package com.dalteza.fusionapplication.feature.tsr.old;

import java.util.ArrayList;

/**
 * The reasons a tenant can give in a request's satisfaction feedback (integration, NSP reason), as
 * ApiResponseParser.parseNpsReasons fills it.
 */
public class NPSReasonModel {

    public String status;
    public String message;
    public ArrayList<String> listNSPReason;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListNSPReason(ArrayList<String> listNSPReason) {
        this.listNSPReason = listNSPReason;
    }
}
