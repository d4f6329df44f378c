package com.kd.SmartTok.aws.message.lambda;

/**
 * Fields left unset are omitted from the JSON by a default Gson instance.
 */
public class RequestRegisterUser {
    public String countryCD;
    public String areaCD;
    public String userName; //사용자 이름
    public String userPhone; //사용자 전화번호
    public String userID; //사용자 ID
    public String eMail; //사용자 식별번호
    public String password; //사용자 패스워드
    public String deviceID; //디바이스ID(가젯 모델의 이름)
}
