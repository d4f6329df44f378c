/*
 * Requests location access from onCreate, so every subclass brings up the system dialog when it is
 * created without the permission.
 */
package com.kd.SmartTok.activity.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Base of the login screen. It asks for the location permission once the screen is created,
 * because the Wi-Fi steps after login need it to read scan results and the current SSID.
 */
public class PermissionActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions; the answer comes back with it in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked only while not granted; a refusal is not asked again until the next onCreate.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is checked, but fine and coarse are requested together in one
            // dialog.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
        }
    }
}
