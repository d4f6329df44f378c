/*
 * Holds the last known boiler state for one home as public fields, filled from JSON payloads that
 * Gson parses into a Response1stStatus. setFeature copies the device's capabilities: versions,
 * model type, temperature ranges, step sizes and hot water control mode. setState copies the live
 * readings and settings. Both then apply the same range defaults, derive isActive and
 * hotwaterUnit, rebuild roomStates as one RoomState and report to a HomeStateListener. In this
 * class only setFeature sets hotwaterMode and boilerModelType, and setState's adjustments read
 * both, so calling setFeature first lets setState work from the device's real limits.
 */
package com.kd.SmartTok.server;

import com.google.gson.Gson;
import com.kd.SmartTok.aws.message.mqtt.Response1stStatus;

import java.util.ArrayList;

public class HomeStates {
    public String thingsType = "";
    public String deviceID = "";
    public String sn = "";
    public byte hwRev;
    public byte swRev;
    public byte nationCode;
    public byte smsFg;
    public byte netType;
    public int errorCode = 0;
    public byte currentMode;
    public byte heatLevel;
    public float hotwaterTemp;
    public float currentInsideTemp;
    public float insideHeatTemp;
    public byte operateMode;
    public int simpleReserveSetTime;
    public int simpleReserveSetMinute;
    public int repeatReserveHour;
    public int repeatReserveMinu;
    public String hour24ReserveTime = "";
    public byte roomCnt;
    public float ondolHeatTemp;
    public byte reserve09, reserve10;
    public byte tempControlType;
    /**
     * Step sizes for ondol, inside and hot water settings. setFeature replaces all three with the
     * reported values, and hot water mode 2 then forces wUnit to 1.0.
     */
    public float oUnit = 0.5f;
    public float iUnit = 0.5f;
    public float wUnit = 0.5f;
    /**
     * Range limits start at 0, which both update methods treat as unset and replace with a
     * default, so a limit truly reported as 0 still ends up as the default.
     */
    public float hotwaterMax;
    public float hotwaterMin;
    public float ondolHeatMin;
    public float ondolHeatMax;
    public float insideHeatMin;
    public float insideHeatMax;
    /**
     * Defaults to 3, the mode that leaves hot water range and step alone, so a setState before any
     * setFeature only zero-fills the hot water range to 30 and 60.
     */
    public byte hotwaterMode = 3;
    public byte boilerModelType;
    public boolean isActive = false;
    /**
     * After either update method runs without an exception, this holds exactly one entry, because
     * each method clears it and adds one room.
     */
    public ArrayList<RoomState> roomStates = new ArrayList<>();
    public byte usable24HourReserve = 0;
    /**
     * Set to 4 when the model type is 3 or hot water mode is 2; neither method ever sets it back
     * to 0.
     */
    public byte hotwaterUnit = 0;
    public byte controlType;
    public byte optionUseFg;

    /**
     * Static, so it holds the payload most recently parsed by any HomeStates instance, not only
     * this one.
     */
    public static Response1stStatus response1stStatus;

    public interface HomeStateListener {
        /**
         * isValid is false only when the update threw; isError is true when the parsed error code
         * is nonzero.
         */
        void onChanged(boolean isValid, boolean isError);
    }

