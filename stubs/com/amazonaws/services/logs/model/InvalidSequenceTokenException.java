// Stand-in for the AWS CloudWatch Logs model (aws-android-sdk-logs is not served by Maven Central):
// the service's answer to a stale sequence token, carrying the token it expects.
package com.amazonaws.services.logs.model;

import com.amazonaws.AmazonServiceException;

public class InvalidSequenceTokenException extends AmazonServiceException {
    private String expectedSequenceToken;

    public InvalidSequenceTokenException(String message) {
        super(message);
    }

    public String getExpectedSequenceToken() {
        return expectedSequenceToken;
    }

    public void setExpectedSequenceToken(String expectedSequenceToken) {
        this.expectedSequenceToken = expectedSequenceToken;
    }
}
