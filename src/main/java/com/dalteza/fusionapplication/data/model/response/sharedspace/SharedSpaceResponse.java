/*
 * Wraps the spaces list, plus a features list, and maps each space to a browse item.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceItem;
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SharedSpaceResponse implements Serializable {

    @SerializedName("spaces")
    public List<SharedSpace> spaces;

    @SerializedName("features")
    public List<SharedSpaceFeature> features;

    /**
     * Returns the first space regardless of id; spaces must be non-null and non-empty or List.get
     * throws.
     */
    public SharedSpace getSharedSpaceWithId() {
        return spaces.get(0);
    }

    public List<BrowseSpaceItem> mapToBrowseSpaceItem(String durationUnit) {

        List<BrowseSpaceItem> browseSpaceItemList = new ArrayList<>();
        for (SharedSpace item : spaces) {
            // Each item uses its own timeSpanInMinutes, the shared durationUnit label, and a
            // BookSpaceItem typed as a BrowseSpaceItem.
            browseSpaceItemList.add(item.populateBrowseSpaceItem(new BookSpaceItem(), item.timeSpanInMinutes, durationUnit));
        }
        return browseSpaceItemList;
    }
}
