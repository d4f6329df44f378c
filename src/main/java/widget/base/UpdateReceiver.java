/*
 * Renders a home-screen widget that shows one stored device's room, mode, operation, temperature
 * and refresh time, and refreshes that data on demand. The device list and the current index are
 * kept as JSON and an int in default shared preferences, and are read on each redraw. A refresh
 * click broadcasts ACTION_VISIBLE back to the provider, which shows the loading overlay and starts
 * refreshDeviceThread. When RefreshDevice answers, the list is time-stamped and stored, then both
 * UpdateReceiver01 and UpdateReceiver02 receive ACTION_APPWIDGET_UPDATE and redraw through
 * onUpdate, which hides the overlay again.
 */
package widget.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kd.SmartTok.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import widget.impl.RefreshDevice;

public abstract class UpdateReceiver extends AppWidgetProvider {

    /**
     * Sent by the refresh buttons; onReceive shows the loading overlay and starts a refresh.
     */
    public static final String ACTION_VISIBLE = "com.kd.SmartTok.APPWIDGET_PROGRESS_VISIBLE";
    /**
     * onReceive hides the loading overlay without redrawing any data.
     */
    public static final String ACTION_GONE = "com.kd.SmartTok.APPWIDGET_PROGRESS_GONE";

    /**
     * Attached to the prev/next buttons and sent to DeviceNavigateReceiver rather than to this
     * provider.
     */
    public static final String ACTION_NEXT_STATUS = "com.kd.SmartTok.NEXT_STATUS";
    public static final String ACTION_PREV_STATUS = "com.kd.SmartTok.PREV_STATUS";

    /**
     * Gson-serialized device snapshot; apart from refreshTime and currentTemp, the fields hold
     * Android resource IDs, where 0 means the item has none and its view is hidden.
     */
    public static class Device {
        /** 갱신 시간 */
        public long refreshTime;
        public int roomName;
        /** 수집 시의 온도 값 */
        public float currentTemp;
        public int tempName;
        public int modeImage;
        public int modeName;
        public int operationImage;
        public int operationName;
    }

