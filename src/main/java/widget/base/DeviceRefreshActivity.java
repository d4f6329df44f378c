/*
 * Shows a spinner dialog while the widget's device list is refreshed, then closes itself. Once the
 * dialog is visible, a new thread calls RefreshDevice.request. Its callback stamps every returned
 * device with one shared refresh time and stores the list through UpdateReceiver, or stores null
 * when no list came back. It then sends a widget update to UpdateReceiver01 and UpdateReceiver02,
 * dismisses the dialog and finishes the activity.
 */
package widget.base;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.List;

import widget.impl.RefreshDevice;

public class DeviceRefreshActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Dialog waitDialog = new Dialog(this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setContentView(new ProgressBar(this));
        // The back key can cancel the dialog, but a touch outside it cannot.
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);
        // Because the work starts from the show listener, the request begins only after the dialog
        // is on screen.
        waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RefreshDevice.request(DeviceRefreshActivity.this, new RefreshDevice.RefreshListener() {
                            @Override
                            public void OnRefresh(List<UpdateReceiver.Device> deviceList) {
                                // The time is read once per callback, so every device in one
                                // refresh gets the same value.
                                long refreshTime = System.currentTimeMillis();

                                if (deviceList != null) {
                                    for (UpdateReceiver.Device device : deviceList) {
                                        device.refreshTime = refreshTime;
                                    }
                                    UpdateReceiver.storeDeviceList(DeviceRefreshActivity.this, deviceList);
                                } else {
                                    UpdateReceiver.storeDeviceList(DeviceRefreshActivity.this, null);
                                }

                                sendBroadcast(new Intent(DeviceRefreshActivity.this, UpdateReceiver01.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                                sendBroadcast(new Intent(DeviceRefreshActivity.this, UpdateReceiver02.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

                                waitDialog.dismiss();
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
        waitDialog.show();
    }
}
