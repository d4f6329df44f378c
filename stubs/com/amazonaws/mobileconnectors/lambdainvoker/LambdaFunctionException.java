/*
 * Stand-in for the AWS Lambda invoker's LambdaFunctionException (aws-android-sdk-lambda is not served):
 * a function that failed, as the stand-in cloud reports it.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

public class LambdaFunctionException extends AmazonClientException {

    /**
     * Only a message here, while the SDK's exception also carries details.
     */
    public LambdaFunctionException(String message) {
        super(message);
    }
}
