/*
 * Keeps description, designator and id as given, but stores reader mode and type only in decoded
 * form, so the getters never return the raw ints. DallanexManager.getInstance() must already hold
 * an app context before either int setter runs. A label passed to a string setter lasts only until
 * the matching int setter is next called.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;

/**
 * Stores decoded values: the int setters turn raw input into a code and fill the matching label
 * using DallanexManager's app context.
 */
public class KSReader {
    private String description;
    private String readerDesignator;
    private Integer readerId;
    private Integer readerModeOfOperation;
    private String readerModeOfOperationString;
    private int readerType;
    private String readerTypeString;

    // The mode of operation is encoded in bits 21-23 of the raw value
    private int resolveModeOfOperation(int modeOfOperation) {
        int doorModeCode = 0;
        // The override check reads the raw value through a KSReaderNetworkData, so the raw int is
        // put into a fresh instance's reader type field first.
        KSReaderNetworkData readerNetworkData = new KSReaderNetworkData();
        readerNetworkData.setReaderType(modeOfOperation);

        // Order matters: the override test beats every bit test, and the two-bit patterns are
        // tested before single bits. If the override check fails, 0xC00000 fails both 0xA00000 and
        // 0x600000 because bit 21 is clear, then matches 0x800000 and gives 4. 0x600000 gives 3
        // rather than 1 or 2, and a value with no tested bits stays 0.
        if (KSBLEServiceHelper.hasOverrideMode(readerNetworkData)) {
            doorModeCode = 6;
        } else if ((modeOfOperation & 0xA00000) == 0xA00000) {
            doorModeCode = 5;
        } else if ((modeOfOperation & 0x600000) == 0x600000) {
            doorModeCode = 3;
        } else if ((modeOfOperation & 0x800000) == 0x800000) {
            doorModeCode = 4;
        } else if ((modeOfOperation & 0x200000) == 0x200000) {
            doorModeCode = 1;
        } else if ((modeOfOperation & 0x400000) == 0x400000) {
            doorModeCode = 2;
        }

        return doorModeCode;
    }

    private String lookupModeString(int doorModeCode) {
        return KSBLEUtil.getDoorModeLabel(DallanexManager.getInstance().getAppContext(), doorModeCode);
    }

    /**
     * readerType is replaced by the code KSBLEUtil derives from the raw value, and the label is
     * looked up for that derived code rather than the raw one. The two fields therefore match
     * after this call.
     */
    private void loadReaderType(int readerType) {
        KSReaderNetworkData readerNetworkData = new KSReaderNetworkData();
        readerNetworkData.setReaderType(readerType);
        this.readerType = KSBLEUtil.getReaderTypeCode(readerNetworkData);
        this.readerTypeString = KSBLEUtil.getReaderTypeLabel(DallanexManager.getInstance().getAppContext(), this.readerType);
    }

    public String getDescription() {
        return description;
    }

    public String getReaderDesignator() {
        return readerDesignator;
    }

    public Integer getReaderId() {
        return readerId;
    }

    public Integer getReaderModeOfOperation() {
        return readerModeOfOperation;
    }

    public String getReaderModeOfOperationString() {
        return readerModeOfOperationString;
    }

    public int getReaderType() {
        return readerType;
    }

    public String getReaderTypeString() {
        return readerTypeString;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReaderDesignator(String readerDesignator){
        this.readerDesignator = readerDesignator;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }

    /**
     * The field keeps the decoded code, not the raw value. For example, it holds 0 when the
     * override check fails and none of the tested bits are set, and the label is then looked up
     * for that 0.
     */
    public void setReaderModeOfOperation(int readerModeOfOperation) {
        this.readerModeOfOperation = resolveModeOfOperation(readerModeOfOperation);
        this.readerModeOfOperationString = lookupModeString(this.readerModeOfOperation);
    }

    public void setReaderModeOfOperationString(String modeOfOperation) {
        this.readerModeOfOperationString = modeOfOperation;
    }

    public void setReaderType(int readerTypeInt) {
        loadReaderType(readerTypeInt);
    }

    public void setReaderTypeString(String readerType) {
        this.readerTypeString = readerType;
    }
}
