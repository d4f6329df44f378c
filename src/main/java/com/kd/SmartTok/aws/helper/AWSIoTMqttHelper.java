/*
 * Wraps one process-wide AWS IoT MQTT connection whose client ID, topic parts and observer list
 * all live in static fields. init must run first: it creates the manager with a random client ID,
 * or disconnects the existing one, and empties the observer list. Callers then set the device type
 * and sequence numbers, connect with Cognito credentials, and subscribe. Connection status and
 * incoming messages fan out to every registered observer. Topics are built from the stored device
 * fields, so those setters must run before any create…Topic call or setDefaultSubscribe.
 */
package com.kd.SmartTok.aws.helper;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.kd.SmartTok.aws.AwsConstants;
import com.kd.SmartTok.utils.Logs;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AWS IoT 관련 기본 기능을 제공하는 Helper 클래스.
 * 실제 연결(connect/disconnect), publish, subscribe 등 실제 Usage 메서드를 제공한다.
 * 엔드포인트 정보(IOT_ENDPOINT), 사용자 인증 정보 등은 AwsConstants 클래스를 참조한다.
 */

public class AWSIoTMqttHelper {

    private static final String TAG = "***AWSIoTHelper";
    private static AWSIoTMqttHelper awsIoTMqttHelper;

    // 장치유형(ex. "001"), 홈 일련번호(ex. "1000"), 방일련번호(ex. "1001"), 사용자 일련번호(ex. "1002"),
    // 장치 MQTT ID(ex. "roomcon-123456789012"), 장치 ID, 클라이언트 ID(AWS IoT 브로커 접근을 위한 ID)
    private static String deviceType, homeSEQ, roomSEQ, userSEQ, deviceMqttId, deviceID, clientId;
    private static List<AWSIoTObserverInterface> observers;
    private static AWSIotMqttManager mqttManager;
    private static Object userdata;

    public static void init(Context context) {

        if (awsIoTMqttHelper == null) {awsIoTMqttHelper = new AWSIoTMqttHelper();}
        // Generated only once per process, so re-running init keeps the same ID for the MQTT
        // connection and for the mobile-<clientId> segment of response topics.
        if (clientId == null) {clientId = UUID.randomUUID().toString();}
        // A later init disconnects and reuses this manager rather than building a new one, so the
        // endpoint and client ID stay as they were at first creation.
        if (mqttManager == null) {mqttManager = new AWSIotMqttManager(clientId, AwsConstants.IOT_ENDPOINT);}
        else {mqttManager.disconnect();}

        // Re-init removes every observer, so each one must register again after init.
        if (observers == null) {observers = new CopyOnWriteArrayList<>();}
        else {observers.clear();}
    }

    public static String getClientId() {return clientId;}

    public static void setDeviceType(String _type) {deviceType = _type;}
    public static String getDeviceType() {return deviceType;}
    public static void setHomeSEQ(String _homeSeq) {homeSEQ = _homeSeq;}
    public static String getHomeSEQ() {
        return homeSEQ;
    }
    public static void setUserSEQ(String _userSeq) {
        userSEQ = _userSeq;
    }
    public static String getUserSEQ() {
        return userSEQ;
    }
    public static void setroomSEQ(String _roomSeq) {
        roomSEQ = _roomSeq;
    }
    public static String getroomSEQ() {
        return roomSEQ;
    }
    public static void setDeviceMqttId(String _id) {
        deviceID = _id;
        // Takes the first 12 characters of the ID, so a shorter ID throws
        // StringIndexOutOfBoundsException. For example, "123456789012ABCD" gives
        // "roomcon-123456789012", while deviceID keeps the full string.
        deviceMqttId = String.format("roomcon-%s", _id.substring(0, 12));
    }
    public static String getDeviceID() {
        return deviceID;
    }

    /**
     * Ignores null, an observer already in the list, and any call made before init, while the list
     * is still null.
     */
    public static void registerObserver(AWSIoTObserverInterface _observer) {
        if (_observer != null) {if (observers != null) {if (!observers.contains(_observer)) {
            observers.add(_observer);
        }
        }
    }
    }

    public static void removeObserver(AWSIoTObserverInterface _observer) {
        if (_observer != null) {if (observers != null) {if (observers.contains(_observer)) {
            observers.remove(_observer);
        }
        }
    }
    }

    /**
     * Returns null until init has run.
     */
    public static AWSIoTMqttHelper getInstance() {
        return awsIoTMqttHelper;
    }

    /**
     * Needs init first, because mqttManager is used directly. A failure to start connecting is
     * only logged; later outcomes arrive through onStatusChanged.
     */
    public void connect(final Context context) {
        Log.e(TAG, "clientId = " + clientId);
        try {

            final CognitoCachingCredentialsProvider credentialsProvider =
                    new CognitoCachingCredentialsProvider(context, AwsConstants.IDENTITY_POOL_ID, AwsConstants.cognitoRegion);
            // Status changes are not posted to the UI thread here, unlike messages. An exception
            // from one observer is swallowed so that the rest are still notified. The list is
            // copy-on-write, so observers registered or removed meanwhile (on the main thread or
            // inside these callbacks) leave this pass over the observers intact.
            mqttManager.connect(credentialsProvider, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
                    Logs.e(TAG, "Status = " + status.toString());
                    for (AWSIoTObserverInterface observer : observers) {
                        try {
                            observer.onStatusChanged(status, throwable);
                        }
                        catch (Exception e) {
                            System.out.println("EOF Exception occur");
                        }
                    }
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "Connection error@@.", e);
        }
    }

