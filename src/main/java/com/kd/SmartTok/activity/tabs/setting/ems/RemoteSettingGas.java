/*
 * Shows a home's gas meter readings as bar charts and lets the user read and set a monthly gas
 * target. onCreate builds the screen and calls requestGas, which publishes an MQTT status request.
 * OnReceived stores the reply in the shared BaseActivity.homeStates.gasMeter and copies its four
 * lists into this activity's fields. It then draws the year chart with onKind, which ends by
 * drawing the current month's daily chart through onMonth, and calls requestGasQuery to fetch the
 * saved target from a Lambda function. onSave writes a new target the same way, and btnClick turns
 * the target and the year total into a percentage.
 */
package com.kd.SmartTok.activity.tabs.setting.ems;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.Gson;
import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.helper.LambdaHelper;
import com.kd.SmartTok.aws.message.lambda.RequestGetGasTargetUsage;
import com.kd.SmartTok.aws.message.lambda.RequestSetGasTargetUsage;
import com.kd.SmartTok.aws.message.lambda.ResponseGetGasTargetUsage;
import com.kd.SmartTok.aws.message.lambda.ResponseSetGasTargetUsage;
import com.kd.SmartTok.aws.message.mqtt.GasMeter;
import com.kd.SmartTok.aws.message.mqtt.GasMeterMonth;
import com.kd.SmartTok.aws.message.mqtt.GasMeterYear;
import com.kd.SmartTok.aws.message.mqtt.Request2ndStatus;
import com.kd.SmartTok.aws.message.mqtt.Response2ndStatus;
import com.kd.SmartTok.server.contents.Gas;
import com.kd.SmartTok.utils.Logs;
import com.kd.SmartTok.utils.Utils;
import com.kd.SmartTok.widgets.AutoResizeTextView;
import com.kd.SmartTok.widgets.PinchLayoutAttacher;
import com.kd.SmartTok.widgets.SoftKeyboardDetectorView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One screen holds both charts: a year view of previous and current year by month and a daily view
 * of one month, switched with tab1 and tab2.
 */
public class RemoteSettingGas extends BaseActivity {

    /**
     * Only tested for null in OnReceived before the target query; the charts read
     * BaseActivity.homeStates.gasMeter instead.
     */
    public GasMeter gasMeter = new GasMeter();
    /**
     * The four list fields below are cleared and refilled on every OnReceived, and entry i feeds
     * chart slot i in onKind and onMonth.
     */
    public ArrayList<GasMeterMonth> gasMeterLastMonth = new ArrayList<GasMeterMonth>();
    public ArrayList<GasMeterMonth> gasMeterThisMonth = new ArrayList<GasMeterMonth>();
    public ArrayList<GasMeterYear> gasMeterLastYear = new ArrayList<GasMeterYear>();
    public ArrayList<GasMeterYear> gasMeterThisYear = new ArrayList<GasMeterYear>();

    //때일 가스사용량
    private Long[] curr_gas_day_amount, prev_gas_day_amount;
    /**
     * onKind rebuilds these two 12-slot arrays and then overwrites them in place with scaled bar
     * heights. Both stay null until onKind has run once with data.
     */
    private Long[] curr_gas_month_amount, prev_gas_month_amount;

    /**
     * Value labels for the current-year bars, one per month slot with slot 0 first. onKind
     * positions them and the year zoom listener shows or hides them.
     */
    private final int[] txtCurrResId = {
            R.id.txtCurrMonth01,
            R.id.txtCurrMonth02,
            R.id.txtCurrMonth03,
            R.id.txtCurrMonth04,
            R.id.txtCurrMonth05,
            R.id.txtCurrMonth06,
            R.id.txtCurrMonth07,
            R.id.txtCurrMonth08,
            R.id.txtCurrMonth09,
            R.id.txtCurrMonth10,
            R.id.txtCurrMonth11,
            R.id.txtCurrMonth12
    };

    /**
     * Value labels for the previous-year bars, indexed like txtCurrResId.
     */
    private final int[] txtPrevResId = {
            R.id.txtPrevMonth01,
            R.id.txtPrevMonth02,
            R.id.txtPrevMonth03,
            R.id.txtPrevMonth04,
            R.id.txtPrevMonth05,
            R.id.txtPrevMonth06,
            R.id.txtPrevMonth07,
            R.id.txtPrevMonth08,
            R.id.txtPrevMonth09,
            R.id.txtPrevMonth10,
            R.id.txtPrevMonth11,
            R.id.txtPrevMonth12
    };

    /**
     * Bar views in pairs per month: even index is the previous-year bar and odd index is the
     * current-year bar. onKind walks them in steps of 2, with month slot x = i / 2.
     */
    private final int[] arrId = {
            R.id.one_month_prev,
            R.id.one_month_curr,
            R.id.two_month_prev,
            R.id.two_month_curr,
            R.id.three_month_prev,
            R.id.three_month_curr,
            R.id.four_month_prev,
            R.id.four_month_curr,
            R.id.five_month_prev,
            R.id.five_month_curr,
            R.id.six_month_prev,
            R.id.six_month_curr,
            R.id.seven_month_prev,
            R.id.seven_month_curr,
            R.id.eight_month_prev,
            R.id.eight_month_curr,
            R.id.nine_month_prev,
            R.id.nine_month_curr,
            R.id.ten_month_prev,
            R.id.ten_month_curr,
            R.id.eleven_month_prev,
            R.id.eleven_month_curr,
            R.id.twelve_month_prev,
            R.id.twelve_month_curr
    };

