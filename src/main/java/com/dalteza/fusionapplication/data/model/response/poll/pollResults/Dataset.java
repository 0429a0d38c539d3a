/*
 * One chart series of poll results: a label, one integer per answer label at the same index, and
 * background colour strings.
 */
package com.dalteza.fusionapplication.data.model.response.poll.pollResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Dataset implements Serializable
{

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("data")
    public List<Integer> data = null;

    @Expose
    @SerializedName("backgroundColor")
    public List<String> backgroundColor = null;

}
