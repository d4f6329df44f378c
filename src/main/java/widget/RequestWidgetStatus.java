/*
 * Plain holder pairing a device ID with a user ID.
 */
package widget;

public class RequestWidgetStatus {
    public String deviceID;
    public String userID;
}
