package com.dalteza.fusionapplication.data.model.response.poll;

import json.ExposedField;
import json.JsonKey;

import java.io.Serializable;
import java.util.List;

/**
 * One poll answer with its choices. Options is null unless filled in.
 */
public class Answer implements Serializable {



    @ExposedField
    @JsonKey("id")
    public int id;

    @ExposedField
    @JsonKey("title")
    public String title;

    @ExposedField
    @JsonKey("weight")
    public int weight;

    @ExposedField
    @JsonKey("index")
    public int index;

    @ExposedField
    @JsonKey("options")
    public List<Option> options = null;

}
