/*
 * Holds the live state of a boiler-type device, parsed from MQTT JSON messages, and exposes it per
 * room. setState is the entry point and routes by the global BaseActivity.homeStates thing type.
 * For "001" it hands the message to the base class. Otherwise a topic with "start" past index 1
 * loads the feature set through set2ndFeature, and a topic ending in "/res" loads the status
 * fields, converts the mode code and sets isActive. It then rebuilds roomStates, either as one
 * entry from the flat fields or, for "011", one per room from the shared static status list, and
 * reports success and an error flag to the listener. getRoomState reads from roomStates and falls
 * back to the flat fields when the list is empty.
 */
package com.kd.SmartTok.server;

import android.util.Log;

import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;
import com.kd.SmartTok.aws.message.mqtt.GasMeter;
import com.kd.SmartTok.aws.message.mqtt.Hyo;
import com.kd.SmartTok.aws.message.mqtt.Outer;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.ResponseNRM2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.ResponseNRM2ndStatusResponseStatus;
import com.kd.SmartTok.aws.message.mqtt.Safe;
import com.kd.SmartTok.server.contents.Gas;
import com.kd.SmartTok.utils.Logs;

import java.util.ArrayList;

/**
 * Extends HomeStates and writes many of its inherited fields directly, such as nationCode,
 * roomCnt, the temperature limits and steps, errorCode, currentMode and roomStates.
 */
public class HomeStates2nd extends HomeStates {
    // 2nd Feature
    public byte modelCode = 0;
    public byte typeCode = 0;   // 보일러제어타입
    public byte amountCode = 0; // 보일러용량
    public byte reserve1 = 0;
    public byte roomConVer = 0;
    public byte mainVer = 0;
    public byte mainSubVer = 0;
    public byte usablePower = 0;        // 전원 On/Off
    public byte usableGoout = 0;        // 외출 On/Off
    public byte insideHeatUnit = 0;     // 실내온도제어 (2:0.5℃   3:1.0℃)
    public byte ondolHeatUnit = 0;      // 난방온도제어 (2:0.5℃   3:1.0℃)
    public byte usableRepeatReserve = 0;    // 시간 예약
    public byte usableOnlyHotwater = 0;     // 단독 온수
    public byte usableQuickHotwater = 0;    // Quick 온수
    public byte usableHeatLevel = 0;        // Heat Level
    public byte heatLevelMax = 0;           // 사용 Heat Level 구간
    public byte usableSchedule = 0;         // Weekly스케줄
    public byte usableDisplayOuterTemp = 0; // 외기온 표시기능
    public byte usableControlOuterTemp = 0; // 외기온 연동 난방제어
    public byte usableHeatStopOuterTemp = 0;// 외기온 연동 난방정지
    public byte usableAlarmHyo = 0;     // 자식가동 알림
    public byte usableAlarmSafe = 0;    // 안전 알림
    public byte usableGasAmount = 0;    // 가스사용량 알림

    public byte contentsCode = 0;   // 보일러 상태 Content(연소중, IDLE) Code
    public byte reserve2 = 0;
    public byte statusDisplayOuterTemp = 0;
    public byte statusControlOuterTemp = 0;
    public byte statusHeatStopOuterTemp = 0;
    public byte statusHeatStopOuterTemp2 = 0;
    public byte exttcExtTemp0 = 0;
    public byte exttcExtTemp1 = 0;
    public byte exttcExtTemp2 = 0;
    public byte exttcExtTemp3 = 0;

    public byte usableWeekly = 0;   // Weekly스케줄 사용 유무
    public byte exchangeWaterTemp = 0;
    public byte heatWaterTemp = 0;
    public byte hotWaterBoost = 0;
    public byte statusGasAmount = 0;

    public ArrayList<DayCycleReservation> dayCycleReservations = new ArrayList<>();
    public ArrayList<Hyo> hyos = new ArrayList<>();
    public Outer outer = new Outer();
    public ArrayList<Safe> safes = new ArrayList<>();
    public GasMeter gasMeter = new GasMeter();

    public Gas gas = new Gas();

    /**
     * String resource id of the model series name chosen in set2ndFeature, or 0 when the model
     * code is not in its table.
     */
    public int boilerStr = 0;
    public float currentOuterTemp = 0.0F;

    /**
     * Static, so the last parsed 002/003 status is shared by all instances and kept between
     * messages; each "/res" message for those types replaces it with whatever Gson returns, and
     * the mode conversion checks it for null.
     */
    public static Response2ndStatus response2ndStatus;

