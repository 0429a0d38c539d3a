/*
 * Bundles an image list and a tab list into one Serializable value whose two public final fields
 * are set once by the constructor.
 */
package com.dalteza.fusionapplication.feature.comfy.main.model;

import com.dalteza.fusionapplication.customview.tablist.TabItem;

import java.io.Serializable;
import java.util.List;

public class ComfyViewModel implements Serializable {
    public final List<ImageModel> imageList;
    public final List<TabItem> tabModelList;

    public ComfyViewModel(List<ImageModel> imageList, List<TabItem> tabModelList) {
        this.imageList = imageList;
        this.tabModelList = tabModelList;
    }
}
