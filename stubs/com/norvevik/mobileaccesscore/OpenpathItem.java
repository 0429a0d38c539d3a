// Stand-in for the Openpath-style SDK's item (not in the tree, not served): a door (entry) the
// provisioned user may open, as the cloud lists it, with the reader that opens it.
package com.norvevik.mobileaccesscore;

public class OpenpathItem {
    private final String itemType;
    private final int itemId;
    private final String name;
    private final String state;
    final int readerId;
    final String readerAddress;

    OpenpathItem(String itemType, int itemId, String name, String state, int readerId, String readerAddress) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.name = name;
        this.state = state;
        this.readerId = readerId;
        this.readerAddress = readerAddress;
    }

    public String getItemType() {
        return itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    /** The door's state as last known; null until a reader reports it. */
    public String getState() {
        return state;
    }
}
