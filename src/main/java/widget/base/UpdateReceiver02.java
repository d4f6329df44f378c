/*
 * Widget provider for layout_widget_02. On ACTION_APPWIDGET_UPDATE it gathers all of its widget
 * IDs and redraws them through the shared onUpdate after a 500 ms delay. Any other intent is
 * logged with its layout-ID extra and handed to the base onReceive for the loading-overlay and
 * refresh actions.
 */
package widget.base;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.kd.SmartTok.R;

public class UpdateReceiver02 extends UpdateReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equalsIgnoreCase(intent.getAction())) {

            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName thisWidget = new ComponentName(context, getClass());
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            // The Handler is bound to the looper of the receiving thread, and the redraw runs
            // there after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // perform widget update
                    onUpdate(context, appWidgetManager, appWidgetIds, R.layout.layout_widget_02);
                }
            }, 500);

        } else {
            // Covers the refresh and overlay actions, which carry the layout-ID extra that the
            // base class needs.
            Log.d(UpdateReceiver02.class.getSimpleName(), "onRecevie [[" + intent.getIntExtra("widget_layout_id", 0) + "]]");
            super.onReceive(context, intent);
        }
    }
}
