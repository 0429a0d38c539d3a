// Stand-in for the AWS CloudWatch Logs model (aws-android-sdk-logs is not served by Maven Central).
package com.amazonaws.services.logs.model;

public class LogStream {
    private String logStreamName;

    public String getLogStreamName() {
        return logStreamName;
    }
}