    /**
     * Copies the feature block of a "start" message into the capability fields and the inherited
     * limits, then derives boilerStr and the temperature step sizes. Topic and listener are not
     * used, and nothing happens when the global thing type is "001".
     */
    public void set2ndFeature(String payload, String topic, HomeStateListener listener) {
        //보일러 일때만
        if (!BaseActivity.homeStates.thingsType.equals("001")) {
            // A payload Gson can't map, or one lacking the response or feature object, throws
            // here; setState catches it and reports failure to the listener.
            Response2ndStatus featureResponse = new Gson().fromJson(payload, Response2ndStatus.class);

            // Each int is narrowed by a byte cast, so a value above 127 wraps to a negative
            // number, e.g. 200 becomes -56.
            modelCode = (byte) featureResponse.response.feature.boilerModelTypeCode;
            typeCode = (byte) featureResponse.response.feature.boilerControlTypeCode;
            amountCode = (byte) featureResponse.response.feature.boilerVolumeCode;
            nationCode = (byte) featureResponse.response.feature.countryCode;
            roomConVer = (byte) featureResponse.response.feature.roomControllerSwVersion;
            mainVer = (byte) featureResponse.response.feature.boilerControllerSwVersion;
            mainSubVer = (byte) featureResponse.response.feature.boilerControllerSwSubVersion;
            usablePower = (byte) featureResponse.response.feature.powerUse;
            usableGoout = (byte) featureResponse.response.feature.gooutUse;
            insideHeatUnit = (byte) featureResponse.response.feature.insideUse;
            insideHeatMin = featureResponse.response.feature.insideTemperatureMin;
            insideHeatMax = featureResponse.response.feature.insideTemperatureMax;
            ondolHeatUnit = (byte) featureResponse.response.feature.ondolUse;
            ondolHeatMin = featureResponse.response.feature.ondolTemperatureMin;
            ondolHeatMax = featureResponse.response.feature.ondolTemperatureMax;
            usableRepeatReserve = (byte) featureResponse.response.feature.timeCycleReservationUse;
            usable24HourReserve = (byte) featureResponse.response.feature.dayCycleReservationUse;
            usableOnlyHotwater = (byte) featureResponse.response.feature.hotWaterUse;
            // These step sizes come straight from the payload; the unit-code checks at the end of
            // the method override them when the matching code is 2 or 3.
            iUnit = featureResponse.response.feature.insideTemperatureIncrementUnitType;
            oUnit = featureResponse.response.feature.ondolTemperatureIncrementUnitType;
            wUnit = featureResponse.response.feature.hotWaterTemperatureIncrementUnitType;
            usableQuickHotwater = (byte) featureResponse.response.feature.boostHotWaterUse;
            hotwaterUnit = (byte) featureResponse.response.feature.hotWaterTemperatureSettingUse;
            hotwaterMin = featureResponse.response.feature.hotWaterTemperatureMin;
            hotwaterMax = featureResponse.response.feature.hotWaterTemperatureMax;
            usableHeatLevel = (byte) featureResponse.response.feature.heatingIntensityUse;
            heatLevelMax = (byte) featureResponse.response.feature.heatingIntensityMode;
            usableSchedule = (byte) featureResponse.response.feature.programReservationUse;
            usableDisplayOuterTemp = (byte) featureResponse.response.feature.outsideTemperatureDisplayUse;
            usableControlOuterTemp = (byte) featureResponse.response.feature.outsideTemperatureControlUse;
            usableHeatStopOuterTemp = (byte) featureResponse.response.feature.outsideTemperatureStopUse;
            usableAlarmHyo = (byte) featureResponse.response.feature.parentAlarmUse;
            usableAlarmSafe = (byte) featureResponse.response.feature.safetyAlarmUse;
            usableGasAmount = (byte) featureResponse.response.feature.gasUsageUse;
            roomCnt = (byte) featureResponse.response.feature.roomCount;

            System.out.println("modelCode : " + modelCode);

            if (!BaseActivity.homeStates.thingsType.equals("001")) {
                // Maps the model code to a series name string; two codes can share a name, e.g.
                // 0x07 and 0x09 both give the 500 series.
                switch (modelCode) {
                    case 0x07:
                    case 0x09:
                        boilerStr = R.string.model_name_NCB_500Serise;
                        break;
                    case 0x0d:
                    case 0x11:
                        boilerStr = R.string.model_name_NCB_300Serise;
                        break;
                    case 0x0e:
                        boilerStr = R.string.model_name_NCB_900Serise;
                        break;
                    case 0x0f:
                        boilerStr = R.string.model_name_NHB_Serise;
                        break;
                    case 0x10:
                        boilerStr = R.string.model_name_NCB_CE_Serise;
                        break;
                    case 0x12:
                        boilerStr = R.string.model_name_NCB_700Serise;
                        break;
                    case 0x13:
                        boilerStr = R.string.model_name_NCB_500Serise;
                        break;
                    case 0x3C:
                        boilerStr = R.string.model_name_LCL_Serise;
                        break;
                    default:
                        boilerStr = 0;
                        break;
                }
            }
            // For "011" this second table runs after the first and replaces its result, so a code
            // only the first table knows, e.g. 0x07, ends as 0.
            if (BaseActivity.homeStates.thingsType.equals("011")) {
                switch (modelCode) {
                    case 0x01:
                        boilerStr = R.string.heat_tab_room_navien;
                        break;
                    case 0x02:
                        boilerStr = R.string.heat_tab_room_modelcode;
                        break;
                    case 0x03:
                        boilerStr = R.string.heat_tab_room_modelcode_local;
                        break;
                    default:
                        boilerStr = 0;
                        break;
                }
            }
            // 실내 설정 온도
            if (insideHeatUnit == 2)
                iUnit = 0.5f;
            // Any unit code other than 2 or 3 keeps the step read from the payload, e.g. code 1
            // leaves iUnit as sent.
            if (insideHeatUnit == 3)
                iUnit = 1.0f;
            // 난방 설정 온도
            if (ondolHeatUnit == 2)
                oUnit = 0.5f;
            if (ondolHeatUnit == 3)
                oUnit = 1.0f;
            // 온수 설정 온도
            if (hotwaterUnit == 2)
                wUnit = 0.5f;
            // hotwaterUnit comes from hotWaterTemperatureSettingUse, so the hot-water step follows
            // that value in the same way.
            if (hotwaterUnit == 3)
                wUnit = 1.0f;
        }
    }

