/*
 * Holds a success code, success flag, message and one widget device-state response.
 */
package widget.base;

public class ResultDeviceStates {
    public int successCode;
    public Boolean isSuccess;
    public String message;

    public ResultWidgetDeviceStates response;
}
