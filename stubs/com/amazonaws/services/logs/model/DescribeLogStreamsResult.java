// Stand-in for the AWS CloudWatch Logs model (aws-android-sdk-logs is not served by Maven Central).
package com.amazonaws.services.logs.model;

import java.util.ArrayList;
import java.util.List;

public class DescribeLogStreamsResult {
    private List<LogStream> logStreams = new ArrayList<>();
    private String nextToken;

    public List<LogStream> getLogStreams() {
        return logStreams == null ? new ArrayList<>() : logStreams;
    }

    public String getNextToken() {
        return nextToken;
    }
}
