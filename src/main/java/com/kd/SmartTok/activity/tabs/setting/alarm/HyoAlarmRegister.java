/*
 * Runs an alarm-settings exchange with the server through the shared BaseActivity.commands2nd
 * object, behind a progress dialog and with a timeout. sync() and start() each replace any open
 * dialog with a non-cancelable one; its show callback starts a background thread that sends the
 * first query. The step methods send either a query (cmd -49 with setCommand) or a list submit
 * (cmd -50 with submitHyo). Each step re-arms the single timeout runnable, so only the latest
 * request is timed. If the timeout fires, finish() tears down the dialog and clears the current
 * instance, then error() marks the connection as lost and disconnects from the server.
 */
package com.kd.SmartTok.activity.tabs.setting.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.message.mqtt.Hyo;
import com.kd.SmartTok.server.Commands2nd;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class HyoAlarmRegister {
    private static final boolean showLog = false;

    /**
     * With showLog false the timeout is 10 * 1000 = 10000 ms; turning showLog on lengthens it to
     * 30000 ms.
     */
    private static final long TIMEOUT = showLog ? 30 * 1000 : 10 * 1000;

    /**
     * Reset to false just before each request is sent.
     */
    public boolean standBy = false;

    /**
     * lastAlarmRegister outlives finish(), which only nulls alarmRegister, so showLastLog can
     * still show the log after the exchange has ended.
     */
    private static HyoAlarmRegister lastAlarmRegister;
    private static HyoAlarmRegister alarmRegister;
    /**
     * Appended from the background thread and read on the main thread in showLastLog;
     * StringBuffer's synchronized methods allow that.
     */
    public  StringBuffer logBuffer = new StringBuffer();

    private String gcmToken;
    private String phoneNumber;
    private byte enable;
    private byte repeatCycle;
    private byte enablePush;

    private Dialog waitDialog;
    private Handler handlerTimeout;
    private BaseActivity activity;
    private OnFinishListener onFinishListener;
    private OnReceivedDataListener onReceivedDataListener;

    /**
     * Runs on the main looper when no request has been answered in time. finish() runs first so
     * the dialog is gone and later steps become no-ops before the disconnect starts.
     */
    private Runnable runnableTimeout = new Runnable() {
        @Override
        public void run() {
            finish();
            error(ERROR.TIME_OUT);
        }
    };

    public interface OnFinishListener {
        void onFinish(Object result);
    }

    public interface OnReceivedDataListener {
        void OnReceivedData(String cmd, String data);
    }

    /**
     * Registers this object as both the current and the last instance, replacing any earlier one.
     */
    public HyoAlarmRegister(BaseActivity activity, String gcmToken, String phoneNumber, byte enable, byte repeatCycle, byte enablePush, OnFinishListener onFinishListener) {
        this.activity = activity;
        this.onFinishListener =  onFinishListener;

        this.gcmToken = gcmToken;
        this.phoneNumber = phoneNumber;
        this.enable = enable;
        this.repeatCycle = repeatCycle;
        this.enablePush = enablePush;

        alarmRegister = this;
        lastAlarmRegister = this;
    }

    public void sync(){
        // A fresh main-looper handler, so the timeout runs on the UI thread even though requests
        // are sent from a worker thread.
        handlerTimeout = new Handler(Looper.getMainLooper());

        // Any earlier dialog is dismissed and dropped; exceptions from dismissing it are ignored.
        if(waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (Exception e){
            }

            waitDialog = null;
        }

        waitDialog = new Dialog(activity);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.setContentView(R.layout.progressing);
        waitDialog.setTitle(R.string.popup_msg_processing);
        // Not cancelable by back or outside touch, so the dialog stays up until finish() removes
        // it.
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        // The first request is sent only once the dialog is visible, and on a new thread rather
        // than the UI thread.
        waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new Thread(new Runnable() { @Override public void run() { sync01(); }}).start();
            }
        });
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });

        waitDialog.show();
    }

    /**
     * 알림서비스 설정 조회
     */
    private void sync01() {
        // If finish() has already cleared the dialog, nothing is sent and no timeout is armed.
        if(waitDialog == null) return;

        logBuffer.append("sync01" + "\n");

        standBy = false;
        // The shared commands2nd object is pointed at this activity and given the cmd value before
        // sending; it is global state, so this overwrites whatever an earlier caller set.
        BaseActivity.commands2nd.activity = activity;
        BaseActivity.commands2nd.cmd = -49;
        BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_HYO);
        // Removing before posting keeps at most one pending timeout, so each request restarts the
        // full TIMEOUT window.
        handlerTimeout.removeCallbacks(runnableTimeout);
        handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
    }

    /**
     * Same setup as sync(), but the worker thread runs step01, which sends the same query as
     * sync01.
     */
    public void start(){
        handlerTimeout = new Handler(Looper.getMainLooper());

        if(waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (Exception e){
            }
            waitDialog = null;
        }

        waitDialog = new Dialog(activity);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.setContentView(R.layout.progressing);
        waitDialog.setTitle(R.string.popup_msg_processing);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new Thread(new Runnable() { @Override public void run() { step01(); }}).start();
            }
        });
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });

        waitDialog.show();
    }

    /**
     * 알림서비스 설정 조회
     */
    private void step01() {
        if(waitDialog == null) return;

        logBuffer.append("step01" + "\n");

        standBy = false;
        BaseActivity.commands2nd.activity = activity;
        BaseActivity.commands2nd.cmd = -49;
        BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_HYO);
        handlerTimeout.removeCallbacks(runnableTimeout);
        handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
    }

    /**
     * 알림서비스 리스트 설정
     */
    private void step02( ArrayList<Hyo> alarms) {
        if(waitDialog == null) return;

        logBuffer.append("step02" + "\n");

        standBy = false;
        BaseActivity.commands2nd.activity = activity;
        BaseActivity.commands2nd.cmd = -50;
        BaseActivity.commands2nd.submitHyo(Commands2nd.CMD_OPERATEMODE_ALARM_HYO, alarms);
        handlerTimeout.removeCallbacks(runnableTimeout);
        handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
    }

    /**
     * Repeats the query with cmd -49, identical to step01 apart from its log line.
     */
    private void step03() {
        if(waitDialog == null) return;

        logBuffer.append("step03" + "\n");

        standBy = false;
        BaseActivity.commands2nd.activity = activity;
        BaseActivity.commands2nd.cmd = -49;
        BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_HYO);
        handlerTimeout.removeCallbacks(runnableTimeout);
        handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
    }

    /**
     * Same submit as step02, logged under its own name.
     */
    private void step05_02(ArrayList<Hyo> alarms) {
        if(waitDialog == null) return;

        logBuffer.append("step05_02" + "\n");

        standBy = false;
        BaseActivity.commands2nd.activity = activity;
        BaseActivity.commands2nd.cmd = -50;
        BaseActivity.commands2nd.submitHyo(Commands2nd.CMD_OPERATEMODE_ALARM_HYO, alarms);
        handlerTimeout.removeCallbacks(runnableTimeout);
        handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
    }

    /**
     * Same query as step03, logged under its own name.
     */
    private void step06() {
        if(waitDialog == null) return;

        logBuffer.append("step06" + "\n");

        standBy = false;
        BaseActivity.commands2nd.activity = activity;
        BaseActivity.commands2nd.cmd = -49;
        BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_HYO);
        handlerTimeout.removeCallbacks(runnableTimeout);
        handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
    }

    /**
     * Reports completion with a null result; it does not dismiss the dialog or cancel the timeout
     * itself.
     */
    private void success() {
        if(onFinishListener != null) {
            onFinishListener.onFinish(null);
        }
    }

    public enum ERROR {
        TIME_OUT,
        FAIL_ALARM_REGIST
    }

    /**
     * TIME_OUT flags a disconnect, clears isTimeout and asks the activity to drop the server
     * connection. FAIL_ALARM_REGIST shows a non-cancelable alert on the UI thread and reports
     * completion only after OK is tapped.
     */
    private void error(ERROR error) {
        if(ERROR.TIME_OUT.equals(error)) {
            BaseActivity.isDisconnect = true;
            BaseActivity.isTimeout    = false;
            activity.disconnServer(false, false);
        } else if(ERROR.FAIL_ALARM_REGIST == error) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utils.getOSDefaultDialog(activity)
                            .setTitle(R.string.agree_alert)
                            .setMessage("알림 등록에 실패하였습니다.")
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(onFinishListener != null) {
                                        onFinishListener.onFinish(null);
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();

                }
            });
        }
    }

    /**
     * Cancels the pending timeout, dismisses the dialog and clears the current instance; with
     * waitDialog null, any later step call returns at once.
     */
    private void finish() {
        handlerTimeout.removeCallbacks(runnableTimeout);

        if(waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (Exception e){
            }
            waitDialog = null;
        }

        alarmRegister = null;
    }

    /**
     * Forwards data only when a listener is set; otherwise it is dropped.
     */
    public void OnReceivedData(String cmd, String data) {
        if(onReceivedDataListener != null) { onReceivedDataListener.OnReceivedData(cmd, data); }
    }

    /**
     * Returns null before any instance is built and after finish().
     */
    public static HyoAlarmRegister getInstance() {
        return alarmRegister;
    }

    /**
     * Does nothing if no instance was ever built; otherwise it posts to the main looper to show
     * the last instance's step log in a dialog.
     */
    public static void showLastLog(final Activity activity) {
        if(lastAlarmRegister != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.getOSDefaultDialog(activity).setMessage(lastAlarmRegister.logBuffer.toString()).show();
                }
            });
        }
    }
}
