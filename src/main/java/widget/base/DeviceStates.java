/*
 * Carries one status as public mutable fields with no logic: two mode codes, the current
 * temperature and three set temperatures.
 */
package widget.base;

/**
 * One device's or room's status as read for the widget: modes and temperatures.
 */
public class DeviceStates {
    public int operateMode;
    public int currentMode;
    public float currentTemp;

    public float heatSetTemp;
    public float ondolSetTemp;
    public float hotwaterSetTemp;
}
