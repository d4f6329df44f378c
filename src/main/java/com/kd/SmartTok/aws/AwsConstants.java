package com.kd.SmartTok.aws;

import com.amazonaws.regions.Regions;

/**
 * AWS 계정 관련 상수를 정의한다.
 */

public class AwsConstants {

    // 사용하는 Identity Pool의 ID (Amazon Cognito의 Manage Identity Pools메뉴에서 확인 가능)
    public static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";

    /**
     * These user pool values and cognitoRegion are passed together to CognitoUserPool in
     * CognitoHelper.init; the region is also used for identity and Lambda calls.
     */
    public static final String userPoolId = "YOUR_USER_POOL_ID";
    public static final String clientId = "YOUR_APP_CLIENT_ID";
    public static final String clientSecret = "YOUR_APP_CLIENT_SECRET";

    // Topic을 생성하여 테스트할 AWS IoT의 엔드포인트(AWS 콘솔->AWS IoT->Settings에서 확인 가능)
    public static final String IOT_ENDPOINT = "iot-endpoint.example";

    // 계정의 리전
    public static final Regions cognitoRegion = Regions.AP_NORTHEAST_2;

}
