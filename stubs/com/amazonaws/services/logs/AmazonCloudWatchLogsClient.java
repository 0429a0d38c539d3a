// Stand-in for the AWS CloudWatch Logs client (aws-android-sdk-logs is not served by Maven
// Central): the three calls the Openpath-style logging makes, sent as the Logs JSON API
// (X-Amz-Target Logs_20140328.<Action>) to the setting "aws.logs.endpoint" (a system property),
// by default the region's Logs endpoint. Requests are not signed.
package com.amazonaws.services.logs;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.logs.model.CreateLogStreamRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsResult;
import com.amazonaws.services.logs.model.InvalidSequenceTokenException;
import com.amazonaws.services.logs.model.PutLogEventsRequest;
import com.amazonaws.services.logs.model.PutLogEventsResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends each Logs call as one POST of the request's Gson JSON to endpoint(), then reads the reply
 * into the result class, or turns a status of 400 or above into an AmazonServiceException built by
 * serviceError. Unlike the AWS SDK client, which signs every request with Signature Version 4,
 * this stub signs nothing.
 */
public class AmazonCloudWatchLogsClient {
    private final Gson gson = new Gson();
    private final AWSCredentialsProvider credentials;
    private Region region;

    public AmazonCloudWatchLogsClient(AWSCredentialsProvider credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public PutLogEventsResult putLogEvents(PutLogEventsRequest request) {
        return gson.fromJson(call("PutLogEvents", request), PutLogEventsResult.class);
    }

    public DescribeLogStreamsResult describeLogStreams(DescribeLogStreamsRequest request) {
        return gson.fromJson(call("DescribeLogStreams", request), DescribeLogStreamsResult.class);
    }

    public void createLogStream(CreateLogStreamRequest request) {
        call("CreateLogStream", request);
    }

    private String endpoint() {
        String regionName = region == null ? "us-east-1" : region.getName();
        return System.getProperty("aws.logs.endpoint", "https://logs." + regionName + ".amazonaws.com/");
    }

    private String call(String action, Object request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
            connection.setRequestProperty("X-Amz-Target", "Logs_20140328." + action);
            // Only the access key id is sent, in a header of its own; the AWS SDK client sends no
            // such header and puts a signature in Authorization instead.
            connection.setRequestProperty("X-Amz-Access-Key", credentials.getCredentials().getAWSAccessKeyId());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status >= 400) {
                throw serviceError(status, body);
            }
            return body.isEmpty() ? "{}" : body;
        } catch (IOException e) {
            throw new AmazonClientException("Unable to call " + action, e);
        }
    }

    private AmazonServiceException serviceError(int status, String body) {
        JsonObject error = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
        String type = error.has("__type") ? error.get("__type").getAsString() : "ServiceException";
        String message = error.has("message") ? error.get("message").getAsString() : body;
        AmazonServiceException exception;
        if (type.endsWith("InvalidSequenceTokenException")) {
            InvalidSequenceTokenException invalid = new InvalidSequenceTokenException(message);
            invalid.setExpectedSequenceToken(error.has("expectedSequenceToken")
                    ? error.get("expectedSequenceToken").getAsString() : null);
            exception = invalid;
        } else {
            exception = new AmazonServiceException(message);
        }
        exception.setErrorCode(type);
        exception.setStatusCode(status);
        return exception;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
