package com.dalteza.fusionapplication.data.model.response.poll;

import com.dalteza.fusionapplication.customview.multichoicelist.MultiChoiceItem;
import com.dalteza.fusionapplication.data.model.BaseResponse;
import com.dalteza.fusionapplication.feature.polls.model.PollQuestionViewModel;

import json.ExposedField;
import json.JsonKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Poll question as sent by the server, with its rules and answers.
 */
public class PollQuestionResponse extends BaseResponse {

    @ExposedField
    @JsonKey("id")
    public int id;

    @ExposedField
    @JsonKey("category")
    public String category;

    @ExposedField
    @JsonKey("question")
    public String question;

    @ExposedField
    @JsonKey("image")
    public String image;

    @ExposedField
    @JsonKey("startDate")
    public String startDate;

    @ExposedField
    @JsonKey("endDate")
    public String endDate;

    @ExposedField
    @JsonKey("title")
    public String title;

    @ExposedField
    @JsonKey("mode")
    public String mode;

    @ExposedField
    @JsonKey("rules")
    public Rules rules;

    /**
     * These annotations still apply across the blank line to hasAnswered.
     */
    @ExposedField
    @JsonKey("hasAnswered")

    public boolean hasAnswered;
    @ExposedField
    @JsonKey("answers")
    public List<Answer> answers = null;

    /**
     * Only the polls list of the response is used.
     */
    public static PollQuestionViewModel mapToPollQuestionViewModel(GetPollsResponse getPollsResponse) {
        return new PollQuestionViewModel(getPollsResponse.polls);
    }

    /**
     * Answers must not be null. Builds one MultiChoiceItem per Answer, keeping the server order.
     */
    public static List<MultiChoiceItem> mapAnswers(PollQuestionResponse pollQuestionResponse) {

        List<MultiChoiceItem> answers = new ArrayList<>();

        for (Answer a : pollQuestionResponse.answers) {
            answers.add(new MultiChoiceItem(a));
        }
        return answers;
    }


}
