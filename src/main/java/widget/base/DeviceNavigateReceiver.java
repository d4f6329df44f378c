/*
 * Moves the widget's selected device backward or forward on the PREV and NEXT actions, wrapping
 * around at both ends. It reads the list and current index through UpdateReceiver, stores the new
 * index, then sends an app widget update broadcast to UpdateReceiver01 and UpdateReceiver02.
 */
package widget.base;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class DeviceNavigateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (UpdateReceiver.ACTION_PREV_STATUS.equals(intent.getAction())) {
            List<UpdateReceiver.Device> deviceList = UpdateReceiver.inquiryDeviceList(context);
            int index = UpdateReceiver.inquiryCurrentDeviceIndex(context);
            // Adding the size before subtracting keeps the result non-negative: with 3 devices,
            // index 0 becomes 2. The list must not be empty, because its size is the divisor.
            index = (index + deviceList.size() - 1) % deviceList.size();
            UpdateReceiver.storeCurrentDeviceIndex(context, index);

            context.sendBroadcast(new Intent(context, UpdateReceiver01.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            context.sendBroadcast(new Intent(context, UpdateReceiver02.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        } else if (UpdateReceiver.ACTION_NEXT_STATUS.equals(intent.getAction())) {
            List<UpdateReceiver.Device> deviceList = UpdateReceiver.inquiryDeviceList(context);
            int index = UpdateReceiver.inquiryCurrentDeviceIndex(context);
            // With 3 devices, index 2 wraps to 0.
            index = (index + 1) % deviceList.size();
            UpdateReceiver.storeCurrentDeviceIndex(context, index);

            context.sendBroadcast(new Intent(context, UpdateReceiver01.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            context.sendBroadcast(new Intent(context, UpdateReceiver02.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        }
    }
}
