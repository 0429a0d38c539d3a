package com.dalteza.fusionapplication.feature.home.model;

import json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeModel implements Serializable {

    @JsonKey("banners")
    public ArrayList<BannerModel> banners;

    /**
     * Each inner list is one group of items from the "whatson" key.
     */
    @JsonKey("whatson")
    public ArrayList<ArrayList<WhatsNewModel>> featured = null;
}
