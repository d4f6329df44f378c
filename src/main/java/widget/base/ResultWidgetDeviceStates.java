/*
 * Holds a MAC address, a registerAt Double, an additional value and a single status object.
 */
package widget.base;

import com.kd.SmartTok.aws.message.mqtt.Response2ndStatusResponseStatus;

public class ResultWidgetDeviceStates {
    public String macAddress;
    public Double registerAt;
    public String additionalValue;

    public Response2ndStatusResponseStatus status;
}
