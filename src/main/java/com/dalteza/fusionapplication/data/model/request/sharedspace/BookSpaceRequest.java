package com.dalteza.fusionapplication.data.model.request.sharedspace;

import com.dalteza.fusionapplication.data.PaymentType;

import java.util.List;

/**
 * bookSpace: the space, the slot (date, start, minutes), attendees, the priced cost and how it is
 * paid; payMethod and cardId are left out when null.
 */
public class BookSpaceRequest {
    public String spaceId;
    public String selectedDate;
    public String startTime;
    public Integer durationInMinutes;
    public int numberOfAttendees;
    public String totalCost;
    public String payMethod;
    public Integer cardId;
    public List<?> captureFields;

    /**
     * NOW pays by card before booking; BOOK_NOW books straight away and pays on arrival.
     */
    public enum PaymentMethod {
        NOW(PaymentType.PAY_NOW),
        BOOK_NOW(PaymentType.PAY_ON_ARRIVAL);

        public final PaymentType type;

        PaymentMethod(PaymentType type) {
            this.type = type;
        }
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.payMethod = paymentMethod == null ? null : paymentMethod.type.getValue();
    }
}
