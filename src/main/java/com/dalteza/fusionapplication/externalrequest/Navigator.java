/*
 * Serializable route to open: a fixed destination plus an optional map of string parameters, such
 * as itemId and category, passed as an intent extra. setData returns this so it can be chained
 * after the constructor.
 */
package com.dalteza.fusionapplication.externalrequest;

import java.io.Serializable;
import java.util.HashMap;

public class Navigator implements Serializable {

    public final Destination destination;

    public Navigator(Destination destination) {
        this.destination = destination;
    }

    /**
     * Null until setData is called, so readers of getData must handle null; HashMap keeps the
     * field serializable.
     */
    private HashMap<String, String> data;

    public HashMap<String, String> getData() {
        return data;
    }

    public Navigator setData(HashMap<String, String> data) {
        this.data = data;
        return this;
    }

    public enum Destination {
        NEWS,
        NOTICE_BOARD,
        EVENT,
        CONCIERGE,
        FOOD_BEV,
        OFFER,
        SPACE,
        MYPROFILE,
        HID,
        TRANSPORT,
        PRIVILEGES,
        GALLAGHER,
        LOADING_BAY,
        PROXY,
        DOCUMENT_LIBRARY,
        VMS,
        QR_SCANNER,
        MY_LEDGER,
        OPENPATH,
        BRAXOS
    }
}
