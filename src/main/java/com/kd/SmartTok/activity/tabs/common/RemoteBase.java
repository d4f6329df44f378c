/*
 * Keeps a remote-control tab in step with a device's operation mode. MQTT messages come in through
 * the observer interface, and the tab's power button, go-out button, divider lines and blocking
 * overlay are redrawn to match. subscribeMessage routes each message by substrings in its topic,
 * and only the nr-30d topic family is parsed from JSON and drawn, by refreshNr30dUI. refreshUI
 * reads the static BaseActivity.homeStates snapshot instead. Both redraw paths first reset the
 * widgets to a default look and then apply the mode, so nothing from an earlier mode carries over.
 * The subclass type (RemoteHeats, RemoteReserves, RemoteHotwaters) decides which modes block the
 * tab and which toast string appears.
 */
package com.kd.SmartTok.activity.tabs.common;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.heats.CustomSlider;
import com.kd.SmartTok.activity.tabs.heats.RemoteHeats;
import com.kd.SmartTok.activity.tabs.hotwater.RemoteHotwaters;
import com.kd.SmartTok.activity.tabs.reserve.RemoteReserves;
import com.kd.SmartTok.aws.helper.AWSIoTObserverInterface;
import com.kd.SmartTok.aws.message.mqtt.Response1stStatus;
import com.kd.SmartTok.server.RoomState;
import com.kd.SmartTok.utils.Logs;

public class RemoteBase implements AWSIoTObserverInterface {
    /**
     * Owning screen. It must be set before either refresh method runs, because both read its views
     * list and its isPaused flag.
     */
    public RemoteMains activity = null;
    /**
     * Index into activity.views that picks the layout this instance updates.
     */
    public int tabIdx = 0;

    /**
     * Looked up again from activity.views at tabIdx on every refresh.
     */
    public View tabView = null;

    /**
     * Overlay with id Layout_hidden_window. findViewById may return null when the tab layout lacks
     * it, so every use is guarded.
     */
    public View blockView = null;
    /**
     * Last mode applied by either refresh path, compared against values such as 1 and 2 below.
     */
    public int checkMode = 0;

    /**
     * Room whose currentMode refreshUI reads. It is replaced on each refresh.
     */
    public RoomState roomState = new RoomState();

    public CustomSlider customSlider;

    public RemoteMains getActivity() {
        return this.activity;
    }

    public void setActivity(RemoteMains activity)  {
        this.activity = activity;
    }

    /**
     * Last toast shown. It is kept so it can be cancelled before a new one is shown, which stops
     * quick refreshes from queuing several messages.
     */
    private Toast _toast = null;

    public void onClick(View view) {

    }

