/*
 * Limits attached to a poll, parsed by Gson: the minimum and maximum number of answers, whether
 * comments and dismissal are allowed, whether results are shown, a mode string and a thank-you
 * note.
 */
package com.dalteza.fusionapplication.data.model.response.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rules implements Serializable {

    @Expose
    @SerializedName("min_answers")
    public int minAnswers;

    @Expose
    @SerializedName("max_answers")
    public int maxAnswers;

    @Expose
    @SerializedName("allow_comment")
    public boolean allowComment;

    @Expose
    @SerializedName("thank_you_note")
    public String thankYouNote;

    @Expose
    @SerializedName("allow_dismiss")
    public boolean allowDismiss;

    @Expose
    @SerializedName("mode")
    public String mode;

    @Expose
    @SerializedName("show_result")
    public boolean showResult;

}
