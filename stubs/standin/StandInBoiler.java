/*
 * Stand-in for the boiler's room controller (a device): keeps its state and answers the app's MQTT commands through
 * the stand-in broker. A command comes on "cmd/<type>/roomcon-<mac12>/<command>" and is answered on the request's
 * responseTopic: status/start with the features, status and control with the status, the lists (day-cycle,
 * outside-mode, parent-alarm, safety-alarm) read with status/<list> and written with control/<list>, gas-meter and
 * status/end. Modes are kept in the codes the boiler reports: 001 the app's own (1 off, 2 go-out, 3 inside, 4 ondol,
 * 5 repeat, 6 24-hour, 8 hot water only), 002/003/011 their own (1, 4, 5, 6, 7, 8, 10 in the same order).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.kd.SmartTok.aws.message.mqtt.DayCycleReservation;
import com.kd.SmartTok.aws.message.mqtt.GasMeter;
import com.kd.SmartTok.aws.message.mqtt.GasMeterMonth;
import com.kd.SmartTok.aws.message.mqtt.GasMeterYear;
import com.kd.SmartTok.aws.message.mqtt.Hyo;
import com.kd.SmartTok.aws.message.mqtt.Outer;
import com.kd.SmartTok.aws.message.mqtt.Safe;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInBoiler implements StandInBroker.Device {

    // Indexes into the mode codes: off, go-out, inside, ondol, repeat, 24-hour, hot water only.
    private static final int OFF = 0, GO_OUT = 1, INSIDE = 2, ONDOL = 3, REPEAT = 4, DAY_CYCLE = 5, HOT_WATER = 6;
    private static final int[] CODES_1ST = {1, 2, 3, 4, 5, 6, 8};
    private static final int[] CODES_2ND = {1, 4, 5, 6, 7, 8, 10};

    /** One heating zone: the whole boiler for 001/002/003, one room of an 011 (index 0 = living room). */
    public static class Room {
        public int mode;
        /** The running mode that power-on and go-out off return to. */
        public int lastMode;
        /** 2 = burning. */
        public int busy = 1;
        public float insideTemperature = 21.0f;
        public float insideSetting = 22.5f;
        public float ondolSetting = 60.0f;
        public int repeatHour = 2;
        public int repeatMinute = 30;
        /** Character i is hour i. */
        public String dayCycle = "000000000000000000000000";
    }

    public final String deviceID;
    public final String thingsType;
    /** What status/start reports (2 = offered for the ...Use flags); 002/003/011 add roomCount, the size of rooms. */
    public final Map<String, Object> features = new LinkedHashMap<>();
    public final List<Room> rooms = new ArrayList<>();
    /** °C, or the level when hotWaterTemperatureSettingUse is 4 (001: hotWaterTemperatureControlType 2). */
    public float hotWaterSetting = 45.0f;
    /** 2 = on. */
    public int hotWaterBoost = 1;
    public int heatLevel = 2;
    public int errorCode = 0;
    /** The outside-temperature settings; outsideTemperature is the measured one. */
    public Outer outer = new Outer();
    public ArrayList<DayCycleReservation> weekly = new ArrayList<>();
    public ArrayList<Hyo> parentAlarms = new ArrayList<>();
    public ArrayList<Safe> safetyAlarms = new ArrayList<>();
    /**
     * The readings it answers status/gas-meter with (tenths of m³): from the start its own history up to today (last
     * year's months, this year's so far, last month's days, this month's so far); a test or run may give its own.
     */
    public GasMeter gasMeter = new GasMeter();

    private final Gson gson = new Gson();
    /** "cmd/<type>/<home>/<room>/<user>/mobile-<uuid>" of the last request: where an error is reported. */
    private String client;
    private JsonObject lastRequest;

    public StandInBoiler(String deviceID, String thingsType) {
        this.deviceID = deviceID;
        this.thingsType = thingsType;
        for (int i = "011".equals(thingsType) ? 3 : 1; i > 0; i--) {
            Room room = new Room();
            room.mode = room.lastMode = code(INSIDE);
            rooms.add(room);
        }
        features.put("boilerModelTypeCode", "011".equals(thingsType) ? 1 : 0x12);
        features.put("boilerControlTypeCode", 1);
        features.put("countryCode", 82);
        features.put("dayCycleReservationUse", 2);
        features.put("insideTemperatureMin", 10.0f);
        features.put("insideTemperatureMax", 40.0f);
        features.put("insideTemperatureIncrementUnitType", 0.5f);
        features.put("ondolTemperatureMin", 40.0f);
        features.put("ondolTemperatureMax", 80.0f);
        features.put("ondolTemperatureIncrementUnitType", 1.0f);
        features.put("hotWaterTemperatureMin", 30.0f);
        features.put("hotWaterTemperatureMax", 60.0f);
        features.put("hotWaterTemperatureIncrementUnitType", 1.0f);
        if ("001".equals(thingsType)) {
            features.put("hwVersion", 1);
            features.put("swVersion", 1);
            features.put("hotWaterTemperatureControlType", 3);
        } else {
            String[] offered = {"powerUse", "gooutUse", "insideUse", "hotWaterUse", "boostHotWaterUse",
                    "timeCycleReservationUse", "programReservationUse", "outsideTemperatureDisplayUse",
                    "outsideTemperatureControlUse", "outsideTemperatureStopUse", "parentAlarmUse", "safetyAlarmUse",
                    "gasUsageUse", "heatingIntensityUse"};
            for (String use : offered) {
                features.put(use, 2);
            }
            features.put("ondolUse", "011".equals(thingsType) ? 1 : 3);
            features.put("hotWaterTemperatureSettingUse", 3);
            features.put("heatingIntensityMode", 3);
            features.put("boilerVolumeCode", 1);
            features.put("roomControllerSwVersion", 1);
            features.put("boilerControllerSwVersion", 1);
            features.put("boilerControllerSwSubVersion", 0);
        }
        outer.outsideTemperatureDisplayUseSetting = 2;
        outer.outsideTemperatureControlUseSetting = 1;
        outer.outsideTemperatureStopUseSetting = 1;
        outer.outsideTemperature = 3.5f;
        outer.outsideTemperatureStopSetting = 30;
        LocalDate today = LocalDate.now();
        gasMeter.gasMeterThisYear = months(today);
        gasMeter.gasMeterLastYear = months(LocalDate.of(today.getYear() - 1, 12, 31));
        gasMeter.gasMeterThisMonth = days(today);
        gasMeter.gasMeterLastMonth = days(today.withDayOfMonth(1).minusDays(1));
        for (int i = 0; i < gasMeter.gasMeterThisYear.size(); i++) {
            gasMeter.thisYearMonthTotalGasUsage += gasMeter.gasMeterThisYear.get(i).gasMeter;
            gasMeter.lastYearMonthTotalGasUsage += gasMeter.gasMeterLastYear.get(i).gasMeter;
        }
    }

    /** Its use on a day, in tenths of m³: more in the cold months. */
    private static int dailyGasUse(LocalDate day) {
        return 10 + 4 * Math.abs(day.getMonthValue() - 7);
    }

    /** The months of last's year up to last, each the sum of its days up to last. */
    private static ArrayList<GasMeterYear> months(LocalDate last) {
        ArrayList<GasMeterYear> months = new ArrayList<>();
        for (LocalDate day = last.withDayOfYear(1); !day.isAfter(last); day = day.plusDays(1)) {
            if (day.getDayOfMonth() == 1) {
                GasMeterYear month = new GasMeterYear();
                month.year = day.getYear();
                month.month = day.getMonthValue();
                months.add(month);
            }
            months.get(months.size() - 1).gasMeter += dailyGasUse(day);
        }
        return months;
    }

    /** The days of last's month up to last. */
    private static ArrayList<GasMeterMonth> days(LocalDate last) {
        ArrayList<GasMeterMonth> days = new ArrayList<>();
        for (LocalDate day = last.withDayOfMonth(1); !day.isAfter(last); day = day.plusDays(1)) {
            GasMeterMonth reading = new GasMeterMonth();
            reading.year = day.getYear();
            reading.month = day.getMonthValue();
            reading.day = day.getDayOfMonth();
            reading.gasMeter = dailyGasUse(day);
            days.add(reading);
        }
        return days;
    }

    /** Puts the boiler on the broker, under "cmd/<type>/roomcon-<first 12 characters of its id>". */
    public StandInBoiler attach() {
        StandInBroker.attach("cmd/" + thingsType + "/roomcon-" + deviceID.substring(0, 12), this);
        return this;
    }

    /** The boiler reports an error code (0: none): it is in each status, and the app in session gets it at once. */
    public void setErrorCode(int code) {
        errorCode = code;
        if (code != 0 && client != null) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("clientID", lastRequest.get("clientID").getAsString());
            error.put("errorCode", code);
            error.put("sessionID", lastRequest.get("sessionID").getAsString());
            error.put("errorMessage", "error " + code);
            StandInBroker.publish(client + "/error", gson.toJson(error));
        }
    }

    @Override
    public void onCommand(String topic, String payload) {
        String command = topic.substring(topic.indexOf('/', topic.indexOf("roomcon-")) + 1);
        JsonObject message = JsonParser.parseString(payload).getAsJsonObject();
        JsonObject request = message.getAsJsonObject("request");
        String responseTopic = message.get("responseTopic").getAsString();
        lastRequest = message;
        client = responseTopic.substring(0, responseTopic.indexOf("/res"));

        Map<String, Object> response = new LinkedHashMap<>();
        response.put("macAddress", request.get("macAddress").getAsString());
        response.put("additionalValue", request.get("additionalValue").getAsString());
        switch (command) {
            case "status/start":
                if (!"001".equals(thingsType)) {
                    features.put("roomCount", rooms.size());
                }
                response.put("feature", features);
                if ("001".equals(thingsType)) {
                    response.put("status", status(rooms.get(0)));
                }
                break;
            case "control":
                control(request);
                // the answer to a control is the status
            case "status":
                if ("011".equals(thingsType)) {
                    List<Object> list = new ArrayList<>();
                    for (Room room : rooms) {
                        list.add(status(room));
                    }
                    response.put("status", list);
                } else {
                    response.put("status", status(rooms.get(0)));
                }
                break;
            case "control/day-cycle":
                // a list written is stored numbered 1..n in its order, and answered as it is read
                weekly = list(request.get("dayCycleReservation"), new TypeToken<ArrayList<DayCycleReservation>>() {
                }.getType());
                for (int i = 0; i < weekly.size(); i++) {
                    weekly.get(i).reservationOrdering = i + 1;
                }
            case "status/day-cycle":
                response.put("dayCycleReservation", weekly);
                break;
            case "control/outside-mode":
                outer = gson.fromJson(request.get("outsideMode"), Outer.class);
            case "status/outside-mode":
                response.put("outsideMode", outer);
                break;
            case "control/parent-alarm":
                parentAlarms = list(request.get("parentAlarm"), new TypeToken<ArrayList<Hyo>>() {
                }.getType());
            case "status/parent-alarm":
                response.put("parentAlarm", parentAlarms);
                break;
            case "control/safety-alarm":
                safetyAlarms = list(request.get("safetyAlarm"), new TypeToken<ArrayList<Safe>>() {
                }.getType());
            case "status/safety-alarm":
                response.put("safetyAlarm", safetyAlarms);
                break;
            case "status/gas-meter":
                response.put("gasMeter", gasMeter);
                break;
            case "status/end":
                break;
            default:
                return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("clientID", message.get("clientID").getAsString());
        reply.put("sessionID", message.get("sessionID").getAsString());
        reply.put("requestTopic", message.get("requestTopic").getAsString());
        reply.put("response", response);
        StandInBroker.publish(responseTopic, gson.toJson(reply));
    }

    /** Applies a control's mode and param; on an 011 a first param of 8 '0'/'1' characters picks the rooms. */
    private void control(JsonObject request) {
        String mode = request.get("mode").getAsString();
        JsonArray param = request.has("param") ? request.getAsJsonArray("param") : new JsonArray();
        String mask = "11111111";
        int first = 0;
        if (param.size() > 0 && param.get(0).getAsJsonPrimitive().isString() && param.get(0).getAsString().length() == 8) {
            mask = param.get(0).getAsString();
            first = 1;
        }
        switch (mode) {
            case "hotwater-temperature":
                hotWaterSetting = param.get(first).getAsFloat();
                return;
            case "boost-hotwater":
                hotWaterBoost = param.size() > first ? param.get(first).getAsInt() : 2;
                return;
            case "heat-intensity":
                heatLevel = param.get(first).getAsInt();
                return;
        }
        for (int i = 0; i < rooms.size() && i < 8; i++) {
            if (mask.charAt(i) != '1') {
                continue;
            }
            Room room = rooms.get(i);
            switch (mode) {
                case "power-off":
                    setMode(room, code(OFF));
                    break;
                case "power-on":
                    if (room.mode == code(OFF)) {
                        room.mode = room.lastMode;
                    }
                    break;
                case "goout-off":
                    if (room.mode == code(GO_OUT)) {
                        room.mode = room.lastMode;
                    }
                    break;
                case "goout-on":
                    setMode(room, code(GO_OUT));
                    break;
                case "inside-heat":
                    room.mode = code(INSIDE);
                    room.insideSetting = param.get(first).getAsFloat();
                    break;
                case "ondol-heat":
                    room.mode = code(ONDOL);
                    room.ondolSetting = param.get(first).getAsFloat();
                    break;
                case "only-hotwater":
                    room.mode = code(HOT_WATER);
                    break;
                case "time-cycle-reservation":
                    room.mode = code(REPEAT);
                    room.repeatHour = param.get(first).getAsInt();
                    room.repeatMinute = param.get(first + 1).getAsInt();
                    break;
                case "day-cycle-reservation":
                    room.mode = code(DAY_CYCLE);
                    room.dayCycle = param.get(first).getAsString();
                    break;
            }
        }
    }

    /** Off and go-out keep the running mode they interrupt. */
    private void setMode(Room room, int mode) {
        if (room.mode != code(OFF) && room.mode != code(GO_OUT)) {
            room.lastMode = room.mode;
        }
        room.mode = mode;
    }

    private int code(int mode) {
        return ("001".equals(thingsType) ? CODES_1ST : CODES_2ND)[mode];
    }

    /** A list the app wrote; none is an empty list, so the answer always holds an array. */
    private <T> ArrayList<T> list(JsonElement json, Type type) {
        ArrayList<T> list = json == null ? null : gson.<ArrayList<T>>fromJson(json, type);
        return list == null ? new ArrayList<T>() : list;
    }

    /** One status in a shape all types' parsers read: each takes the keys it knows. */
    Map<String, Object> status(Room room) {
        boolean weeklyOn = false;
        for (DayCycleReservation reservation : weekly) {
            weeklyOn |= reservation.reservationEnableSetting == 2;
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("ordering", rooms.indexOf(room) + 1);
        status.put("operationMode", room.mode);
        status.put("operationBusy", room.busy);
        status.put("errorCode", errorCode);
        status.put("insideTemperature", room.insideTemperature);
        status.put("insideTemperatureSetting", room.insideSetting);
        status.put("ondolTemperatureSetting", room.ondolSetting);
        status.put("hotWaterTemperatureSetting", hotWaterSetting);
        status.put("timeCycleReservationSettingHour", room.repeatHour);
        status.put("timeCycleReservationSettingMinute", room.repeatMinute);
        status.put("dayCycleReservationSetting", room.dayCycle);
        status.put("heatLevel", heatLevel);
        status.put("heatingIntensityModeSetting", heatLevel);
        status.put("hotWaterBoost", hotWaterBoost);
        status.put("programReservationUse", weeklyOn ? 2 : 1);
        status.put("outsideTemperature", outer.outsideTemperature);
        status.put("outsideTemperatureDisplayUse", outer.outsideTemperatureDisplayUseSetting);
        status.put("outsideTemperatureControlUse", outer.outsideTemperatureControlUseSetting);
        status.put("outsideTemperatureStopUse", outer.outsideTemperatureStopUseSetting);
        status.put("outsideTemperatureStopSetting", (int) outer.outsideTemperatureStopSetting);
        status.put("gasUsageUseSetting", features.get("gasUsageUse"));
        return status;
    }
}
