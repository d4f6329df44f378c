/*
 * Stand-in for the AWS Lambda invoker's @LambdaFunction (aws-android-sdk-lambda, which no registry serves):
 * names the cloud function that a LambdaInterface method calls.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
    String functionName() default "";

    /**
     * This is a String here, where the SDK's annotation uses its InvocationType enum.
     */
    String invocationType() default "RequestResponse";
}