    public void setState(String data, String mac, HomeStateListener listener) {
        try {

            response1stStatus = new Gson().fromJson(data, Response1stStatus.class);

            // The serial is built by string concatenation, the MAC address text followed directly
            // by the additional value.
            sn = response1stStatus.response.macAddress + response1stStatus.response.additionalValue;
            errorCode = response1stStatus.response.status.errorCode;

            hotwaterTemp = response1stStatus.response.status.hotWaterTemperatureSetting;
            heatLevel = (byte) response1stStatus.response.status.heatLevel;
            currentMode = (byte) response1stStatus.response.status.operationMode;
            currentInsideTemp = response1stStatus.response.status.insideTemperature;
            insideHeatTemp = response1stStatus.response.status.insideTemperatureSetting;
            ondolHeatTemp = response1stStatus.response.status.ondolTemperatureSetting;
            repeatReserveHour = response1stStatus.response.status.timeCycleReservationSettingHour;
            repeatReserveMinu = response1stStatus.response.status.timeCycleReservationSettingMinute;
            hour24ReserveTime = response1stStatus.response.status.dayCycleReservationSetting;
            operateMode = (byte) response1stStatus.response.status.operationBusy;

            // Example: after a setFeature that reported mode 2, wUnit becomes 1.0 here, the hot
            // water range is kept, and further down hotwaterUnit becomes 4.
            if (hotwaterMode == 1) {
                hotwaterMin = 30.0f;
                hotwaterMax = 60.0f;
            } else if (hotwaterMode == 2) {
                wUnit = 1.0f;
            } else if (hotwaterMode == 3){
                // mode 3 keeps the current hot water range and unit
            } else {
                hotwaterMin = 30.0f;
                hotwaterMax = 60.0f;
                wUnit = 0.5f;
            }

            if (insideHeatMax == 0) {
                insideHeatMax = 40.0f;
            }

            if (insideHeatMin == 0) {
                insideHeatMin = 10.0f;
            }

            // Model type 1 gets a wider ondol default, 40 to 83, than any other type, which gets
            // 30 to 65; only limits still at 0 are filled.
            if (boilerModelType == 1) {
                if (ondolHeatMax == 0) {
                    ondolHeatMax = 83.0f;
                }

                if (ondolHeatMin == 0) {
                    ondolHeatMin = 40.0f;
                }
            } else {
                if (ondolHeatMax == 0) {
                    ondolHeatMax = 65.0f;
                }

                if (ondolHeatMin == 0) {
                    ondolHeatMin = 30.0f;
                }
            }

            if (hotwaterMax == 0) {
                hotwaterMax = 60.0f;
            }

            if (hotwaterMin == 0) {
                hotwaterMin = 30.0f;
            }

            // operationBusy 1 marks the boiler inactive; any other value, including 0, marks it
            // active.
            if (response1stStatus.response.status.operationBusy == 1)
                isActive = false;
            else
                isActive = true;

            if (boilerModelType == 3 || hotwaterMode == 2)
                hotwaterUnit = 4;

            roomStates.clear();

            // The single room mirrors the home-level fields just set, with exchange and heat water
            // temperatures and usableWeekly fixed at 0.
            RoomState rs = new RoomState();

            rs.usableWeekly = 0;
            rs.currentMode = currentMode;
            rs.operateMode = operateMode;
            rs.currentInsideTemp = currentInsideTemp;
            rs.insideHeatTemp = insideHeatTemp;
            rs.hotwaterTemp = hotwaterTemp;
            rs.repeatReserveHour = repeatReserveHour;
            rs.repeatReserveMinu = repeatReserveMinu;
            rs.hour24ReserveTime = hour24ReserveTime;
            rs.exchangeWaterTemp = 0;
            rs.heatWaterTemp = 0;
            rs.isActive = isActive;

            roomStates.add(rs);

            boolean isError = errorCode != 0;

            if (listener != null)
                listener.onChanged(true, isError);
        } catch (Exception e) {
            // Any exception, such as malformed JSON or a missing nested object, reports an invalid
            // update with no error flag, and fields assigned before the failure keep their new
            // values.
            e.printStackTrace();
            if (listener != null)
                listener.onChanged(false, false);
        }
    }