    /**
     * Makes no change to the UI for any MQTT client status.
     */
    public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {

        if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting
                || status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected
                || status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost ) {

            return;
        } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {

        }
    }

    /**
     * Picks a redraw by topic. Each test needs both the model substring and "/res" to start at
     * index 2 or later; indexOf returns -1 when a substring is absent, and 0 or 1 also fail the >
     * 1 check. The tests run in order and the first match wins, and nr-40d topics go to the same
     * handler as nr-35d.
     */
    public void subscribeMessage(final String topic, final String data) {
        Logs.e(String.format("subscribeMessage topic: %s, message: %s", topic, data));

        // topic subscribe
        if (topic.indexOf("nr-30d") > 1 && topic.indexOf("/res") > 1) {
            // Only nr-30d payloads are parsed: Gson maps the JSON onto Response1stStatus, and its
            // response.status.operationMode becomes the mode.
            Response1stStatus message = new Gson().fromJson(data, Response1stStatus.class);
            refreshNr30dUI(message);

        } else if (topic.indexOf("nr-35d") > 1 && topic.indexOf("/res") > 1) {
            refreshNr35dUI();

        } else if (topic.indexOf("nr-40d") > 1 && topic.indexOf("/res") > 1) {
            refreshNr35dUI();

        } else if (topic.indexOf("nrm-35d") > 1 && topic.indexOf("/res") > 1) {
            refreshNrm35dUI();
        }
    }

    /**
     * Applies a mode read from an nr-30d response in three steps: reset the defaults, let the mode
     * override them, then show at most one toast. Each mode value matches only one of the toast
     * branches, so resId is set at most once.
     */
    private void refreshNr30dUI(Response1stStatus message) {
        this.checkMode = message.response.status.operationMode;

        // The views list must already hold an entry at tabIdx, or get fails before any widget
        // changes.
        tabView = activity.views.get(tabIdx);
        ImageButton imgBtnRefresh = (ImageButton) tabView.findViewById(R.id.btn_refresh);
        imgBtnRefresh.setVisibility(ImageView.GONE);


        Button btnOutSide = ((Button)tabView.findViewById(R.id.btn_heat_goOut));
        // Hot water tabs hide the go-out button and the first divider. Other tabs get an enabled,
        // unselected go-out button as the baseline.
        boolean isHotWater = (this instanceof RemoteHotwaters);
        if (isHotWater) { btnOutSide.setVisibility(ImageView.INVISIBLE); }
        else {
            btnOutSide.setVisibility(ImageView.VISIBLE);
            btnOutSide.setSelected(false);
            btnOutSide.setEnabled(true);
        }

        // Baseline shows power as selected; mode 1 clears it below.
        ImageView btnPower = (ImageView) tabView.findViewById(R.id.btn_heat_power);
        btnPower.setVisibility(ImageView.VISIBLE);
        btnPower.setSelected(true);

        ImageView imgLine1 = (ImageView) tabView.findViewById(R.id.title_right_line1);
        if (isHotWater) { imgLine1.setVisibility(ImageView.INVISIBLE); }
        else { imgLine1.setVisibility(ImageView.VISIBLE); }

        ImageView imgLine2 = (ImageView)tabView.findViewById(R.id.title_right_line2);
        imgLine2.setVisibility(ImageView.VISIBLE);


        // the block view swallows all touches while shown
        blockView = tabView.findViewById(R.id.Layout_hidden_window);
        if ( blockView != null ) {
            blockView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The baseline overlay is black at alpha 150 but invisible, so it blocks input only
            // once a mode makes it visible.
            blockView.setBackgroundColor(Color.argb(150,0,0,0));
            blockView.setVisibility(View.INVISIBLE);

        }


        // -1 means no toast. Android resource ids are positive, which the final resId > -1 check
        // relies on.
        int resId = -1;
        // Mode 1 shows power off, disables go-out and covers the tab for every subclass. Only
        // heating, reservation and hot water tabs get tab_toast1.
        if ( this.checkMode == 1 ) {
            btnPower.setSelected(false);
            btnOutSide.setEnabled(false);
            if (blockView != null) {
                blockView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                blockView.setBackgroundColor(Color.argb(150,0,0,0));
                blockView.setVisibility(View.VISIBLE);
            }

            if ( this instanceof RemoteHeats || this instanceof RemoteReserves || isHotWater) resId = R.string.tab_toast1;
        }

        // Mode 2 selects go-out. Heating and reservation tabs are covered; hot water tabs are not,
        // but still get tab_toast2. For example, a RemoteHotwaters tab in mode 2 stays usable and
        // shows tab_toast2.
        if ( checkMode == 2 ) {
            btnOutSide.setSelected(true);
            if ( this instanceof RemoteHeats || this instanceof RemoteReserves || isHotWater) {
                if ( this instanceof RemoteHeats || this instanceof RemoteReserves ) {
                    if ( blockView != null ) {
                        blockView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        blockView.setBackgroundColor(Color.argb(150,0,0,0));
                        blockView.setVisibility(View.VISIBLE);
                    }
                }
                resId = R.string.tab_toast2;
            }
        }

        // Modes 3 to 6 and 8 only pick a toast and never cover the tab. For example, a
        // RemoteReserves tab in mode 4 gets tab_toast6, while a RemoteHeats tab in mode 4 gets
        // none.
        if ( this instanceof RemoteReserves || isHotWater) {
            if ( checkMode == 3 ) resId = R.string.tab_toast5;
            if ( checkMode == 4 ) resId = R.string.tab_toast6;
        }

        if ( this instanceof RemoteHeats || isHotWater) {
            if ( checkMode == 5 ) resId = R.string.tab_toast3;
            if ( checkMode == 6 ) resId = R.string.tab_toast4;
        }

        if ( this instanceof RemoteHeats || this instanceof RemoteReserves ) {
            if ( checkMode == 8 ) resId = R.string.tab_toast7;
        }

        // No toast appears while the activity is paused. Any earlier toast is cancelled first.
        if (!activity.isPaused && resId > -1) {
            if(_toast != null) _toast.cancel();
            _toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
            _toast.show();
        }
    }

    /**
     * Redraws from the shared homeStates snapshot rather than from a message. When that snapshot
     * is null it only prints a line and leaves the widgets as they were.
     */
    public void refreshUI() {
        if ( BaseActivity.homeStates == null ) {
            System.out.println("BaseActivity.homeStates is null");
            return;
        }

        // Normally uses the room selected in the activity. For thingsType "011" the hot water tab
        // ignores that choice and uses room 1 when there is more than one room, else room 0:
        // roomCnt 3 gives index 1, and roomCnt 1 gives 0.
        roomState = BaseActivity.homeStates.getRoomState(activity.roomSelectedIdx);
        if ( BaseActivity.homeStates.thingsType.equals("011") && this instanceof RemoteHotwaters) {
            int roomIdx = (BaseActivity.homeStates.roomCnt > 1) ? 1 : 0;
            roomState = BaseActivity.homeStates.getRoomState(roomIdx);
        }

        // The mode is a byte here and is widened to int in checkMode. The mode tests below use the
        // byte directly.
        byte currentMode = roomState.currentMode;
        this.checkMode = currentMode;

        tabView = activity.views.get(tabIdx);


        ImageButton imgBtnRefresh = (ImageButton) tabView.findViewById(R.id.btn_refresh);
        imgBtnRefresh.setVisibility(ImageView.GONE);


        Button btnOutSide = ((Button)tabView.findViewById(R.id.btn_heat_goOut));
        boolean isHotWater = (this instanceof RemoteHotwaters);
        if (isHotWater) { btnOutSide.setVisibility(ImageView.INVISIBLE); }
        else {
            btnOutSide.setVisibility(ImageView.VISIBLE);
            btnOutSide.setSelected(false);
            btnOutSide.setEnabled(true);
        }

        ImageView btnPower = (ImageView) tabView.findViewById(R.id.btn_heat_power);
        btnPower.setVisibility(ImageView.VISIBLE);
        btnPower.setSelected(true);

        ImageView imgLine1 = (ImageView) tabView.findViewById(R.id.title_right_line1);
        if (isHotWater) { imgLine1.setVisibility(ImageView.INVISIBLE); }
        else { imgLine1.setVisibility(ImageView.VISIBLE); }

        ImageView imgLine2 = (ImageView)tabView.findViewById(R.id.title_right_line2);
        imgLine2.setVisibility(ImageView.VISIBLE);

        blockView = tabView.findViewById(R.id.Layout_hidden_window);
        if ( blockView != null ) {
            // For thingsType "011" the overlay is made visible but fully transparent, with its
            // touch listener removed. For other types it gets the dimmed, touch-consuming baseline
            // and stays hidden until a mode shows it.
            if ( BaseActivity.homeStates.thingsType.equals("011") ) {

                blockView.setOnTouchListener(null);
                blockView.setBackgroundColor(0);
                blockView.setVisibility(View.VISIBLE);
            } else {

                blockView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                blockView.setBackgroundColor(Color.argb(150,0,0,0));
                blockView.setVisibility(View.INVISIBLE);
            }
        }


        // Except for thingsType "001", each button is enabled only when its usable flag equals 2.
        // For example, usableGoout 1 disables go-out even before the mode checks.
        if ( !BaseActivity.homeStates.thingsType.equals("001") ) {
            btnOutSide.setEnabled(BaseActivity.homeStates.usableGoout == 0x02);

            btnPower.setEnabled((BaseActivity.homeStates.usablePower == 2));
        }

        int resId = -1;
        // Same mode rules as refreshNr30dUI. Mode 1 runs after the usable flags, so it disables
        // go-out whatever usableGoout says. Modes 1 and 2 also replace the transparent "011"
        // overlay with the dimmed, touch-consuming one.
        if ( currentMode == 1 ) {
            btnPower.setSelected(false);
            btnOutSide.setEnabled(false);
            if (blockView != null ) {
                blockView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                blockView.setBackgroundColor(Color.argb(150,0,0,0));
                blockView.setVisibility(View.VISIBLE);
            }

            if ( this instanceof RemoteHeats || this instanceof RemoteReserves || isHotWater) resId = R.string.tab_toast1;
        }

        if ( currentMode == 2 ) {
            btnOutSide.setSelected(true);
            if ( this instanceof RemoteHeats || this instanceof RemoteReserves || isHotWater) {
                if ( this instanceof RemoteHeats || this instanceof RemoteReserves ) {
                    if ( blockView != null ) {
                        blockView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        blockView.setBackgroundColor(Color.argb(150,0,0,0));
                        blockView.setVisibility(View.VISIBLE);
                    }
                }
                resId = R.string.tab_toast2;
            }
        }

        if ( this instanceof RemoteReserves || isHotWater) {
            if ( currentMode == 3 ) resId = R.string.tab_toast5;
            if ( currentMode == 4 ) resId = R.string.tab_toast6;
        }

        if ( this instanceof RemoteHeats || isHotWater) {
            if ( currentMode == 5 ) resId = R.string.tab_toast3;
            if ( currentMode == 6 ) resId = R.string.tab_toast4;
        }

        if ( this instanceof RemoteHeats || this instanceof RemoteReserves ) {
            if ( currentMode == 8 ) resId = R.string.tab_toast7;
        }

        // For thingsType "011" only the heating tab may show a toast; the message chosen for any
        // other tab is dropped.
        if ( BaseActivity.homeStates.thingsType.equals("011") && !(this instanceof RemoteHeats)) {
            resId = -1;
        }

        if (!activity.isPaused && resId > -1) {
            if(_toast != null) _toast.cancel();
            _toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
            _toast.show();
        }
   }

    private void refreshNr35dUI() {

    }

    private void refreshNrm35dUI() {

    }

}
