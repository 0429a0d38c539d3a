/*
 * Carries a reader id and reader designator, plus a card id, an external number and a first and
 * last name, in one Gson-mapped JSON object. Each value is set and read through a plain accessor.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSRemoteUnlockNetworkRequest {

    /**
     * A primitive int, so an unset reader id is sent as 0 rather than omitted, unlike the String
     * fields, which stay null until set.
     */
    @SerializedName("ReaderId")
    private int ReaderId;

    @SerializedName("CardId")
    private String CardId;

    @SerializedName("ExternalNumber")
    private String ExternalNumber;

    @SerializedName("FirstName")
    private String FirstName;

    @SerializedName("LastName")
    private String LastName;

    /**
     * ReaderDesignator is a String kept apart from the numeric ReaderId; nothing here links the
     * two, so the caller must set both.
     */
    @SerializedName("ReaderDesignator")
    private String ReaderDesignator;

    public String getCardId() {
        return CardId;
    }

    public String getExternalNumber() {
        return ExternalNumber;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getReaderDesignator() {
        return ReaderDesignator;
    }

    public int getReaderId() {
        return ReaderId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public void setExternalNumber(String externalNumber) {
        ExternalNumber = externalNumber;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setReaderDesignator(String readerDesignator) {
        ReaderDesignator = readerDesignator;
    }

    public void setReaderId(int readerId) {
        ReaderId = readerId;
    }
}