    /**
     * The feature payload must also carry a status object, since operationBusy and errorCode are
     * read from it; if it is absent, that access throws and the listener receives false, false.
     */
    public void setFeature(String data, String mac, HomeStateListener listener) {
        try {

            response1stStatus = new Gson().fromJson(data, Response1stStatus.class);

            nationCode = response1stStatus.response.feature.countryCode;
            hwRev = response1stStatus.response.feature.hwVersion;
            swRev = response1stStatus.response.feature.swVersion;
            // Stored before the defaults below so the ondol branch uses the type just reported.
            boilerModelType = (byte) response1stStatus.response.feature.boilerModelTypeCode;
            usable24HourReserve = response1stStatus.response.feature.dayCycleReservationUse;
            iUnit = response1stStatus.response.feature.insideTemperatureIncrementUnitType;
            oUnit = response1stStatus.response.feature.ondolTemperatureIncrementUnitType;
            wUnit = response1stStatus.response.feature.hotWaterTemperatureIncrementUnitType;
            hotwaterMin = response1stStatus.response.feature.hotWaterTemperatureMin;
            hotwaterMax = response1stStatus.response.feature.hotWaterTemperatureMax;
            ondolHeatMin = response1stStatus.response.feature.ondolTemperatureMin;
            ondolHeatMax = response1stStatus.response.feature.ondolTemperatureMax;
            insideHeatMin = response1stStatus.response.feature.insideTemperatureMin;
            insideHeatMax = response1stStatus.response.feature.insideTemperatureMax;
            // Read after the ranges so the mode check below can override them: mode 1 or any value
            // other than 2 or 3 resets hot water to 30 to 60, whatever the device reported.
            hotwaterMode = (byte) response1stStatus.response.feature.hotWaterTemperatureControlType;

            if (hotwaterMode == 1) {
                hotwaterMin = 30.0f;
                hotwaterMax = 60.0f;
            } else if (hotwaterMode == 2) {
                wUnit = 1.0f;
            } else if (hotwaterMode == 3){
                // mode 3 keeps the reported hot water range and unit
            } else {
                hotwaterMin = 30.0f;
                hotwaterMax = 60.0f;
                wUnit = 0.5f;
            }

            // Same zero-fill as setState; for example, inside limits reported as 0 and 0 become 10
            // and 40.
            if (insideHeatMax == 0) {
                insideHeatMax = 40.0f;
            }

            if (insideHeatMin == 0) {
                insideHeatMin = 10.0f;
            }

            if (boilerModelType == 1) {
                if (ondolHeatMax == 0) {
                    ondolHeatMax = 83.0f;
                }

                if (ondolHeatMin == 0) {
                    ondolHeatMin = 40.0f;
                }
            } else {
                if (ondolHeatMax == 0) {
                    ondolHeatMax = 65.0f;
                }

                if (ondolHeatMin == 0) {
                    ondolHeatMin = 30.0f;
                }
            }

            if (hotwaterMax == 0) {
                hotwaterMax = 60.0f;
            }

            if (hotwaterMin == 0) {
                hotwaterMin = 30.0f;
            }

            // As in setState: busy 1 is idle.
            if (response1stStatus.response.status.operationBusy == 1)
                isActive = false;
            else
                isActive = true;

            if (boilerModelType == 3 || hotwaterMode == 2)
                hotwaterUnit = 4;

            // Read after the derived fields, so it affects only the stored code and the isError
            // flag passed to the listener.
            errorCode = response1stStatus.response.status.errorCode;

            // Apart from the error code, the feature payload does not touch the status fields, so
            // this room copies values from the last setState call, or the defaults if none has run.
            roomStates.clear();

            RoomState rs = new RoomState();

            rs.usableWeekly = 0;
            rs.currentMode = currentMode;
            rs.operateMode = operateMode;
            rs.currentInsideTemp = currentInsideTemp;
            rs.insideHeatTemp = insideHeatTemp;
            rs.hotwaterTemp = hotwaterTemp;
            rs.repeatReserveHour = repeatReserveHour;
            rs.repeatReserveMinu = repeatReserveMinu;
            rs.hour24ReserveTime = hour24ReserveTime;
            rs.exchangeWaterTemp = 0;
            rs.heatWaterTemp = 0;
            rs.isActive = isActive;

            roomStates.add(rs);

            boolean isError = errorCode != 0;

            if (listener != null)
                listener.onChanged(true, isError);
        } catch (Exception e) {
            // If the failure comes before the list is cleared, roomStates keeps its previous room
            // while feature fields already copied, such as hwRev or hotwaterMode, stay updated.
            e.printStackTrace();
            if (listener != null)
                listener.onChanged(false, false);
        }
    }
}
