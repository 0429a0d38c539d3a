package com.dalteza.fusionapplication.data.model.request.concierge;

/**
 * getServices: one service (itemId) or a category; both may be empty.
 */
public class GetServicesRequest {
    public String itemId;
    public String category;
}