    /**
     * The 31 daily value labels. The same labels serve both the current and the previous month,
     * because there is only one daily chart.
     */
    int [] txtCurrDayResId = {
            R.id.txtCurrDay01,
            R.id.txtCurrDay02,
            R.id.txtCurrDay03,
            R.id.txtCurrDay04,
            R.id.txtCurrDay05,
            R.id.txtCurrDay06,
            R.id.txtCurrDay07,
            R.id.txtCurrDay08,
            R.id.txtCurrDay09,
            R.id.txtCurrDay10,
            R.id.txtCurrDay11,
            R.id.txtCurrDay12,
            R.id.txtCurrDay13,
            R.id.txtCurrDay14,
            R.id.txtCurrDay15,
            R.id.txtCurrDay16,
            R.id.txtCurrDay17,
            R.id.txtCurrDay18,
            R.id.txtCurrDay19,
            R.id.txtCurrDay20,
            R.id.txtCurrDay21,
            R.id.txtCurrDay22,
            R.id.txtCurrDay23,
            R.id.txtCurrDay24,
            R.id.txtCurrDay25,
            R.id.txtCurrDay26,
            R.id.txtCurrDay27,
            R.id.txtCurrDay28,
            R.id.txtCurrDay29,
            R.id.txtCurrDay30,
            R.id.txtCurrDay31,
    };

