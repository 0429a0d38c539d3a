/*
 * One labelled, weighted option under a poll answer, filled by Gson from the id, label and weight
 * keys.
 */
package com.dalteza.fusionapplication.data.model.response.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option implements Serializable {


    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("weight")
    public int weight;


}
