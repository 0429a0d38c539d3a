package com.dalteza.fusionapplication.data.model.response.poll;

import json.ExposedField;
import json.JsonKey;

import java.io.Serializable;

/**
 * One selectable choice inside an Answer.
 */
public class Option implements Serializable {


    @ExposedField
    @JsonKey("id")
    public int id;

    @ExposedField
    @JsonKey("label")
    public String label;

    @ExposedField
    @JsonKey("weight")
    public int weight;


}
