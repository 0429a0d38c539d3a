/*
 * Gson target for the home feed: a list of banners, plus the "whatson" entries grouped as a list
 * of lists of WhatsNewModel.
 */
package com.dalteza.fusionapplication.feature.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeModel implements Serializable {

    @SerializedName("banners")
    public ArrayList<BannerModel> banners;

    @SerializedName("whatson")
    public ArrayList<ArrayList<WhatsNewModel>> featured = null;
}
