/*
 * Holds a MAC address, a registerAt Double, an additional value and a list of NRM status entries.
 */
package widget.base;

import com.kd.SmartTok.aws.message.mqtt.ResponseNRM2ndStatusResponseStatus;

import java.util.ArrayList;

public class ResultNRMWidgetDeviceStates {
    public String macAddress;
    public Double registerAt;
    public String additionalValue;

    public ArrayList<ResponseNRM2ndStatusResponseStatus> status;
}
