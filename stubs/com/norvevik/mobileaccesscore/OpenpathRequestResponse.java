// Stand-in for the Openpath-style SDK's reply to a request on an item (unlock, override, revert,
// lockdown; not in the tree, not served): the item, the state the reader reported, or the error.
package com.norvevik.mobileaccesscore;

public class OpenpathRequestResponse {
    private final String itemType;
    private final int itemId;
    private final String state;
    private final String error;

    OpenpathRequestResponse(String itemType, int itemId, String state, String error) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.state = state;
        this.error = error;
    }

    public String getItemType() {
        return itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public String getState() {
        return state;
    }

    /** Null when the request succeeded. */
    public String getError() {
        return error;
    }
}
