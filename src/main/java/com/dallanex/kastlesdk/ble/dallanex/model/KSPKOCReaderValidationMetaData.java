/*
 * Pairs a reader key with reader data as two byte arrays, set once in the constructor and handed
 * back by the getters as stored, without copies or checks.
 */
package com.dallanex.kastlesdk.ble.dallanex.model;

public class KSPKOCReaderValidationMetaData {
    private byte[] readerKey;
    private byte[] readerData;

    public KSPKOCReaderValidationMetaData(byte[] readerKey, byte[] readerData) {
        this.readerKey = readerKey;
        this.readerData = readerData;
    }

    public byte[] getReaderKey() {
        return readerKey;
    }
    public byte[] getReaderData() {
        return readerData;
    }
}
