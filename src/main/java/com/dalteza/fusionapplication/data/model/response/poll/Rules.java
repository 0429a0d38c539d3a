package com.dalteza.fusionapplication.data.model.response.poll;

import json.ExposedField;
import json.JsonKey;

import java.io.Serializable;

/**
 * Poll rules. JSON keys are snake_case; the JsonKey annotations map them onto the camelCase
 * fields.
 */
public class Rules implements Serializable {

    @ExposedField
    @JsonKey("min_answers")
    public int minAnswers;

    @ExposedField
    @JsonKey("max_answers")
    public int maxAnswers;

    @ExposedField
    @JsonKey("allow_comment")
    public boolean allowComment;

    @ExposedField
    @JsonKey("thank_you_note")
    public String thankYouNote;

    @ExposedField
    @JsonKey("allow_dismiss")
    public boolean allowDismiss;

    @ExposedField
    @JsonKey("mode")
    public String mode;

    @ExposedField
    @JsonKey("show_result")
    public boolean showResult;

}