    /**
     * An overload, not the framework callback: subclasses call it with their own layout, and it
     * redraws every given widget from the stored list.
     */
    protected void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int layoutId) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        List<Device> entries = inquiryDeviceList(context);
        // Read once, so every widget in this pass shows the same device.
        int index = inquiryCurrentDeviceIndex(context);
        for (int appWidgetId: appWidgetIds) {
            // Get the layout for the App Widget
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            // Each redraw hides the loading overlay, which ends the loading state that
            // ACTION_VISIBLE turned on.
            views.setViewVisibility(R.id.layoutWidgetloading, View.GONE);
            // Empty state: only a refresh button is shown, and it sends ACTION_VISIBLE back to
            // this provider.
            if (entries == null || entries.size() == 0) {
                views.setViewVisibility(R.id.layoutHasData, View.GONE);
                views.setViewVisibility(R.id.layoutNoneData, View.VISIBLE);
                views.setViewVisibility(R.id.ll_right, View.GONE);

                views.setOnClickPendingIntent(R.id.btnNoneDataRefresh, getSelfPendingIntent(context, ACTION_VISIBLE, layoutId));

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } else {
                // The stored index may exceed the list size; for example, an index of 5 with 3
                // devices selects entry 2.
                Device item = entries.get(index % entries.size());

                try {
                    views.setViewVisibility(R.id.layoutHasData, View.VISIBLE);
                } catch(Exception e) {

                }
                try {
                    views.setViewVisibility(R.id.layoutNoneData, View.GONE);
                } catch(Exception e) {

                }
                try {
                    views.setViewVisibility(R.id.ll_right, View.VISIBLE);
                } catch(Exception e) {

                }

                // Only whether tempName is nonzero matters; the label shown is a fixed literal,
                // not that resource.
                if (item.tempName != 0) {
                    views.setTextViewText(R.id.txtTempName, "\ud604\uc7ac\uc2e4\ub0b4\uc628\ub3c4".replace("\n", ""));
                }

                if (item.modeImage == 0) {
                    views.setViewVisibility(R.id.imgModeLayout, View.GONE);
                    views.setViewVisibility(R.id.imgMode, View.INVISIBLE);
                } else {
                    views.setViewVisibility(R.id.imgModeLayout, View.VISIBLE);
                    views.setViewVisibility(R.id.imgMode, View.VISIBLE);
                    views.setImageViewResource(R.id.imgMode, item.modeImage);
                }
                if (item.modeName == 0) {
                    views.setViewVisibility(R.id.txtMode, View.INVISIBLE);
                } else {
                    views.setViewVisibility(R.id.txtMode, View.VISIBLE);
                    try {
                        // getString throws on an unknown resource ID; the catch below logs the ID
                        // to Crashlytics instead of failing the whole update.
                        if (context.getString(item.modeName) != null) {
                            views.setTextViewText(R.id.txtMode, context.getString(item.modeName));
                        }
                    } catch (Exception e) {
                        // FirebaseCrashlytics 로깅
                        e.getStackTrace();
                        FirebaseCrashlytics.getInstance().log("Widget_Error : " +e.getStackTrace());
                        FirebaseCrashlytics.getInstance().log("Widget_Error Resource : " + item.modeName);
                    }
                }

                // Since && binds before ||, the mode block is hidden when the device has no mode
                // image and no mode name, or whenever it has an operation image.
                views.setViewVisibility(R.id.layoutMode,
                        item.modeImage == 0 && item.modeName == 0 || item.operationImage != 0 ? View.GONE : View.VISIBLE);

                if (item.operationImage == 0) {
                    views.setViewVisibility(R.id.imgOperation, View.INVISIBLE);
                } else {
                    views.setViewVisibility(R.id.imgOperation, View.VISIBLE);
                    views.setImageViewResource(R.id.imgOperation, item.operationImage);
                }
                if (item.operationName == 0) {
                    views.setViewVisibility(R.id.txtOperation, View.INVISIBLE);
                } else {
                    views.setViewVisibility(R.id.txtOperation, View.VISIBLE);
                    views.setTextViewText(R.id.txtOperation, context.getString(item.operationName));
                }

                // INVISIBLE rather than GONE, so the operation block keeps its space in the
                // layout.
                views.setViewVisibility(R.id.layoutOperation,
                        item.operationImage == 0 && item.operationName == 0 ? View.INVISIBLE : View.VISIBLE);

                // roomName is never checked for 0, so every stored device needs a valid string
                // resource here.
                views.setTextViewText(R.id.txtName, context.getString(item.roomName));
                // DateFormat accepts a Long as epoch milliseconds; the time is shown in the device
                // locale's short style.
                views.setTextViewText(R.id.txtRefreshTime, SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(item.refreshTime));

				{
					// clamp the temperature to 0..99
					item.currentTemp = Math.max(0.0F, Math.min(99.0F, item.currentTemp));
					// After clamping, the zero-padded format always yields at least four
					// characters, e.g. 7.0 gives "07.0" and 23.46 gives "23.5".
					String text = String.format("%04.1f", item.currentTemp);
					Integer.parseInt(text.substring(0, 1));
					Integer.parseInt(text.substring(1, 2));
					Integer.parseInt(text.substring(3, 4));
					views.setTextViewText(R.id.imgCurrentTemp01, text);
				}

                // refresh button
                views.setOnClickPendingIntent(R.id.btnHasDataRefresh, getSelfPendingIntent(context, ACTION_VISIBLE, layoutId));

                // prev
                views.setOnClickPendingIntent(R.id.btnPrev,
                        PendingIntent.getBroadcast(
                                context,
                                0,
                                new Intent(context, DeviceNavigateReceiver.class).setAction(ACTION_PREV_STATUS),
                                PendingIntent.FLAG_UPDATE_CURRENT));

                // next
                views.setOnClickPendingIntent(R.id.btnNext,
                        PendingIntent.getBroadcast(
                                context,
                                0,
                                new Intent(context, DeviceNavigateReceiver.class).setAction(ACTION_NEXT_STATUS),
                                PendingIntent.FLAG_UPDATE_CURRENT));

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    public static List<Device> inquiryDeviceList(Context context) {
        // The "[]" default makes the first read an empty list.
        String list = PreferenceManager.getDefaultSharedPreferences(context).getString("WIDGET_DEVICE_LIST", "[]");
        List<Device> entries = new Gson().fromJson(list, new TypeToken<List<Device>>() {}.getType());
        // Data stored from a null list reads back as null from Gson and becomes an empty list
        // here.
        return entries == null ? new ArrayList<>() : entries;
    }

    public static void storeDeviceList(Context context, List<Device> list) {
        // commit() writes synchronously, so a redraw broadcast sent right after sees the new list.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("WIDGET_DEVICE_LIST", new Gson().toJson(list)).commit();
    }

    public static int inquiryCurrentDeviceIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("WIDGET_DEVICE_INDEX", 0);
    }

    public static void storeCurrentDeviceIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("WIDGET_DEVICE_INDEX", index).commit();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT: a later call for the same provider class and action
     * replaces the layout-ID extra of the existing PendingIntent.
     */
    public PendingIntent getSelfPendingIntent(Context context, String action, int layoutId) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.putExtra("widget_layout_id", layoutId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the layout-ID extra, including the framework's own, stop here, and
        // super.onReceive is never called.
        int layoutId = 0;
        try{
            layoutId = intent.getIntExtra("widget_layout_id", 0);
        }catch (Exception e){}
        if (layoutId == 0)
            return;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // A fresh RemoteViews that sets only the overlay visibility; the widget's content is
        // redrawn when the refresh completes and onUpdate runs.
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        if (intent.getAction() != null && intent.getAction().equals(ACTION_VISIBLE)) {
            Log.d(UpdateReceiver.class.getSimpleName(), intent.getAction());
            // 로딩을 표시한다
            views.setViewVisibility(R.id.layoutWidgetloading, View.VISIBLE);
            for (int appWidgetId: appWidgetIds) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }

            // The network-bound refresh runs on its own thread so the receiver can return right
            // away.
            refreshDeviceThread(context);
        } else if (intent.getAction() != null && intent.getAction().equals(ACTION_GONE)) {
            views.setViewVisibility(R.id.layoutWidgetloading, View.GONE);
            for (int appWidgetId: appWidgetIds) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Runs RefreshDevice.request on a new thread; its callback stores the result and then asks
     * both widget providers to redraw.
     */
    public void refreshDeviceThread(final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshDevice.request(context, new RefreshDevice.RefreshListener() {
                	@Override
                	public void OnRefresh(List<Device> list) {
                		// One timestamp for the whole batch, so every device in a refresh shows
                		// the same time.
                		long refreshTime = System.currentTimeMillis();
						if (list != null) {
							// data assign refreshTime
							for (Device item : list) {
								item.refreshTime = refreshTime;
							}

							storeDeviceList(context, list);
						} else {
							// A null result replaces the old list with serialized null, so the
							// widgets fall back to the empty state.
							storeDeviceList(context, null);
						}

						// Both providers are told to redraw, since both read the same stored list.
						context.sendBroadcast(new Intent(context, UpdateReceiver01.class)
								.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
						context.sendBroadcast(new Intent(context, UpdateReceiver02.class)
								.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                	}
                });
            }
        });
        thread.start();
    }
}
