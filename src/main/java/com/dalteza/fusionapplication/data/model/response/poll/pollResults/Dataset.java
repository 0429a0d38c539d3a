package com.dalteza.fusionapplication.data.model.response.poll.pollResults;

import json.ExposedField;
import json.JsonKey;

import java.io.Serializable;
import java.util.List;

/**
 * One chart series. Entries in data line up by index with PollResults labels.
 */
public class Dataset implements Serializable
{

    @ExposedField
    @JsonKey("label")
    public String label;

    @ExposedField
    @JsonKey("data")
    public List<Integer> data = null;

    @ExposedField
    @JsonKey("backgroundColor")
    public List<String> backgroundColor = null;

}
