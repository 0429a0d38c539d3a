/*
 * One answer to a poll question, parsed by Gson. options stays null when the JSON has no options
 * key, and @Expose only matters when Gson is set to exclude fields that lack it.
 */
package com.dalteza.fusionapplication.data.model.response.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Answer implements Serializable {



    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("weight")
    public int weight;

    @Expose
    @SerializedName("index")
    public int index;

    @Expose
    @SerializedName("options")
    public List<Option> options = null;

}
