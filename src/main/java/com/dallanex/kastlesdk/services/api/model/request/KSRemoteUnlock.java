/*
 * Request data that names one reader by a numeric id and a designator string; either can be null.
 */
package com.dallanex.kastlesdk.services.api.model.request;

/**
 * The reader to unlock remotely.
 */
public class KSRemoteUnlock {
    /**
     * The id is a boxed Integer rather than an int, so an unset id stays null instead of becoming
     * 0.
     */
    private Integer readerId;
    private String readerDesignator;

    public Integer getReaderId() {
        return readerId;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }

    public String getReaderDesignator() {
        return readerDesignator;
    }

    public void setReaderDesignator(String readerDesignator) {
        this.readerDesignator = readerDesignator;
    }
}
