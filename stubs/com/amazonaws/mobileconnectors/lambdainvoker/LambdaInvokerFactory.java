/*
 * Stand-in for the AWS Lambda invoker's LambdaInvokerFactory (aws-android-sdk-lambda is not served).
 * build(LambdaInterface.class) gives a proxy: each call sends the @LambdaFunction's function name and the request as
 * JSON to the stand-in cloud (standin.StandInCloud) and maps its JSON answer onto the method's return type.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import standin.StandInCloud;

public class LambdaInvokerFactory {

    private final Gson gson = new Gson();

    private LambdaInvokerFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> interfaceClass) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                LambdaFunction function = method.getAnnotation(LambdaFunction.class);
                String name = function.functionName().isEmpty() ? method.getName() : function.functionName();
                String request = args == null || args.length == 0 ? "{}" : gson.toJson(args[0]);
                String answer = StandInCloud.invoke(name, request);
                // invocationType is never read, so every call waits for the answer and maps it,
                // even where the SDK would return at once.
                return method.getReturnType() == void.class ? null : gson.fromJson(answer, method.getGenericReturnType());
            }
        };
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass}, handler);
    }

    public static class Builder {

        /**
         * Context, region and credentials are all ignored, while the SDK's builder uses them to
         * reach AWS Lambda.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder region(Regions region) {
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider provider) {
            return this;
        }

        public LambdaInvokerFactory build() {
            return new LambdaInvokerFactory();
        }
    }
}
