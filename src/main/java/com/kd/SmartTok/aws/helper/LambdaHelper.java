/*
 * Builds the Lambda invoker shared across the app. A Cognito identity-pool credentials provider
 * feeds a LambdaInvokerFactory for the configured region, and the factory produces a proxy
 * implementing LambdaInterface. MainApplication.onCreate calls init, and callers get the proxy
 * through getInterface.
 */
package com.kd.SmartTok.aws.helper;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.kd.SmartTok.aws.AwsConstants;
import com.kd.SmartTok.aws.LambdaInterface;

/**
 * Lambda 호출과 관련된 기본 기능을 제공한다.
 */

public class LambdaHelper {

    private static LambdaInvokerFactory lambdaInvokerFactory;
    private static LambdaInterface lambdaInterface;
    private static LambdaHelper lambdaHelper;

    // Cognito 인증을 수행할 Provider.
    // Identity Pool ID와 사용하려는 리전(Region) 값을 제공해야 한다.
    public static void init(Context appCtx) {
        // init has no null guard, so every call replaces the factory and proxy. getFactory and
        // getInterface return null before the first init.
        lambdaHelper = new LambdaHelper();

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                appCtx,
                AwsConstants.IDENTITY_POOL_ID,
                AwsConstants.cognitoRegion);

        lambdaInvokerFactory =
                LambdaInvokerFactory.builder()
                .context(appCtx)
                .region(AwsConstants.cognitoRegion)
                .credentialsProvider(credentialsProvider)
                .build();

        lambdaInterface = lambdaInvokerFactory.build(LambdaInterface.class);
    }

    public static LambdaInvokerFactory getFactory() {
        return lambdaInvokerFactory;
    }
    public static LambdaInterface getInterface() {
        return lambdaInterface;
    }
}
