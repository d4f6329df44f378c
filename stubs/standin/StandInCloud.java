/*
 * Stand-in for the maker's cloud functions (the Lambda functions of LambdaInterface), in this process.
 * invoke takes a function name and its request as JSON and answers JSON, or throws LambdaFunctionException.
 * The functions work on a small store of accounts and boilers; each answer is computed from it, with the codes the
 * app's screens test (3 = done for the SmartTok functions, 200 for the Sns, Cognito and gas functions).
 */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class StandInCloud {

    public static final class Account {
        public final String userID;
        /** As the app sends it: the user id followed by the password. */
        public String password;
        public String name, phone, email, areaCD;
        public final int userSequence;
        /** The linked boiler, or null. */
        public String deviceID;
        public String pushKey;
        public int smartPhoneType;
        /** OAuth providers "1".."9" and their setting (1 = on). */
        public final Map<String, Integer> providers = new TreeMap<>();

        Account(String userID, int userSequence) {
            this.userID = userID;
            this.userSequence = userSequence;
            for (int code = 1; code <= 9; code++) {
                providers.put(String.valueOf(code), 0);
            }
        }
    }

    public static final class Boiler {
        public final String deviceID;
        /** "001", "002", "003" or "011" (rooms). */
        public final String thingsType;
        public boolean online;
        public final int homeSequence;
        public final int roomSequence = 1;
        public int gasTargetUsage;
        public final StandInBoiler device;

        Boiler(String deviceID, String thingsType, boolean online, int homeSequence) {
            this.deviceID = deviceID;
            this.thingsType = thingsType;
            this.online = online;
            this.homeSequence = homeSequence;
            this.device = new StandInBoiler(deviceID, thingsType);
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** By lower-case device id: the app sends ids in either case. */
    private static final Map<String, Boiler> boilers = new LinkedHashMap<>();
    private static int sequence;
    /** The app versions the cloud offers (AppVersion) and requires at sign-in (older: code 201); null = none. */
    public static String appVersion, forceAppVersion;

    private StandInCloud() {
    }

    // ---- set-up for tests and runs

    public static synchronized void reset() {
        accounts.clear();
        boilers.clear();
        sequence = 0;
        appVersion = null;
        forceAppVersion = null;
    }

    /** A boiler known to the cloud; an online one is put on the stand-in broker. */
    public static synchronized StandInBoiler addBoiler(String deviceID, String thingsType, boolean online) {
        Boiler b = new Boiler(deviceID, thingsType, online, ++sequence);
        boilers.put(deviceID.toLowerCase(Locale.ROOT), b);
        return online ? b.device.attach() : b.device;
    }

    /** An account linked to deviceID (may be null); pw as the user types it. */
    public static synchronized Account addAccount(String userID, String pw, String name, String phone, String email,
                                                  String deviceID) {
        return store(userID, userID + pw, name, phone, email, deviceID);
    }

    private static Account store(String userID, String password, String name, String phone, String email,
                                 String deviceID) {
        Account a = new Account(userID, ++sequence);
        a.password = password;
        a.name = name;
        a.phone = phone;
        a.email = email;
        a.deviceID = deviceID;
        accounts.put(userID, a);
        return a;
    }

    public static synchronized Account account(String userID) {
        return accounts.get(userID);
    }

    public static synchronized Boiler boiler(String deviceID) {
        return deviceID == null ? null : boilers.get(deviceID.toLowerCase(Locale.ROOT));
    }

    // ---- the functions

    public static synchronized String invoke(String functionName, String requestJson) {
        JsonObject req = JsonParser.parseString(requestJson).getAsJsonObject();
        JsonObject answer;
        switch (functionName) {
            case "IoT-SmartTok-RegisterUser": answer = registerUser(req); break;
            case "IoT-SmartTok-DeregisterUser": answer = deregisterUser(req); break;
            case "IoT-SmartTok-GetIoTList": answer = getIoTList(req); break;
            case "IoT-SmartTok-UpdateUser": answer = updateUser(req); break;
            case "IoT-App-Version": answer = appVersion(req); break;
            case "IoT-SmartTok-DummySocketInfo": answer = dummySocketInfo(req); break;
            case "IoT-SmartTok-ChangeDeviceID": answer = changeDeviceID(req); break;
            case "IoT-Sns-UpdateSmartPhone": answer = updateSmartPhone(req); break;
            case "IoT-Sns-SelectNotificationSettings": answer = selectNotificationSettings(req); break;
            case "IoT-SmartTok-ChangePassword": answer = changePassword(req); break;
            case "IoT-SmartTok-ConfirmSignIn": answer = confirmSignIn(req); break;
            case "IoT-Cognito-GetOAuthProviderList": answer = providerList(req, false); break;
            case "IoT-SmartTok-FindUserID": answer = findUserID(req); break;
            case "IoT-Cognito-SetOAuthProviderList": answer = providerList(req, true); break;
            case "IoT-SmartTok-GetGasTargetUsage": answer = gasTargetUsage(req, false); break;
            case "IoT-SmartTok-SetGasTargetUsage": answer = gasTargetUsage(req, true); break;
            // An unknown name throws LambdaFunctionException here, while AWS Lambda answers a
            // missing function with a ResourceNotFoundException service error.
            default: throw new LambdaFunctionException("Function not found: " + functionName);
        }
        return answer.toString();
    }

    /** 1 bad input or unknown boiler, 2 id taken, 4 boiler linked to another account, 3 registered. */
    private static JsonObject registerUser(JsonObject req) {
        String userID = text(req, "userID");
        Boiler b = boiler(text(req, "deviceID"));
        if (isEmpty(userID) || isEmpty(text(req, "password"))) return code(1);
        if (accounts.containsKey(userID)) return code(2);
        if (b == null) return code(1);
        if (owner(b) != null) return code(4);
        Account a = store(userID, text(req, "password"), text(req, "userName"), text(req, "userPhone"),
                text(req, "eMail"), b.deviceID);
        a.areaCD = text(req, "areaCD");
        return code(3);
    }

    /** 1 unknown boiler, 2 no such account or not its boiler, 3 removed. */
    private static JsonObject deregisterUser(JsonObject req) {
        Account a = accounts.get(text(req, "userID"));
        String deviceID = text(req, "deviceID");
        if (deviceID != null && boiler(deviceID) == null) return code(1);
        if (a == null || deviceID != null && !deviceID.equalsIgnoreCase(a.deviceID)) return code(2);
        accounts.remove(a.userID);
        return code(3);
    }

    /** The account's boiler: its id, type and online state; isSuccess false without one. */
    private static JsonObject getIoTList(JsonObject req) {
        Account a = accounts.get(text(req, "userID"));
        Boiler b = a == null ? null : boiler(a.deviceID);
        if (b == null) return code(1);
        JsonObject r = new JsonObject();
        r.addProperty("deviceID", b.deviceID);
        r.addProperty("isConnected", b.online ? 1 : 0);
        r.addProperty("userID", a.userID);
        r.addProperty("thingsType", b.thingsType);
        r.addProperty("homeSequence", b.homeSequence);
        r.addProperty("roomSequence", b.roomSequence);
        r.addProperty("userSequence", a.userSequence);
        JsonObject answer = code(3);
        answer.add("response", r);
        return answer;
    }

    /** 4 id/password mismatch, 3 details changed. */
    private static JsonObject updateUser(JsonObject req) {
        Account a = accounts.get(text(req, "userID"));
        if (a == null || !a.password.equals(text(req, "password"))) return code(4);
        if (text(req, "userName") != null) a.name = text(req, "userName");
        if (text(req, "userPhone") != null) a.phone = text(req, "userPhone");
        if (text(req, "eMail") != null) a.email = text(req, "eMail");
        return code(3);
    }

    private static JsonObject appVersion(JsonObject req) {
        JsonObject data = new JsonObject();
        data.addProperty("sendTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()));
        data.addProperty("osType", text(req, "osType"));
        data.addProperty("appVersion", appVersion);
        data.addProperty("forceAppVersion", forceAppVersion);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("data", data);
        return answer;
    }

    /** The room type of the account's boiler: "1" for 001, "2" for 002, "3" for 003, "4" (per room) for 011. */
    private static JsonObject dummySocketInfo(JsonObject req) {
        Account a = accounts.get(text(req, "userID"));
        Boiler b = a == null ? null : boiler(a.deviceID);
        JsonObject answer = new JsonObject();
        answer.addProperty("roomType", b == null ? null : b.thingsType.equals("011") ? "4" : b.thingsType.substring(2));
        return answer;
    }

    /** 1 unknown id, 2 wrong password, 4 unknown boiler, 5 already this boiler, 6 linked to another account, 3 done. */
    private static JsonObject changeDeviceID(JsonObject req) {
        Account a = accounts.get(text(req, "userID"));
        Boiler b = boiler(text(req, "deviceID"));
        if (a == null) return code(1);
        if (!a.password.equals(text(req, "password"))) return code(2);
        if (b == null) return code(4);
        if (b.deviceID.equalsIgnoreCase(a.deviceID)) return code(5);
        if (owner(b) != null) return code(6);
        a.deviceID = b.deviceID;
        return code(3);
    }

    /** Stores the push key of the account with that userSequence: 200. */
    private static JsonObject updateSmartPhone(JsonObject req) {
        Account a = bySequence(req.get("userSequence").getAsInt());
        if (a == null) return code(1);
        a.pushKey = text(req, "smartPhoneKey");
        a.smartPhoneType = req.get("smartPhoneType").getAsInt();
        return code(200);
    }

    /** The account's push setting for its boiler: 200. */
    private static JsonObject selectNotificationSettings(JsonObject req) {
        Account a = bySequence(req.get("userSequence").getAsInt());
        Boiler b = a == null ? null : boiler(a.deviceID);
        if (b == null) return code(1);
        JsonObject n = new JsonObject();
        n.addProperty("macAddress", b.deviceID.substring(0, 12));
        n.addProperty("additionalValue", b.deviceID.substring(12));
        n.addProperty("thingsType", b.thingsType);
        n.addProperty("userSeq", String.valueOf(a.userSequence));
        n.addProperty("notificationType", a.smartPhoneType);
        n.addProperty("notificationSetting", a.pushKey == null ? 0 : 1);
        JsonObject answer = code(200);
        answer.add("notificationList", n);
        return answer;
    }

    /** 1 unknown boiler, 4 no account with that id, name and boiler, 3 password changed. */
    private static JsonObject changePassword(JsonObject req) {
        Account a = accounts.get(text(req, "userID"));
        Boiler b = boiler(text(req, "deviceID"));
        if (b == null) return code(1);
        if (a == null || !b.deviceID.equalsIgnoreCase(a.deviceID) || !Objects.equals(a.name, text(req, "userName"))) return code(4);
        a.password = text(req, "password");
        return code(3);
    }

    /** 0 bad input, 1 unknown id, 4 wrong password, 201 app older than required, 2 no boiler linked, 3 signed in. */
    private static JsonObject confirmSignIn(JsonObject req) {
        String userID = text(req, "userID");
        if (isEmpty(userID) || isEmpty(text(req, "password"))) return code(0);
        Account a = accounts.get(userID);
        if (a == null) return code(1);
        if (!a.password.equals(text(req, "password"))) return code(4);
        if (forceAppVersion != null && older(text(req, "bundleVersion"), forceAppVersion)) return code(201);
        if (boiler(a.deviceID) == null) return code(2);
        JsonObject answer = code(3);
        answer.addProperty("userSequence", a.userSequence);
        return answer;
    }

    /** 1 unknown boiler, 2 no account on it, 4 the name differs, 3 with the user id. */
    private static JsonObject findUserID(JsonObject req) {
        Boiler b = boiler(text(req, "deviceID"));
        if (b == null) return code(1);
        Account a = owner(b);
        if (a == null) return code(2);
        if (!Objects.equals(a.name, text(req, "userName"))) return code(4);
        JsonObject r = new JsonObject();
        r.addProperty("userID", a.userID);
        JsonObject answer = code(3);
        answer.add("response", r);
        return answer;
    }

    /** The account's OAuth providers, after applying the sent settings when set: 4 unknown user, 200. */
    private static JsonObject providerList(JsonObject req, boolean set) {
        Account a = accounts.get(text(req, "userID"));
        if (a == null) return code(4);
        if (set && req.has("providerList")) {
            for (JsonElement e : req.getAsJsonArray("providerList")) {
                String providerCode = text(e.getAsJsonObject(), "providerCode");
                if (a.providers.containsKey(providerCode)) {
                    a.providers.put(providerCode, e.getAsJsonObject().get("providerSetting").getAsInt());
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> p : a.providers.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("providerCode", p.getKey());
            o.addProperty("providerSetting", p.getValue());
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("userID", a.userID);
        r.addProperty("userSequence", a.userSequence);
        r.add("providerList", list);
        JsonObject answer = code(200);
        answer.add("response", r);
        return answer;
    }

    /** The boiler's monthly gas target (whole units), after storing the sent one when set: 1 unknown boiler, 200. */
    private static JsonObject gasTargetUsage(JsonObject req, boolean set) {
        Boiler b = boiler(text(req, "deviceID"));
        if (b == null) return code(1);
        if (set) b.gasTargetUsage = Math.round(req.get("gasTargetUsage").getAsFloat());
        JsonObject r = new JsonObject();
        r.addProperty("deviceID", b.deviceID);
        r.addProperty("gasTargetUsage", b.gasTargetUsage);
        JsonObject answer = code(200);
        answer.add("response", r);
        return answer;
    }

    // ---- helpers

    private static JsonObject code(int successCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", successCode == 3 || successCode == 200);
        answer.addProperty("successCode", successCode);
        return answer;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The account linked to the boiler, or null. */
    private static Account owner(Boiler b) {
        for (Account a : accounts.values()) {
            if (b.deviceID.equalsIgnoreCase(a.deviceID)) return a;
        }
        return null;
    }

    private static Account bySequence(int userSequence) {
        for (Account a : accounts.values()) {
            if (a.userSequence == userSequence) return a;
        }
        return null;
    }

    /** Compares dotted version numbers ("2.0.1" < "2.1"). */
    private static boolean older(String version, String than) {
        String[] v = version == null ? new String[0] : version.split("\\.");
        String[] t = than.split("\\.");
        for (int i = 0; i < Math.max(v.length, t.length); i++) {
            int a = i < v.length ? Integer.parseInt(v[i].replaceAll("\\D", "0")) : 0;
            int b = i < t.length ? Integer.parseInt(t[i].replaceAll("\\D", "0")) : 0;
            if (a != b) return a < b;
        }
        return false;
    }
}
