/*
 * Parses incoming status JSON by topic: setData picks the first- or second-status class, and keeps
 * only the first-status result and a device type in static fields, which the instance getters read
 * back.
 */
package com.kd.SmartTok.aws.message;

import com.google.gson.Gson;
import com.kd.SmartTok.activity.common.CommonActivity;
import com.kd.SmartTok.aws.message.mqtt.Response1stStatus;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.utils.Logs;

public class AwsRecentReceiveData extends CommonActivity {
    public static String deviceType;
    public static Response1stStatus response1stStatus;

    public AwsRecentReceiveData() {
    }

    public static void setData(String topic, String json){
        // recent 에 대한 데이터들 처리

        Logs.e("topic : " + topic);

        Gson gson = new Gson();

        // indexOf must be above 1, so "001" counts only from position 2 on: "ab001" gives 2 and
        // takes this branch, while "001x" gives 0 and falls to the else.
        if (topic.indexOf("001") > 1) { // 1차 응답
            deviceType = "001";

            response1stStatus = gson.fromJson(json, Response1stStatus.class);

        } else {    // 2차 응답
            Response2ndStatus response2ndStatus = gson.fromJson(json, Response2ndStatus.class);

            // Throws NullPointerException when the JSON lacks a response or feature object; this
            // parsed object is only logged and is not stored.
            Logs.e("response2ndStatus! :" +response2ndStatus.response.feature.boilerControllerSwVersion);
        }

    }

    public String getDeviceType() {
        return deviceType;
    }

    public Response1stStatus getResponse1stStatus() {
        return response1stStatus;
    }


}
