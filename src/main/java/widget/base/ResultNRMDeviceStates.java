/*
 * Holds a success code, success flag, message and one NRM widget device-state response.
 */
package widget.base;

public class ResultNRMDeviceStates {
    public int successCode;
    public Boolean isSuccess;
    public String message;

    public ResultNRMWidgetDeviceStates response;
}
