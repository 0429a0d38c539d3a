/*
 * Holds one tag-value pair whose identity is the tag alone: equals and hashCode ignore the value,
 * so in hash sets or list lookups two entries with the same tag but different bytes count as one.
 */
package com.dallanex.kastlesdk.ble.dallanex.model;

public class KSGattTLVStructureData {
    private int tag;
    private byte[] value;

    public KSGattTLVStructureData(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof KSGattTLVStructureData
                && ((KSGattTLVStructureData)obj).getTag() == this.tag;

    }

    @Override
    public int hashCode() {
        return new Integer(tag).hashCode();
    }

    public KSGattTLVStructureData(int tag, byte[] value) {
        this.value = value;
        this.tag = tag;
    }

}