    /**
     * Builds the views in a fixed order: content first, because every findViewById below depends
     * on it, then listeners and placeholder texts, and the network request last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_setting_gas);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);

        TextView t = (TextView) findViewById(R.id.txt_model_title);
        t.setText(R.string.remotesetting_ems_gas);
        Button btn = (Button) findViewById(R.id.btn_left);
        btn.setText(R.string.devicestate_btn_back);

        // Starts on the year tab, so the year layouts are visible and the daily layouts are gone.
        btnClick(findViewById(R.id.tab1)); // first selected

        // All month bars stay hidden until onKind has data and makes them visible again.
        for (int resId : arrId)
            findViewById(resId).setVisibility(View.INVISIBLE);

        ScrollView sc = (ScrollView) findViewById(R.id.scrollView1);
        // Value labels are shown only when zoomed past 2x. For example, factor 1.5 hides all 24
        // year labels and factor 2.5 shows them.
        new PinchLayoutAttacher().init(sc, (ViewGroup) findViewById(R.id.layoutYear), new PinchLayoutAttacher.OnZoomListener() {
            @Override
            public void onZoomChanged(float factor) {
                // translate label visibility
                for (int resId : txtPrevResId)
                    findViewById(resId).setVisibility(factor <= 2.0f ? View.INVISIBLE : View.VISIBLE);
                for (int resId : txtCurrResId)
                    findViewById(resId).setVisibility(factor <= 2.0f ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Same threshold for the 31 daily labels inside the daily layout.
        new PinchLayoutAttacher().init(sc, (ViewGroup) findViewById(R.id.layoutDaily), new PinchLayoutAttacher.OnZoomListener() {
            @Override
            public void onZoomChanged(float factor) {
                // translate label visibility
                for (int resId : txtCurrDayResId)
                    findViewById(resId).setVisibility(factor <= 2.0f ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // When the soft keyboard closes, focus leaves the target field and btnCheckBox01 is
        // clicked in code. This recomputes the target percentage from whatever the user typed.
        SoftKeyboardDetectorView softKeyboardDecorator = new SoftKeyboardDetectorView(this);
        softKeyboardDecorator.setAutoHideMode(false);
        softKeyboardDecorator.setMonitorOnLayout(true);
        softKeyboardDecorator.setMonitorOnSizeChanged(true);
        softKeyboardDecorator.setOnHiddenKeyboard(new SoftKeyboardDetectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard(int change) {
                EditText editText = (EditText) findViewById(R.id.gasAmount);
                editText.clearFocus();

                Button ch1 = (Button) findViewById(R.id.btnCheckBox01);
                btnClick(ch1);

                Logs.e("SoftKeyboardDetectorView", "echo keyboardHeight = " + change);
            }
        });
        // The detector is added as an extra full-window view, so its layout and size changes track
        // the window.
        addContentView(softKeyboardDecorator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        guardMultiTouch(false);

        // Placeholder titles are built from Gas dates until data arrives. onKind later overwrites
        // these same three TextViews.
        String prevYear = String.format(getString(R.string.txt_name_year_month_gas_amount), Gas.getDate(Gas.DateType.LastYear), Gas.getDate(Gas.DateType.ThisMonth));
        ((TextView) findViewById(R.id.txt_prevGasYear)).setText(prevYear);
        String currYear = String.format(getString(R.string.txt_name_year_month_gas_amount), Gas.getDate(Gas.DateType.ThisYear), Gas.getDate(Gas.DateType.ThisMonth));
        ((TextView) findViewById(R.id.txt_currGasYear)).setText(currYear);
        String goal = String.format(getString(R.string.txt_name_month_gas_amount_goal), Gas.getDate(Gas.DateType.ThisMonth));
        ((TextView) findViewById(R.id.currMonthGasGoal)).setText(goal);
        // Starts the status request. Everything that depends on data happens in OnReceived.
        requestGas();
    }

    /**
     * Queues PROCESS_START on the shared handler. The matching PROCESS_END comes only from the
     * completion of requestGasQuery or onSave.
     */
    private void requestGas() {
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
        // Subscribes to the response topic before publishing, so the subscription exists by the
        // time the reply is sent.
        AWSIoTMqttHelper.subscribe(AWSIoTMqttHelper.getInstance().createDefaultResponseTopic("res/gas-meter"));
        BaseActivity.commands2nd.activity = this;
        Request2ndStatus status = new Request2ndStatus();
        // The session ID is the client ID plus the current milliseconds, so requests sent in
        // different milliseconds carry different IDs.
        status.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
        status.clientID = AWSIoTMqttHelper.getClientId();
        status.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("status/gas-meter");
        status.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res/gas-meter");
        // The device ID must have at least 16 characters, or substring throws. The first 12 go to
        // macAddress and characters 12 to 15 go to additionalValue.
        status.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0, 12);
        status.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12, 16);

        Logs.e("payload2nd : " + status);
        // Publishes the request as JSON to the same send topic that was written into requestTopic.
        AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("status/gas-meter"), new Gson().toJson(status));
        // Schedules updateTimer to run 10 000 ms after the request.
        m_CommonHandler.postDelayed(updateTimer, 10000);
    }

    /**
     * Runs for every received message. The lists are refilled from the shared gas state even when
     * the message was not a gas-meter reply.
     */
    @Override
    public void OnReceived(String data, String topic) {
        super.OnReceived(data, topic);
        // Clearing first means the lists hold exactly one copy of the shared state's entries after
        // each call.
        gasMeterLastMonth.clear();
        gasMeterThisMonth.clear();
        gasMeterLastYear.clear();
        gasMeterThisYear.clear();

        Log.e("Gas !!data", data + ", result  :" + topic);
        // Only a non-null payload whose topic contains "gas-meter" at position 2 or later replaces
        // the shared state. A topic starting with "gas-meter" at index 0 does not count.
        if (data != null && topic.indexOf("gas-meter") > 1) {
            Response2ndStatus res = new Gson().fromJson(data, Response2ndStatus.class);
            BaseActivity.commands2nd.activity = this;
            BaseActivity.homeStates.gasMeter = res.response.gasMeter;
        }

        // Needs homeStates.gasMeter and its four lists to be non-null, because they are read even
        // when nothing new was parsed.
        for (GasMeterMonth value : BaseActivity.homeStates.gasMeter.gasMeterLastMonth)
            gasMeterLastMonth.add(value);
        for (GasMeterMonth value : BaseActivity.homeStates.gasMeter.gasMeterThisMonth)
            gasMeterThisMonth.add(value);
        for (GasMeterYear value : BaseActivity.homeStates.gasMeter.gasMeterLastYear)
            gasMeterLastYear.add(value);
        for (GasMeterYear value : BaseActivity.homeStates.gasMeter.gasMeterThisYear)
            gasMeterThisYear.add(value);

        // Draws the year chart. onKind also redraws the current month's daily chart at its end.
        onKind(null);

        // Each received message also triggers a fresh target query.
        if (gasMeter != null)
            requestGasQuery();
    }


    //서버에서 가스값을 가져오기
    public void requestGasQuery() {
        // The map only carries deviceID into the request object.
        HashMap<String, String> params = new HashMap<String, String>();
        Log.e("deviceID  : ", BaseActivity.homeStates.deviceID);
        params.put("deviceID", BaseActivity.homeStates.deviceID);
        RequestGetGasTargetUsage request = new RequestGetGasTargetUsage();
        request.deviceID = params.get("deviceID");

        // The Lambda call runs on a background thread. A LambdaFunctionException is dropped
        // silently and other exceptions are logged, and both yield null. onPostExecute then runs
        // on the UI thread.
        new AsyncTask<RequestGetGasTargetUsage, Void, ResponseGetGasTargetUsage>() {
            @Override
            protected ResponseGetGasTargetUsage doInBackground(RequestGetGasTargetUsage... request) {
                try {
                    return LambdaHelper.getInterface().GetGasTargetUsage(request[0]);
                } catch (LambdaFunctionException lfe) {
                } catch (Exception ex) {
                    Logs.e("Exception" + ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResponseGetGasTargetUsage result) {

                // PROCESS_END is queued for every outcome, before the null and status checks.
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                if (result == null) {
                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                    return;
                }
                Log.e("가스사용량", "result :" + result.successCode + "," + result.response);
                // On status 200 the stored target fills the input field. The checkbox click then
                // recomputes the percentage from it. Any other status is only logged.
                if (result.successCode == 200) {
                    Log.e("가스사용량", "정상 :" + result.response.gasTargetUsage);
                    Log.e("가스사용량 !!", Integer.toString(result.response.gasTargetUsage));
                    EditText editText = (EditText) findViewById(R.id.gasAmount);
                    editText.setText(Integer.toString(result.response.gasTargetUsage));
                    editText.setVisibility(View.VISIBLE);

                    Button ch1 = (Button) findViewById(R.id.btnCheckBox01);
                    btnClick(ch1);
                } else {
                    Log.e("가스사용량", "조회실패");
                }
            }
        }.execute(request);
        // PROCESS_START is queued after the task has been started. The task's own onPostExecute
        // queues the matching PROCESS_END.
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
    }


    /**
     * 연별 가스 수신시
     */
    public void onKind(View v) {

        // Marks the year tab and the current-month tab as selected. The btnClick at the end draws
        // the daily chart to match.
        Button yearTab = (Button) findViewById(R.id.tab1);
        yearTab.setSelected(true);
        Button monsel = (Button) findViewById(R.id.tab_daily_curr);
        monsel.setSelected(true);

        // Needs at least one entry in each year list, or get(0) throws. The year number is
        // followed by the localized year suffix.
        String prevYear = String.format("%d%s", gasMeterLastYear.get(0).year, getString(R.string.year));
        String currYear = String.format("%d%s", gasMeterThisYear.get(0).year, getString(R.string.year));

        // Drops the first two characters. For example, 2023 followed by the suffix becomes 23
        // followed by the suffix.
        prevYear = prevYear.substring(2);
        currYear = currYear.substring(2);

        TextView prevYearText = (TextView) findViewById(R.id.prevYear);
        TextView currYearText = (TextView) findViewById(R.id.currYear);

        prevYearText.setText(prevYear);
        currYearText.setText(currYear);

        // Makes the bars visible that onCreate hid.
        for (int resId : arrId)
            findViewById(resId).setVisibility(View.VISIBLE);


        // Arrays are rebuilt when some year list has an entry; otherwise the arrays from the
        // previous call are drawn again. Entry i fills month slot i, so each list must hold at
        // most 12 entries, and missing months stay 0.
        if (gasMeterLastYear.size() > 0 || gasMeterThisYear.size() > 0) {

            curr_gas_month_amount = new Long[]{new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0)};

            for (int i = 0; i < gasMeterThisYear.size(); i++) {
                long month = gasMeterThisYear.get(i).gasMeter;
                curr_gas_month_amount[i] = month;
            }

            prev_gas_month_amount = new Long[]{new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0)};

            for (int i = 0; i < gasMeterLastYear.size(); i++) {
                long month = gasMeterLastYear.get(i).gasMeter;
                prev_gas_month_amount[i] = month;
            }
        }

        // Takes the maximum over both years' raw values, so both years share one axis.
        float max = 0;

        for (Long value : curr_gas_month_amount)
            max = Math.max(max, value);
        for (Long value : prev_gas_month_amount)
            max = Math.max(max, value);

        // Picks one of three scales from the raw maximum. Below 10, only Format1 is set. From 10
        // up to 49, both flags are set. At 50 or more, neither is set and values are divided by 10
        // and rounded.
        boolean gasValueFormat1 = false;
        boolean gasValueFormat2 = false;
        if (max < 50) {
            if (max >= 10)
                gasValueFormat1 = gasValueFormat2 = true;
            else
                gasValueFormat1 = true;
        }
        // Type 0 writes the month axis labels and returns the axis top used below.
        float maxValue = getMaxValue((long) max, 0);

        // Holds the value shown on each label, taken after rounding and before scaling to bar
        // height.
        Long[] datesGasMount = new Long[curr_gas_month_amount.length];

        // Scaling traces. For a raw max of 1234, maxValue is 500; a raw value of 1234 rounds to
        // 123, so the label reads 123 and the stored height is 123*100/500 = 24. For a raw max
        // below 10, a value of 7 stays 7 and maxValue is 10.
        for (int i = 0; i < curr_gas_month_amount.length; i++) {
            if (gasValueFormat1)
                curr_gas_month_amount[i] = Math.max(0, curr_gas_month_amount[i] / 1);
            else
                curr_gas_month_amount[i] = Math.max(0, (long) ((curr_gas_month_amount[i] / 10.0f) + 0.5f));
            datesGasMount[i] = curr_gas_month_amount[i];
            if (gasValueFormat1) {
                if (gasValueFormat2)
                    curr_gas_month_amount[i] = (long) (curr_gas_month_amount[i] * 1 / maxValue);
                else
                    curr_gas_month_amount[i] = (long) (curr_gas_month_amount[i] * 10 / maxValue);
            } else {
                curr_gas_month_amount[i] = (long) (curr_gas_month_amount[i] * 100 / maxValue);
            }
        }

        // x is the month slot and i + 1 is its current-year bar. scaleY is the bar's share of the
        // axis top.
        for (int i = 0, x = 0; i < arrId.length; i += 2, ++x) {
            ImageView bar = (ImageView) findViewById(arrId[i + 1]);

            if (gasValueFormat1) {
                if (gasValueFormat2) {
                    // In the 10 to 49 range the axis top is always 5 (range / 10 is 1 to 4, which
                    // getMaxValue rounds up to 5). So a raw 35 becomes 35 / 10 / 5 = 0.7 of full
                    // height.
                    float f = datesGasMount[x] / 10.0f / 5.0f;
                    if (f == 0 && curr_gas_month_amount[x] > 0)
                        bar.setScaleY(0.001f);
                    else
                        bar.setScaleY(f);
                } else {
                    float f = curr_gas_month_amount[x] / 10.0f;
                    if (f == 0 && curr_gas_month_amount[x] > 0)
                        bar.setScaleY(0.001f);
                    else
                        bar.setScaleY(f);
                }
            } else {
                // For the 1234 example, a stored height of 24 gives a scaleY of 0.24.
                float f = curr_gas_month_amount[x] / 100.0f;
                if (f == 0 && f > 0)
                    bar.setScaleY(0.001f);
                else
                    bar.setScaleY(f);
            }

            // Puts the label's top at the bar's top edge. getHeight is 0 before the bar has been
            // laid out, so the label then starts at 0.
            final AutoResizeTextView textView = (AutoResizeTextView) findViewById(txtCurrResId[x]);
            if (gasValueFormat1) {
                if (gasValueFormat2)
                    textView.setY(bar.getHeight() * (1.0f - (datesGasMount[x] / 10.0f / 5.0f)));
                else
                    textView.setY(bar.getHeight() * (1.0f - (curr_gas_month_amount[x] / 10.0f)));
            } else {
                textView.setY(bar.getHeight() * (1.0f - (curr_gas_month_amount[x] / 100.0f)));
            }
            textView.setAutoResizeText("");
            if (datesGasMount[x] > 0) {
                if (gasValueFormat1)
                    textView.setAutoResizeText(Float.toString(datesGasMount[x] / 10.0f));
                else
                    textView.setAutoResizeText(Long.toString(datesGasMount[x]));
            }
            // Posted so the lift of 1.5 text heights runs after the current message. The lift
            // moves the label above the bar top set just before.
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setY(textView.getY() - textView.getTextSize() * 1.5f);
                }
            }, 0);
        }


        // The previous-year pass repeats the same steps with the same maxValue, so both bars of a
        // month compare on one axis.
        datesGasMount = new Long[prev_gas_month_amount.length];

        for (int i = 0; i < prev_gas_month_amount.length; i++) {
            if (gasValueFormat1)
                prev_gas_month_amount[i] = Math.max(0, prev_gas_month_amount[i] / 1);
            else
                prev_gas_month_amount[i] = Math.max(0, (long) ((prev_gas_month_amount[i] / 10.0f) + 0.5f));

            datesGasMount[i] = prev_gas_month_amount[i];
            if (gasValueFormat1) {
                if (gasValueFormat2)
                    prev_gas_month_amount[i] = (long) (prev_gas_month_amount[i] * 1 / maxValue);
                else
                    prev_gas_month_amount[i] = (long) (prev_gas_month_amount[i] * 10 / maxValue);
            } else {
                prev_gas_month_amount[i] = (long) (prev_gas_month_amount[i] * 100 / maxValue);
            }
        }

        // Even indices of arrId are the previous-year bars.
        for (int i = 0, x = 0; i < arrId.length; i += 2, ++x) {
            ImageView bar = (ImageView) findViewById(arrId[i]);

            if (gasValueFormat1) {
                if (gasValueFormat2) {
                    float f = datesGasMount[x] / 10.0f / 5.0f;
                    if (f == 0 && prev_gas_month_amount[x] > 0)
                        bar.setScaleY(0.001f);
                    else
                        bar.setScaleY(f);
                } else {
                    float f = prev_gas_month_amount[x] / 10.0f;
                    if (f == 0 && prev_gas_month_amount[x] > 0)
                        bar.setScaleY(0.001f);
                    else
                        bar.setScaleY(f);
                }
            } else {
                float f = prev_gas_month_amount[x] / 100.0f;
                if (f == 0 && prev_gas_month_amount[x] > 0)
                    bar.setScaleY(0.001f);
                else
                    bar.setScaleY(f);
            }

            final AutoResizeTextView textView = (AutoResizeTextView) findViewById(txtPrevResId[x]);
            if (gasValueFormat1) {
                if (gasValueFormat2)
                    textView.setY(bar.getHeight() * (1.0f - (datesGasMount[x] / 10.0f / 5.0f)));
                else
                    textView.setY(bar.getHeight() * (1.0f - (prev_gas_month_amount[x] / 10.0f)));
            } else {
                textView.setY(bar.getHeight() * (1.0f - (prev_gas_month_amount[x] / 100.0f)));
            }
            textView.setAutoResizeText("");
            if (datesGasMount[x] > 0) {
                if (gasValueFormat1)
                    textView.setAutoResizeText(Float.toString(datesGasMount[x] / 10.0f));
                else
                    textView.setAutoResizeText(Long.toString(datesGasMount[x]));
            }
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setY(textView.getY() - textView.getTextSize() * 1.5f);
                }
            }, 0);
        }

        // The totals come from the shared state divided by 10 and truncated. For example, 1234
        // shows as 123㎥.
        TextView prevTotal = (TextView) findViewById(R.id.prevYearMonthGas);
        TextView currTotal = (TextView) findViewById(R.id.currYearMonthGas);

        // The real totals are shown only when a year list has more than one entry; otherwise both
        // totals read 0㎥.
        if (gasMeterLastYear.size() > 1 || gasMeterThisYear.size() > 1) {
            prevTotal.setText(Integer.toString((int) (BaseActivity.homeStates.gasMeter.lastYearMonthTotalGasUsage / 10.0f)) + "㎥");
            currTotal.setText(Integer.toString((int) (BaseActivity.homeStates.gasMeter.thisYearMonthTotalGasUsage / 10.0f)) + "㎥");
        } else {
            prevTotal.setText("0㎥");
            currTotal.setText("0㎥");
        }

        // The number of this-year entries fills the slot that onCreate filled with the current
        // month. For example, 5 entries read as month 5.
        String prevGas = String.format(getString(R.string.txt_name_year_month_gas_amount), gasMeterLastYear.get(0).year, gasMeterThisYear.size());
        ((TextView) findViewById(R.id.txt_prevGasYear)).setText(prevGas);
        String currGas = String.format(getString(R.string.txt_name_year_month_gas_amount), gasMeterThisYear.get(0).year, gasMeterThisYear.size());
        ((TextView) findViewById(R.id.txt_currGasYear)).setText(currGas);
        String goalGas = String.format(getString(R.string.txt_name_month_gas_amount_goal), gasMeterThisYear.size());
        ((TextView) findViewById(R.id.currMonthGasGoal)).setText(goalGas);

        // Redraws the daily chart for the current month and selects its tab.
        btnClick(findViewById(R.id.tab_daily_curr));
    }

    /**
     * An index of 0 draws the current month; any other value draws the previous month. Each call
     * gives the chosen month its own axis.
     */
    public void onMonth(final int index) {

        // Bar views for days 1 to 31, indexed like txtCurrDayResId.
        final int refIds[] = {
                R.id.one_day,
                R.id.two_day,
                R.id.three_day,
                R.id.four_day,
                R.id.five_day,
                R.id.six_day,
                R.id.seven_day,
                R.id.eight_day,
                R.id.nine_day,
                R.id.ten_day,
                R.id.eleven_day,
                R.id.twelve_day,
                R.id.thirteen_day,
                R.id.fourteen_day,
                R.id.fifteen_day,
                R.id.sixteen_day,
                R.id.seventeen_day,
                R.id.eighteen_day,
                R.id.nineteen_day,
                R.id.twenty_day,
                R.id.twenty_one_day,
                R.id.twenty_two_day,
                R.id.twenty_three_day,
                R.id.twenty_four_day,
                R.id.twenty_five_day,
                R.id.twenty_six_day,
                R.id.twenty_seven_day,
                R.id.twenty_eight_day,
                R.id.twenty_nine_day,
                R.id.thirty_day,
                R.id.thirty_one_day
        };

        // Rebuilt only when a month list has entries, with at most 31 entries each. Days without
        // an entry stay 0. On later calls with empty lists, the arrays from the last rebuild are
        // reused.
        if (gasMeterThisMonth.size() > 0 || gasMeterLastMonth.size() > 0) {

            curr_gas_day_amount = new Long[]{new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0)};

            for (int i = 0; i < gasMeterThisMonth.size(); i++) {

                long day = gasMeterThisMonth.get(i).gasMeter;
                curr_gas_day_amount[i] = day;
            }

            prev_gas_day_amount = new Long[]{new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0), new Long(0),
                    new Long(0), new Long(0), new Long(0), new Long(0)};

            for (int i = 0; i < gasMeterLastMonth.size(); i++) {
                long day = gasMeterLastMonth.get(i).gasMeter;
                prev_gas_day_amount[i] = day;
            }
        }

        // The chosen array must have been built by an earlier call with data. It is copied before
        // scaling, so repeated tab switches always start from the stored raw values.
        final Long[] temp = (index == 0) ? curr_gas_day_amount : prev_gas_day_amount;
        final Long[] datesGasMount = new Long[temp.length];

        for (int i = 0; i < datesGasMount.length; i++) {
            datesGasMount[i] = temp[i];
        }

        //calc
        float max = 0;

        // The maximum covers only the chosen month, so the two months can have different axis
        // tops.
        for (int i = 0; i < datesGasMount.length; i++)
            max = Math.max(max, datesGasMount[i]);

        // Same three scales as onKind: below 10, from 10 to 49, and 50 or more.
        boolean gasValueFormat1 = false;
        boolean gasValueFormat2 = false;
        if (max < 50) {
            if (max >= 10) {
                gasValueFormat1 = gasValueFormat2 = true;
            } else {
                gasValueFormat1 = true;
            }
        }
        // Type 1 writes the daily axis labels instead of the month ones.
        float maxValue = getMaxValue((long) max, 1);

        Long[] datesGasMount2 = new Long[datesGasMount.length];


        // datesGasMount2 keeps the label values and datesGasMount becomes the bar heights, using
        // the same traces as the year chart.
        for (int i = 0; i < datesGasMount.length; i++) {
            if (gasValueFormat1) {
                datesGasMount[i] = Math.max(0, datesGasMount[i] / 1);
            } else {
                datesGasMount[i] = Math.max(0, (long) ((datesGasMount[i] / 10.0f) + 0.5f));
            }
            datesGasMount2[i] = datesGasMount[i];
            if (gasValueFormat1) {
                if (gasValueFormat2) {
                    datesGasMount[i] = (long) (datesGasMount[i] * 1 / maxValue);
                } else {
                    datesGasMount[i] = (long) (datesGasMount[i] * 10 / maxValue);
                }
            } else {
                datesGasMount[i] = (long) (datesGasMount[i] * 100 / maxValue);
            }
        }

        // All 31 bars are drawn even for shorter months. Days past the last entry are 0.
        for (int i = 0; i < 31; ++i) {
            ImageView bar = (ImageView) findViewById(refIds[i]);

            // If the month has any entries, a zero day still gets a 0.001 sliver. For example, day
            // 20 in a month with 15 entries shows a sliver, while an empty month shows no bars.
            int entryCount = (index == 0) ? gasMeterThisMonth.size() : gasMeterLastMonth.size();

            if (gasValueFormat1) {
                if (gasValueFormat2) {
                    float f = datesGasMount2[i] / 10.0f / 5.0f;
                    if (f == 0 && entryCount > 0) {
                        bar.setScaleY(0.001f);
                    } else
                        bar.setScaleY(f);
                } else {
                    float f = datesGasMount[i] / 10.0f;
                    if (f == 0 && entryCount > 0) {
                        bar.setScaleY(0.001f);
                    } else
                        bar.setScaleY(f);

                    Log.e("TAG", "Graph Height point(true) decimal(false) gasValue [" + (datesGasMount2[i]) + "] datesGasMount[" + datesGasMount[i] + "] calculate[" + (datesGasMount[i] / 10.0f) + "]" + i);
                }
            } else {
                float f = datesGasMount[i] / 100.0f;
                if (f == 0 && entryCount > 0) {
                    bar.setScaleY(0.001f);
                } else {
                    bar.setScaleY(f);
                }
            }

            // Labels are placed the same way as in the year chart. A label stays blank when its
            // value is 0.
            final AutoResizeTextView textView = (AutoResizeTextView) findViewById(txtCurrDayResId[i]);
            if (gasValueFormat1) {
                if (gasValueFormat2) {
                    textView.setY(bar.getHeight() * (1.0f - (datesGasMount2[i] / 10.0f / 5.0f)));
                } else {
                    textView.setY(bar.getHeight() * (1.0f - (datesGasMount[i] / 10.0f)));
                }
            } else {
                textView.setY(bar.getHeight() * (1.0f - (datesGasMount[i] / 100.0f)));
            }
            textView.setAutoResizeText("");
            // The first two scales show tenths: a raw 7 reads 0.7. The largest scale shows whole
            // rounded units.
            if (datesGasMount2[i] > 0) {
                if (gasValueFormat1)
                    textView.setAutoResizeText(Float.toString(datesGasMount2[i] / 10.0f));
                else
                    textView.setAutoResizeText(Long.toString(datesGasMount2[i]));
            }
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setY(textView.getY() - textView.getTextSize() * 1.5f);
                }
            }, 0);
        }

        // The title takes the year and month from the first entry of the chosen list, which must
        // not be empty.
        TextView monTitle = (TextView) findViewById(R.id.currYearMonth);
        monTitle.setText((index == 0) ?
                String.format("%d%s %d%s", gasMeterThisMonth.get(0).year, getString(R.string.year), gasMeterThisMonth.get(0).month, getString(R.string.month)) :
                String.format("%d%s %d%s", gasMeterLastMonth.get(0).year, getString(R.string.year), gasMeterLastMonth.get(0).month, getString(R.string.month)));

        // Jumps back to the top after every redraw.
        ScrollView sc = (ScrollView) findViewById(R.id.scrollView1);
        sc.scrollTo(0, 0);
    }

    /**
     * Works out the axis top for a maximum and writes the five axis labels for type 0 (month) or
     * type 1 (daily). Any other type only returns the value.
     */
    public float getMaxValue(Long range, int type) {

        // digit decides the label format. Above 2 digits the labels are whole numbers; otherwise
        // they have one decimal.
        int digit = String.format("%d", range).length();
        double maxValue = 10;
        // axis labels for values below 10 use a top of 1.0
        double unitMax = 1;

        // The range is divided by 10, then rounded up to 0.5 or 1 times the next power of ten. For
        // example, 250 gives 25, and 25 / 100 = 0.25, so the top is 50. 60 gives 6, and 6 / 10 =
        // 0.6, so the top is 10. 1234 gives 123, so the top is 500.
        if (range >= 10) {
            range = (long) (range / 10.0f);
            digit = String.format("%d", range).length();
            if ((range / Math.pow(10, digit)) >= 0.5) {
                maxValue = 1 * Math.pow(10, digit);
            } else
                maxValue = 0.5 * Math.pow(10, digit);

            if (range <= 0 || maxValue <= 0)
                maxValue = 1;
            unitMax = maxValue;
        }

        // The arrays list Unit05 first, so Unit05 gets the lowest label and Unit01 the top.
        int[] unit = new int[0];

        if (type == 0)
            unit = new int[]{
                    R.id.MonthUnit05,
                    R.id.MonthUnit04,
                    R.id.MonthUnit03,
                    R.id.MonthUnit02,
                    R.id.MonthUnit01
            };
        if (type == 1)
            unit = new int[]{
                    R.id.DateUnit05,
                    R.id.DateUnit04,
                    R.id.DateUnit03,
                    R.id.DateUnit02,
                    R.id.DateUnit01
            };


        // Labels are even fifths of unitMax. A top of 50 writes 10.0 to 50.0, a top of 500 writes
        // 100 to 500, and a range below 10 writes 0.2 to 1.0.
        for (int i = 0; i < unit.length; i++) {
            TextView t = (TextView) findViewById(unit[i]);
            float value = (float) ((i + 1) * unitMax / unit.length);
            if (digit > 2) {
                t.setText(String.format("%d", (int) value));
            } else {
                t.setText(String.format("%.1f", value));
            }
        }

        // For a range below 10, 10 is returned while the labels top out at 1.0. This matches
        // values shown in tenths.
        return (float) maxValue;
    }

    /**
     * Accepts any float the field parses. An empty field or one that cannot be parsed counts as 0.
     */
    public void onSave(View view) {
        float targetUsage;
        try {
            targetUsage = Float.parseFloat(((EditText) findViewById(R.id.gasAmount)).getText().toString());
        } catch (NumberFormatException ex) {
            targetUsage = 0;
        }

        // Zero is rejected with a toast and nothing is sent.
        if (targetUsage == 0) {
            Toast.makeText(getApplicationContext(), R.string.txt_gas_mount1, Toast.LENGTH_SHORT).show();
            return;
        }

        // The target is sent as typed. The reply's integer target replaces the field text on
        // success.
        RequestSetGasTargetUsage request = new RequestSetGasTargetUsage();

        request.deviceID = BaseActivity.homeStates.deviceID;
        request.gasTargetUsage = targetUsage;

        // Same background-call pattern as requestGasQuery: Lambda failures become null, which
        // shows the no-server toast.
        new AsyncTask<RequestSetGasTargetUsage, Void, ResponseSetGasTargetUsage>() {
            @Override
            protected ResponseSetGasTargetUsage doInBackground(RequestSetGasTargetUsage... request) {
                try {
                    return LambdaHelper.getInterface().SetGasTargetUsage(request[0]);
                } catch (LambdaFunctionException lfe) {
                } catch (Exception ex) {
                    Logs.e("Exception" + ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResponseSetGasTargetUsage result) {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
                if (result == null) {
                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                    return;
                }
                // On 200 a success toast shows and the percentage is recomputed from the returned
                // target.
                if (result.successCode == 200) {
                    MainApp.showToastShort(getString(R.string.toast_msg_service_result_3_1));
                    Log.e("가스사용량", "정상 :" + result.response.gasTargetUsage);
                    EditText editText = (EditText) findViewById(R.id.gasAmount);
                    editText.setText(Integer.toString(result.response.gasTargetUsage));
                    editText.setVisibility(View.VISIBLE);
                    Button ch1 = (Button) findViewById(R.id.btnCheckBox01);
                    btnClick(ch1);

                } else {
                    // Any other status shows the same toast as an unreachable server.
                    Log.e("가스사용량", "설정실패");
                    MainApp.showToastShort(getString(R.string.register_check_no_server));
                }
            }
        }.execute(request);

        // Queues PROCESS_START after starting the save. onPostExecute queues its PROCESS_END.
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
    }

    /**
     * Dispatches by view ID for both user clicks and calls from this class's code. IDs that match
     * no branch do nothing.
     */
    public void btnClick(View view) {
        if (view.getId() == R.id.btn_left) {
            finish();
        } else if (view.getId() == R.id.tab1 || view.getId() == R.id.tab2) {
            LinearLayout year = (LinearLayout) findViewById(R.id.year);
            LinearLayout lly_year = (LinearLayout) findViewById(R.id.lly_year);
            FrameLayout lly_year_text = (FrameLayout) findViewById(R.id.lly_year_text);
            LinearLayout daily = (LinearLayout) findViewById(R.id.lly_daily);
            LinearLayout daily_year_month = (LinearLayout) findViewById(R.id.daily_year_month);
            if (view.getId() == R.id.tab1) {
                year.setVisibility(View.VISIBLE);
                lly_year.setVisibility(View.VISIBLE);
                lly_year_text.setVisibility(View.VISIBLE);
                daily.setVisibility(View.GONE);
                daily_year_month.setVisibility(View.GONE);
            } else {
                year.setVisibility(View.GONE);
                lly_year.setVisibility(View.GONE);
                lly_year_text.setVisibility(View.GONE);
                daily.setVisibility(View.VISIBLE);
                daily_year_month.setVisibility(View.VISIBLE);
            }

            Button tab1 = (Button) findViewById(R.id.tab1);
            tab1.setSelected(false);
            Button tab2 = (Button) findViewById(R.id.tab2);
            tab2.setSelected(false);

            view.setSelected(true);

            // For tab2 the drawing is posted, so the daily layout that was just made visible is
            // laid out before onMonth reads the bar heights.
            if (view.getId() == R.id.tab2) {
                daily_year_month.post(new Runnable() {
                    @Override
                    public void run() {
                        btnClick(findViewById(R.id.tab_daily_curr));
                    }
                });
            }
        } else if (view.getId() == R.id.btnCheckBox01) {
            // Each call flips the selected state, including the calls made in code by the keyboard
            // listener and the two Lambda callbacks.
            Button ch1 = (Button) findViewById(R.id.btnCheckBox01);
            ch1.setSelected(!ch1.isSelected());
            // Needs at least one this-year entry; otherwise the percentage is left as is.
            if (gasMeterThisYear.size() > 0) {
                if (gasMeterThisYear.size() > 0 || gasMeterLastYear.size() > 0) {

                    float thisYearMonthTotalGasUsage = BaseActivity.homeStates.gasMeter.thisYearMonthTotalGasUsage;

                    EditText editText = (EditText) findViewById(R.id.gasAmount);
                    String gasMount = editText.getText().toString().trim();
                    // Text that is not an integer clears the field and leaves the percentage
                    // unchanged.
                    int setGas = 0;
                    try {
                        setGas = Integer.parseInt(gasMount);
                    } catch (Exception ex) {
                        editText.setText("");
                        return;
                    }
                    // A target of 0 is treated as 1 to avoid dividing by zero.
                    float setGasF = setGas;
                    if (setGasF == 0)
                        setGasF = 1;

                    TextView t = (TextView) findViewById(R.id.gasTarget);
                    // The percentage is the total in tenths over the target, truncated. For
                    // example, a total of 1234 and a target of 200 give 123.4 * 100 / 200 = 61.7,
                    // shown as 61%.
                    if (thisYearMonthTotalGasUsage > 0) {
                        t.setText((int) (thisYearMonthTotalGasUsage / 10.0 * 100.0 / setGasF) + "%");
                    } else
                        t.setText("--%");
                }
            }
        } else if ((view.getId() == R.id.tab_daily_curr || view.getId() == R.id.tab_daily_prev)) {

            // Draws the chosen month first, then moves the selection to the button that was
            // clicked.
            if (view.getId() == R.id.tab_daily_curr)
                onMonth(0);
            else
                onMonth(1);

            Button currMonBtn = (Button) findViewById(R.id.tab_daily_curr);
            currMonBtn.setSelected(false);
            Button prevMonBtn = (Button) findViewById(R.id.tab_daily_prev);
            prevMonBtn.setSelected(false);

            view.setSelected(true);

        }
    }

    /**
     * Feeds every touch to the gesture detector but still returns the normal dispatch result, so
     * taps are never swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A single tap anywhere hides the soft keyboard when some view has focus. Any focused view
     * works, not only the target field.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            if (RemoteSettingGas.this.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) RemoteSettingGas.this.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(RemoteSettingGas.this.getCurrentFocus().getWindowToken(), 0);
            }

            return true;
        }
    });

    /**
     * Reports the hardware keyboard state with a toast. Other values of hardKeyboardHidden show
     * nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }
}
