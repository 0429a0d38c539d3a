/*
 * Serializable holder for a list of poll questions. The constructor stores the caller's list
 * reference as it is, in a public final field.
 */
package com.dalteza.fusionapplication.feature.polls.model;

import com.dalteza.fusionapplication.data.model.response.poll.PollQuestionResponse;

import java.io.Serializable;
import java.util.List;

public class PollQuestionViewModel implements Serializable {
    public final List<PollQuestionResponse> questionList;

    public PollQuestionViewModel(List<PollQuestionResponse> questionList) {
        this.questionList = questionList;
    }
}