    public void disconnect() {
        try {
            mqttManager.disconnect();
        } catch (final Exception e) {
            Log.e(TAG, "Disconnect error.", e);
        }
    }

    /**
     * QoS 1 means at-least-once delivery, so a device may receive the same command twice. Errors
     * are logged, not rethrown.
     */
    public void publish(final String _topic, final String _data) {
        try {
            Log.e(TAG, "PUBLISH topic = " + _topic + "\npayload : " + _data + " ");
            mqttManager.publishString(_data, _topic, AWSIotMqttQos.QOS1);
        } catch (final Exception e) {
            Log.e(TAG, "Publish error.", e);
        }
    }

    /**
     * Static and needs init first. Each call registers a new callback. Exceptions thrown by
     * observers here are not caught, unlike during status delivery.
     */
    public static void subscribe(final String topic) {

        Log.e(TAG, "SUBSCRIBE topic = " + topic);
        try {
            mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS1, new AWSIotMqttNewMessageCallback() {
                @Override
                public void onMessageArrived(final String topic, final byte[] data) {
                    // Decoding and dispatch happen on the UI thread so observers can update views
                    // directly. The payload bytes are read as UTF-8.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String message = new String(data, "UTF-8");
                                for (AWSIoTObserverInterface observer : observers) {
                                    observer.subscribeMessage(topic, message);
                                }
                            }
                            catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "Message encoding error.", e);
                            }
                        }
                    });
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "Subscription error.", e);
        }

    }

    /**
     * Each step first drops this client's own subscription for the command and then subscribes.
     * For res and res/start, the new topic has + in the client slot, so replies addressed to any
     * mobile client of this home, room and user arrive. res/end and error stay on this client's
     * own topic.
     */
    public void setDefaultSubscribe() {
        String topic;

        // res(Device -> Mobile 일반 명령).
        mqttManager.unsubscribeTopic(getInstance().createResponseTopic("res"));
        topic = getInstance().createDefaultResponseTopic("res");
        subscribe(topic);

        // res/start(Device -> Mobile 일괄 명령 시작).
        mqttManager.unsubscribeTopic(getInstance().createResponseTopic("res/start"));
        topic = getInstance().createDefaultResponseTopic("res/start");
        subscribe(topic);

        // res/end(Device -> Mobile 일괄 명령 종료).
        mqttManager.unsubscribeTopic(getInstance().createResponseTopic("res/end"));
        topic = getInstance().createResponseTopic("res/end");
        subscribe(topic);

        // 에러(Device -> Mobile).
        topic = getInstance().createResponseTopic("error");
        subscribe(topic);

    }

    /**
     * For any device type the result is cmd/<type>/<mqttId>/<command>. For example, type "001",
     * MQTT ID "roomcon-123456789012" and command "req" give "cmd/001/roomcon-123456789012/req".
     * deviceType must be set first, since equals is called on it.
     */
    public String createSendTopic(String deviceCMD) {
        // Device(Home) <- Mobile
        String topic;
        if (deviceType.equals("001") || deviceType.equals("002") || deviceType.equals("003")) {
            topic = String.format("cmd/%s/%s/%s", deviceType, deviceMqttId, deviceCMD);
        }
        else if (deviceType.equals("011")) {
            topic = String.format("cmd/%s/%s/%s", deviceType, deviceMqttId, deviceCMD);
        }
        else {
            topic = String.format("cmd/%s/%s/%s", deviceType, deviceMqttId, deviceCMD);
        }
        return topic;
    }

    /**
     * With type "001", home "1000", room "1001", user "1002" and command "res", this yields
     * cmd/001/1000/1001/1002/mobile-<clientId>/res. An unset sequence field is formatted as the
     * text null.
     */
    public String createResponseTopic(String deviceCMD) {
        // Mobile <- Device(Home)
        // "cmd/[장치유형]/[홈 일련번호]/[방 일련번호]/[사용자 일련번호]/mobile-[클라이언트 ID]/[장치 명령]"
        String topic;
        if (deviceType.equals("001") || deviceType.equals("002") || deviceType.equals("003")) {
            topic = String.format("cmd/%s/%s/%s/%s/%s/%s",
                    deviceType, homeSEQ, roomSEQ, userSEQ, ("mobile-" + clientId), deviceCMD);
        }
        else if (deviceType.equals("011")) {
            topic = String.format("cmd/%s/%s/%s/%s/%s/%s",
                    deviceType, homeSEQ, roomSEQ, userSEQ, ("mobile-" + clientId), deviceCMD);
        }
        else {
            topic = String.format("cmd/%s/%s/%s/%s/%s/%s",
                    deviceType, homeSEQ, roomSEQ, userSEQ, ("mobile-" + clientId), deviceCMD);
        }
        return topic;
    }

    /**
     * For example, type "001", home "1000", room "1001", user "1002" and command "res" give
     * cmd/001/1000/1001/1002/+/res. In MQTT, + matches exactly one topic level, so any single
     * client segment matches.
     */
    public String createDefaultResponseTopic(String deviceCMD) {
        // 클라이언트 ID 자리에 와일드카드(+)를 사용한다.
        String topic = String.format("cmd/%s/%s/%s/%s/%s/%s", deviceType, homeSEQ, roomSEQ, userSEQ, "+", deviceCMD);

        return topic;
    }
}
