/*
 * Declares the app's server calls as typed Lambda functions. LambdaHelper hands this interface to
 * a LambdaInvokerFactory, which returns a proxy implementing it. Each method call sends its
 * request object as a JSON payload to the function named in its annotation, and parses the JSON
 * reply into the response class. The functions cover user registration, update and removal,
 * sign-in confirmation, password change and ID lookup, the IoT device list and device ID changes,
 * app version checks, SNS push registration and settings, OAuth provider lists, and gas target
 * usage.
 */
package com.kd.SmartTok.aws;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.kd.SmartTok.aws.message.lambda.RequestAppVersion;
import com.kd.SmartTok.aws.message.lambda.RequestChangeDeviceID;
import com.kd.SmartTok.aws.message.lambda.RequestChangePassword;
import com.kd.SmartTok.aws.message.lambda.RequestConfirmSignIn;
import com.kd.SmartTok.aws.message.lambda.RequestDeregisterUser;
import com.kd.SmartTok.aws.message.lambda.RequestDummySocketInfo;
import com.kd.SmartTok.aws.message.lambda.RequestFindUserID;
import com.kd.SmartTok.aws.message.lambda.RequestGetGasTargetUsage;
import com.kd.SmartTok.aws.message.lambda.RequestGetIoTList;
import com.kd.SmartTok.aws.message.lambda.RequestGetOAuthProviderList;
import com.kd.SmartTok.aws.message.lambda.RequestRegisterUser;
import com.kd.SmartTok.aws.message.lambda.RequestSelectNotificationSettings;
import com.kd.SmartTok.aws.message.lambda.RequestSetGasTargetUsage;
import com.kd.SmartTok.aws.message.lambda.RequestSetOAuthProviderList;
import com.kd.SmartTok.aws.message.lambda.RequestUpdateSmartPhone;
import com.kd.SmartTok.aws.message.lambda.RequestUpdateUser;
import com.kd.SmartTok.aws.message.lambda.ResponseAppVersion;
import com.kd.SmartTok.aws.message.lambda.ResponseChangeDeviceID;
import com.kd.SmartTok.aws.message.lambda.ResponseChangePassword;
import com.kd.SmartTok.aws.message.lambda.ResponseConfirmSignIn;
import com.kd.SmartTok.aws.message.lambda.ResponseDeregisterUser;
import com.kd.SmartTok.aws.message.lambda.ResponseDummySocketInfo;
import com.kd.SmartTok.aws.message.lambda.ResponseFindUserID;
import com.kd.SmartTok.aws.message.lambda.ResponseGetGasTargetUsage;
import com.kd.SmartTok.aws.message.lambda.ResponseGetIoTList;
import com.kd.SmartTok.aws.message.lambda.ResponseGetOAuthProviderList;
import com.kd.SmartTok.aws.message.lambda.ResponseRegisterUser;
import com.kd.SmartTok.aws.message.lambda.ResponseSelectNotificationSettings;
import com.kd.SmartTok.aws.message.lambda.ResponseSetGasTargetUsage;
import com.kd.SmartTok.aws.message.lambda.ResponseSetOAuthProviderList;
import com.kd.SmartTok.aws.message.lambda.ResponseUpdateSmartPhone;
import com.kd.SmartTok.aws.message.lambda.ResponseUpdateUser;

/**
 * The Java method name plays no part in routing: only functionName picks the deployed function, so
 * renaming a method is harmless, but changing a functionName string or a request or response field
 * name changes the contract with the server. RequestResponse invocation waits for the function's
 * reply, so every call performs network I/O and blocks the calling thread until the reply arrives.
 * Callers must therefore stay off the Android main thread. Failures surface as exceptions thrown
 * from the call.
 */
public interface LambdaInterface {

    /**
     * 스마트톡 계정등록 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-RegisterUser", invocationType = "RequestResponse")
    ResponseRegisterUser RegisterUser(RequestRegisterUser req);

    /**
     * 스마트톡 계정삭제 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-DeregisterUser", invocationType = "RequestResponse")
    ResponseDeregisterUser DeregisterUser(RequestDeregisterUser req);

    /**
     * 스마트톡 개별IoT조회 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-GetIoTList", invocationType = "RequestResponse")
    ResponseGetIoTList GetIoTList(RequestGetIoTList req);

    /**
     * 스마트톡 계정정보수정 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-UpdateUser", invocationType = "RequestResponse")
    ResponseUpdateUser UpdateUser(RequestUpdateUser req);

    /**
     * APP 버전확인 람다함수
     */
    @LambdaFunction(functionName = "IoT-App-Version", invocationType = "RequestResponse")
    ResponseAppVersion AppVersion(RequestAppVersion req);

    /**
     * 스마트톡 더미 세션정보 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-DummySocketInfo", invocationType = "RequestResponse")
    ResponseDummySocketInfo DummySocketInfo(RequestDummySocketInfo req);

    /**
     * 스마트톡 디바이스 ID 변경 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-ChangeDeviceID", invocationType = "RequestResponse")
    ResponseChangeDeviceID ChangeDeviceID(RequestChangeDeviceID req);

    /**
     * 스마트폰 push 메세지를 위한 SNS ARN 등록 람다함수
     */
    @LambdaFunction(functionName = "IoT-Sns-UpdateSmartPhone", invocationType = "RequestResponse")
    ResponseUpdateSmartPhone UpdateSmartPhone(RequestUpdateSmartPhone req);

    /**
     * 스마트폰 push 메세지를 위한 SNS 설정 정보를 조회 람다함수
     */
    @LambdaFunction(functionName = "IoT-Sns-SelectNotificationSettings", invocationType = "RequestResponse")
    ResponseSelectNotificationSettings SelectNotificationSettings(RequestSelectNotificationSettings req);

    /**
     * 비밀번호 변경 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-ChangePassword", invocationType = "RequestResponse")
    ResponseChangePassword ChangePassword(RequestChangePassword req);

    /**
     * 로그인 확인 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-ConfirmSignIn", invocationType = "RequestResponse")
    ResponseConfirmSignIn ConfirmSignIn(RequestConfirmSignIn req);

    /**
     * OAuth 리스트 조회 람다함수
     */
    @LambdaFunction(functionName = "IoT-Cognito-GetOAuthProviderList", invocationType = "RequestResponse")
    ResponseGetOAuthProviderList GetOAuthProviderList(RequestGetOAuthProviderList req);

    /**
     * ID 찾기 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-FindUserID", invocationType = "RequestResponse")
    ResponseFindUserID FindUserID(RequestFindUserID req);

    /**
     * OAuth 리스트 등록 람다함수
     */
    @LambdaFunction(functionName = "IoT-Cognito-SetOAuthProviderList", invocationType = "RequestResponse")
    ResponseSetOAuthProviderList SetOAuthProviderList(RequestSetOAuthProviderList req);

    /**
     * 가스 목표사용량 조회 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-GetGasTargetUsage", invocationType = "RequestResponse")
    ResponseGetGasTargetUsage GetGasTargetUsage(RequestGetGasTargetUsage req);

    /**
     * 가스 목표사용량 등록 람다함수
     */
    @LambdaFunction(functionName = "IoT-SmartTok-SetGasTargetUsage", invocationType = "RequestResponse")
    ResponseSetGasTargetUsage SetGasTargetUsage(RequestSetGasTargetUsage req);
}
