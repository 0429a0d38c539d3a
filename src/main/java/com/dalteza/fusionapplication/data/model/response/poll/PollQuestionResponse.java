/*
 * Poll question payload parsed by Gson, with its rules and answers, plus two static mappers toward
 * the UI. mapToPollQuestionViewModel uses no question instance; it wraps the polls list of a
 * GetPollsResponse. mapAnswers turns a question's answers into MultiChoiceItem rows for a
 * multi-choice list.
 */
package com.dalteza.fusionapplication.data.model.response.poll;

import com.dalteza.fusionapplication.customview.multichoicelist.MultiChoiceItem;
import com.dalteza.fusionapplication.data.model.BaseResponse;
import com.dalteza.fusionapplication.feature.polls.model.PollQuestionViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PollQuestionResponse extends BaseResponse {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("category")
    public String category;

    @Expose
    @SerializedName("question")
    public String question;

    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("startDate")
    public String startDate;

    @Expose
    @SerializedName("endDate")
    public String endDate;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("mode")
    public String mode;

    @Expose
    @SerializedName("rules")
    public Rules rules;

    /**
     * Gson fills this from the hasAnswered key, and it stays false when that key is absent.
     */
    @Expose
    @SerializedName("hasAnswered")

    public boolean hasAnswered;
    @Expose
    @SerializedName("answers")
    public List<Answer> answers = null;

    public static PollQuestionViewModel mapToPollQuestionViewModel(GetPollsResponse getPollsResponse) {
        return new PollQuestionViewModel(getPollsResponse.polls);
    }

    /**
     * Produces one MultiChoiceItem per Answer, in the same order. answers must be non-null,
     * because the loop iterates it directly.
     */
    public static List<MultiChoiceItem> mapAnswers(PollQuestionResponse pollQuestionResponse) {

        List<MultiChoiceItem> answers = new ArrayList<>();

        for (Answer a : pollQuestionResponse.answers) {
            answers.add(new MultiChoiceItem(a));
        }
        return answers;
    }


}
