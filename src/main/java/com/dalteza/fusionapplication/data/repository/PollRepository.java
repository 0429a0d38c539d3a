/*
 * Loads the list of polls and submits the answers to one poll. getPolls sends a GET with an empty
 * parameter map, while putPollAnswers posts the poll id, answers, dismiss flag and comment as JSON
 * and decodes PollResults from the reply.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.request.polls.PollQuestionRequest;
import com.dalteza.fusionapplication.data.model.request.polls.PutPollAnswersRequest;
import com.dalteza.fusionapplication.data.model.response.poll.GetPollsResponse;
import com.dalteza.fusionapplication.data.model.response.poll.pollResults.PollResults;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PollRepository extends ApiRequest {

    public void getPolls(PollQuestionRequest request, final ResponseCallback<GetPollsResponse> callback) {
        HashMap<String, Object> payload = new HashMap<>();
        // The empty map goes to buildRequestUrl, the same way the other GET calls here pass their
        // parameters.
        String url = buildRequestUrl(payload, "getPolls", callback);

        Type type = new TypeToken<ServerResponseModel<GetPollsResponse>>() {
        }.getType();

        new ApiRequestClient()
                .configure(0, url)
                .get("getPolls", type, callback);
    }

    public void putPollAnswers(PutPollAnswersRequest request, final ResponseCallback<PollResults> callback) {
        Map<String, Object> payload = new HashMap<>();
        // All four keys are always put, even when a value is null; answers is passed as it is, so
        // its JSON shape depends on how toJsonPayload serializes that object.
        payload.put("poll_id", request.pollId);
        payload.put("answers", request.answers);
        payload.put("dismiss", request.dismiss);
        payload.put("comment", request.comment);

        String url = buildRequestUrl(null, "putPollAnswers", callback);
        JsonElement jsonPayload = toJsonPayload(payload, "putPollAnswers", callback);

        // The reply is decoded as PollResults, so the caller receives results from the same call
        // that sends the answers.
        Type type = new TypeToken<ServerResponseModel<PollResults>>() {
        }.getType();

        new ApiRequestClient()
                .configure(1, url)
                .postJson("putPollAnswers", type, jsonPayload, callback);
    }
}
