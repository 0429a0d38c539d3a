package com.dalteza.fusionapplication.customview.tablist;

/**
 * One tab of a TabList: the text it shows, the floor it stands for and whether it is selected.
 */
public class TabItem {
    public final String displayText;
    public final String floorName;
    public boolean selected;

    public TabItem(String displayText, String floorName) {
        this.displayText = displayText;
        this.floorName = floorName;
    }
}
