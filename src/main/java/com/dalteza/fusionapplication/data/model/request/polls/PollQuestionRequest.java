package com.dalteza.fusionapplication.data.model.request.polls;

/**
 * getPolls: the polls for the signed-in user; it carries no parameters.
 */
public class PollQuestionRequest {
}
