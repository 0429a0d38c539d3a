package com.dalteza.fusionapplication.feature.comfy.main.model;

/**
 * One comfy floor plan image: its URL and its size in image pixels (the map marker position is
 * reported in these pixels).
 */
public class ImageModel {

    public final String imageURL;
    public final int imageWidth;
    public final int imageHeight;

    public ImageModel(String imageURL, int imageWidth, int imageHeight) {
        this.imageURL = imageURL;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
