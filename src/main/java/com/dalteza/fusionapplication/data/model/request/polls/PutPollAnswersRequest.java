package com.dalteza.fusionapplication.data.model.request.polls;

import java.util.List;

/**
 * putPollAnswers: the poll, the chosen answers, whether the poll was dismissed, and a comment.
 */
public class PutPollAnswersRequest {
    public int pollId;
    public List<?> answers;
    public boolean dismiss;
    public String comment;

    public PutPollAnswersRequest(int pollId, List<?> answers) {
        this(pollId, answers, false, "");
    }

    public PutPollAnswersRequest(int pollId, List<?> answers, boolean dismiss, String comment) {
        this.pollId = pollId;
        this.answers = answers;
        this.dismiss = dismiss;
        this.comment = comment;
    }
}
