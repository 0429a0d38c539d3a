/*
 * Gson fills the public fields from the snake_case keys named in SerializedName, and the getters
 * and setters read and write those same fields. Implementing Serializable lets a card travel in a
 * Bundle or an Intent. The expiry year and month are primitive longs, so a missing key leaves them
 * at 0, and nothing here checks their range.
 */
package com.dalteza.fusionapplication.feature.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A stored payment card as get_stripe_cards returns it (card_id, exp_year, exp_month, last4, brand).
 */
public class CardModel implements Serializable {

    @SerializedName("card_id")
    public String cardId;

    @SerializedName("exp_year")
    public long expYear;

    @SerializedName("exp_month")
    public long expMonth;

    @SerializedName("last4")
    public String last4;

    @SerializedName("brand")
    public String brand;

    public String getCardId() { return cardId; }

    public void setCardId(String cardId) { this.cardId = cardId; }

    public long getExpYear() { return expYear; }

    public void setExpYear(long expYear) { this.expYear = expYear; }

    public long getExpMonth() { return expMonth; }

    public void setExpMonth(long expMonth) { this.expMonth = expMonth; }

    public String getLast4() { return last4; }

    public void setLast4(String last4) { this.last4 = last4; }

    public String getBrand() { return brand; }

    public void setBrand(String brand) { this.brand = brand; }
}
