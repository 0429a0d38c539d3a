/*
 * Wraps one booking id, set through the constructor, into the cancel request.
 */
package com.dalteza.fusionapplication.data.model.request.sharedspace;

/**
 * cancelSpaceBooking: the booking to cancel.
 */
public class CancelSpaceRequest {
    /**
     * Public and non-final, so it can still be reassigned after construction.
     */
    public String bookingId;

    public CancelSpaceRequest(String bookingId) {
        this.bookingId = bookingId;
    }
}