    /**
     * Routes one MQTT message by the global thing type and its topic, updates the fields, rebuilds
     * roomStates and notifies the listener with onChanged(success, hasError).
     */
    @Override
    public void setState(String payload, String topic, HomeStateListener listener) {

        try {
            if (BaseActivity.homeStates.thingsType.equals("001")) { //NRM 1Room Controller
                Log.e("RoomCon1nd", "l" + topic);
                // indexOf greater than 1 needs "start" at position 2 or later: "a/start" matches,
                // but a topic that begins with "start" does not.
                if (topic.indexOf("start") > 1) { // 보일러 기능
                    super.setFeature(payload, topic, listener);
                } else {
                    super.setState(payload, topic, listener);
                }
            } else {
                if (topic.indexOf("start") > 1) { // 보일러 기능
                    // Returns at once, so a feature message neither rebuilds roomStates nor calls
                    // the listener.
                    set2ndFeature(payload, topic, listener);
                    return;
                } else if (topic.endsWith("/res")) { // 보일러 / 통합제어기 상태.
                    // Types other than 002, 003 and 011 copy no status fields in this branch.
                    if (BaseActivity.homeStates.thingsType.equals("002") || BaseActivity.homeStates.thingsType.equals("003")) {
                        // Parsed into the static field; a blank payload makes Gson return null,
                        // which skips the field copy and, further down, the mode conversion.
                        response2ndStatus = new Gson().fromJson(payload, Response2ndStatus.class);

                        if (response2ndStatus != null) {
                            currentOuterTemp = response2ndStatus.response.status.outsideTemperature;
                            errorCode = response2ndStatus.response.status.errorCode;
                            currentMode = (byte) response2ndStatus.response.status.operationMode;
                            operateMode = (byte) response2ndStatus.response.status.operationBusy;
                            currentInsideTemp = response2ndStatus.response.status.insideTemperature;
                            insideHeatTemp = response2ndStatus.response.status.insideTemperatureSetting;
                            ondolHeatTemp = response2ndStatus.response.status.ondolTemperatureSetting;
                            hotwaterTemp = response2ndStatus.response.status.hotWaterTemperatureSetting;
                            repeatReserveHour = response2ndStatus.response.status.timeCycleReservationSettingHour;
                            repeatReserveMinu = response2ndStatus.response.status.timeCycleReservationSettingMinute;
                            hour24ReserveTime = response2ndStatus.response.status.dayCycleReservationSetting;
                            heatLevel = (byte) response2ndStatus.response.status.heatingIntensityModeSetting;
                            usableWeekly = (byte) response2ndStatus.response.status.programReservationUse;
                            statusDisplayOuterTemp = (byte) response2ndStatus.response.status.outsideTemperatureDisplayUse;
                            statusControlOuterTemp = (byte) response2ndStatus.response.status.outsideTemperatureControlUse;
                            statusHeatStopOuterTemp = (byte) response2ndStatus.response.status.outsideTemperatureStopUse;
                            statusGasAmount = (byte) response2ndStatus.response.status.gasUsageUseSetting;
                            // The stop setting goes to its own field, next to the stop-use value
                            // assigned two lines above.
                            statusHeatStopOuterTemp2 = (byte) response2ndStatus.response.status.outsideTemperatureStopSetting;
                            hotWaterBoost = (byte) response2ndStatus.response.status.hotWaterBoost;
                        }
                    } else if (BaseActivity.homeStates.thingsType.equals("011")) {
                        // The "011" status is a list with one entry per room. The flat fields take
                        // entry 0, so an empty list throws into the catch below.
                        responseNRM2ndStatus = new Gson().fromJson(payload, ResponseNRM2ndStatus.class);
                        NRM2ndStatusLists = responseNRM2ndStatus.response.status;
                        errorCode = NRM2ndStatusLists.get(0).errorCode;
                        statusDisplayOuterTemp = (byte) NRM2ndStatusLists.get(0).outsideTemperatureDisplayUse;
                        currentOuterTemp = NRM2ndStatusLists.get(0).outsideTemperature;
                        usableWeekly = (byte) NRM2ndStatusLists.get(0).programReservationUse;
                        currentMode = (byte) NRM2ndStatusLists.get(0).operationMode;
                        operateMode = (byte) NRM2ndStatusLists.get(0).operationBusy;
                        currentInsideTemp = NRM2ndStatusLists.get(0).insideTemperature;
                        insideHeatTemp = NRM2ndStatusLists.get(0).insideTemperatureSetting;
                        hotwaterTemp = NRM2ndStatusLists.get(0).hotWaterTemperatureSetting;
                        repeatReserveHour = NRM2ndStatusLists.get(0).timeCycleReservationSettingHour;
                        repeatReserveMinu = NRM2ndStatusLists.get(0).timeCycleReservationSettingMinute;
                        hour24ReserveTime = NRM2ndStatusLists.get(0).dayCycleReservationSetting;
                    }

                    // Converts the raw mode code to the app's code: 2 and 3 become 0x66 and 0x67,
                    // 4 to 8 drop by 2, 0x0A becomes 0x08, and the others stay. It expects a raw
                    // code, so the kept code of an empty 002/003 payload, already converted, stays.
                    if (response2ndStatus == null && !BaseActivity.homeStates.thingsType.equals("011")) {
                        // no new code was read
                    } else if (currentMode == 2)
                        currentMode = 0x66;
                    else if (currentMode == 3)
                        currentMode = 0x67;
                    else if (currentMode == 0x04)
                        currentMode = 0x02;
                    else if (currentMode == 0x05)
                        currentMode = 0x03;
                    else if (currentMode == 0x06)
                        currentMode = 0x04;
                    else if (currentMode == 0x07)
                        currentMode = 0x05;
                    else if (currentMode == 0x08)
                        currentMode = 0x06;
                    else if (currentMode == 0x0A)
                        currentMode = 0x08;
                    // isActive is recomputed on every "/res" message and is true only when the
                    // busy code is 2.
                    isActive = false;
                    if (operateMode == 2) {
                        isActive = true;
                    }
                }
            }

            // Runs for every non-"001" message that gets this far, including topics that are
            // neither feature nor "/res", so the listener is still notified with unchanged fields.
            if (!BaseActivity.homeStates.thingsType.equals("001")) {
                // For 002/003 the list holds one entry built from the flat fields; for "011" it is
                // cleared again just below, so this entry is discarded.
                roomStates.clear();

                RoomState homeState = new RoomState();

                homeState.usableWeekly = usableWeekly;
                homeState.currentMode = currentMode;
                homeState.operateMode = operateMode;
                homeState.currentInsideTemp = currentInsideTemp;
                homeState.insideHeatTemp = insideHeatTemp;
                homeState.hotwaterTemp = hotwaterTemp;
                homeState.repeatReserveHour = repeatReserveHour;
                homeState.repeatReserveMinu = repeatReserveMinu;
                homeState.hour24ReserveTime = hour24ReserveTime;
                homeState.exchangeWaterTemp = exchangeWaterTemp;
                homeState.heatWaterTemp = heatWaterTemp;
                homeState.isActive = isActive;

                roomStates.add(homeState);
            }

            // Only "011" builds one entry per room, from NRM2ndStatusLists as left by the latest
            // status message.
            if (BaseActivity.homeStates.thingsType.equals("011")) {
                roomStates.clear();

                // roomCnt comes from the last feature message; if it exceeds the list size, get(i)
                // throws and the listener receives onChanged(false, false).
                for (int i = 0; i < roomCnt; i++) {
                    RoomState homeState = new RoomState();
                    // Overwritten on each pass, so after the loop it holds the ordering of the
                    // last room.
                    NRMordering = NRM2ndStatusLists.get(i).ordering;
                    homeState.usableWeekly = (byte) NRM2ndStatusLists.get(i).programReservationUse;
                    homeState.currentMode = (byte) NRM2ndStatusLists.get(i).operationMode;
                    homeState.operateMode = (byte) NRM2ndStatusLists.get(i).operationBusy;
                    homeState.currentInsideTemp = NRM2ndStatusLists.get(i).insideTemperature;
                    homeState.insideHeatTemp = NRM2ndStatusLists.get(i).insideTemperatureSetting;
                    homeState.hotwaterTemp = NRM2ndStatusLists.get(i).hotWaterTemperatureSetting;
                    homeState.repeatReserveHour = NRM2ndStatusLists.get(i).timeCycleReservationSettingHour;
                    homeState.repeatReserveMinu = NRM2ndStatusLists.get(i).timeCycleReservationSettingMinute;
                    homeState.hour24ReserveTime = NRM2ndStatusLists.get(i).dayCycleReservationSetting;
                    // Each room's raw mode and busy codes are converted here, per entry, apart
                    // from the flat-field conversion above.
                    homeState.init2ndState();

                    roomStates.add(homeState);

                    // 첫 번째 방은 두 번 추가
                    if (i == 0 && roomCnt > 1) {
                        roomStates.add(homeState);
                    }
                }

            }

            // The flag reflects the errorCode kept from the last status; feature messages do not
            // reset it.
            boolean isError = false;
            if (errorCode != 0)
                isError = true;
            if (listener != null) {
                Log.e("isError", isError + "");
                listener.onChanged(true, isError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e("Exception!!!!!! :" + e.toString());
            if (listener != null)
                listener.onChanged(false, false);
        }
    }

    /**
     * With a null or empty list it returns a new snapshot of the flat fields, whatever idx is.
     * Otherwise it returns the stored object itself, so edits to it change roomStates, and an idx
     * outside the list throws IndexOutOfBoundsException.
     */
    public RoomState getRoomState(int idx) {
        RoomState roomState = new RoomState();
        if (roomStates == null || roomStates.size() == 0) {
            roomState.usableWeekly = usableWeekly;
            roomState.currentMode = currentMode;
            roomState.operateMode = operateMode;
            roomState.currentInsideTemp = currentInsideTemp;
            roomState.insideHeatTemp = insideHeatTemp;
            roomState.hotwaterTemp = hotwaterTemp;
            roomState.repeatReserveHour = repeatReserveHour;
            roomState.repeatReserveMinu = repeatReserveMinu;
            roomState.hour24ReserveTime = hour24ReserveTime;
            roomState.exchangeWaterTemp = exchangeWaterTemp;
            roomState.heatWaterTemp = heatWaterTemp;
            roomState.isActive = isActive;
        } else {
            roomState = roomStates.get(idx);
        }

        return roomState;
    }

    // NRM 2nd 상태
    public static ResponseNRM2ndStatus responseNRM2ndStatus;
    /**
     * Static list of per-room "011" status entries from the last such message; setState's room
     * loop indexes it by room number.
     */
    public static ArrayList<ResponseNRM2ndStatusResponseStatus> NRM2ndStatusLists;
    public static ResponseNRM2ndStatusResponseStatus NRM2ndStatusList;
    public int NRMordering;
}
