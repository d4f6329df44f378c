/*
 * Runs a device alarm-registration exchange behind a modal wait dialog that cannot be cancelled.
 * sync() or start() rebuilds the dialog. Once the dialog is visible, a new thread sends a command
 * through the shared BaseActivity.commands2nd and arms a 10-second timeout on the main looper.
 * Every step method first checks waitDialog, so after finish() clears it no further command or
 * timeout follows. The static alarmRegister holds the running instance until finish(), while
 * lastAlarmRegister keeps the latest one so showLastLog can display its step log.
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
import com.kd.SmartTok.aws.message.mqtt.Safe;
import com.kd.SmartTok.server.Commands2nd;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class SafeAlarmRegister {
	private static final boolean showLog = false;
	/**
	 * TIME_OUT leads to a server disconnect. FAIL_ALARM_REGIST shows a failure dialog whose OK
	 * button calls onFinish(null).
	 */
	public enum ERROR {
		TIME_OUT,
		FAIL_ALARM_REGIST,
	}
	
	/**
	 * Set by the constructor and cleared in finish(), so getInstance() returns null once a run has
	 * ended or timed out.
	 */
	private static SafeAlarmRegister alarmRegister;
	/**
	 * Never cleared here, so showLastLog can still show the log of a run that has already
	 * finished.
	 */
	private static SafeAlarmRegister lastAlarmRegister;
	
	private BaseActivity activity;
	private	OnFinishListener onFinishListener;
	private	OnReceivedDataListener onReceivedDataListener;
	
	/**
	 * Reset to false each time a command is sent.
	 */
	public	boolean			standBy = false;
	/**
	 * Gains one label line per step sent, such as "sync01\n" or "step01\n", and is never trimmed
	 * while this instance lives.
	 */
	public StringBuffer logBuffer = new StringBuffer();
	
	private	Handler			handlerTimeout;
	private	Dialog			waitDialog;
	/**
	 * 1000 * 10 ms, which is 10 seconds.
	 */
	private static final long TIMEOUT = 1000 * 10;
	/**
	 * Fires on the main looper when no step re-arms it within TIMEOUT. finish() runs first,
	 * closing the dialog and clearing the instance, and then the timeout is handled as a
	 * disconnect.
	 */
	private Runnable runnableTimeout = new Runnable(){
		public void run()
		{
			finish();
			error(ERROR.TIME_OUT);
		}
	};
	
	private String gcmToken;
	private String phoneNumber;
	private byte enable;
	private byte tempMin;
	private byte tempMax;
	private byte enablePushMin;
	private byte enablePushMax;

	/**
	 * Registers this as both the current and the last instance, so getInstance() returns it as
	 * soon as it is built, before sync() or start() runs. The byte arguments are only stored.
	 */
	public SafeAlarmRegister(BaseActivity activity, String gcmToken, String phoneNumber, byte enable, byte tempMin, byte tempMax, byte enablePushMin, byte enablePushMax, OnFinishListener onFinishListener)
	{
		this.activity = activity;  
		this.onFinishListener = onFinishListener;
		
		this.gcmToken = gcmToken;
		this.phoneNumber = phoneNumber;
		this.enable = enable;
		this.tempMin = tempMin;
		this.tempMax = tempMax;
		this.enablePushMin = enablePushMin;
		this.enablePushMax = enablePushMax;
				
		alarmRegister = this;
		lastAlarmRegister = this;
	}
	
	public void sync()
	{
		// sync01 posts its timeout through handlerTimeout, so the handler must exist before the
		// dialog shows and triggers that step.
		handlerTimeout = new Handler(Looper.getMainLooper());
		
		// Closes any dialog left by an earlier call. Exceptions from dismiss are ignored so the
		// new dialog is still built.
		if(waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (Exception e) {
			}
			waitDialog = null;
		}
		
		waitDialog = new Dialog(activity);
		waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		waitDialog.setContentView(R.layout.progressing);
		waitDialog.setTitle(R.string.popup_msg_processing);
		// Not cancelable, so the wait ends only when code dismisses the dialog, as finish() or a
		// new sync()/start() does.
		waitDialog.setCancelable(false); 
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The command goes out on a new worker thread after the dialog is visible. The
				// timeout still fires on the main thread because handlerTimeout is bound to the
				// main looper.
				new Thread(new Runnable() { 
					@Override
					public void run() {
						sync01();
					}
				}).start();
			}
		});
		waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		waitDialog.show();
	}
	
	private void sync01()
	{
		// A null waitDialog means finish() has already run, so nothing is sent.
		if(waitDialog == null) return;
		
		logBuffer.append("sync01\n");
		
		standBy = false;
		// commands2nd is static and shared; its activity and cmd are set just before the command
		// is sent.
		BaseActivity.commands2nd.activity = activity; 
		BaseActivity.commands2nd.cmd = -49; 
		BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_SAFE);
		// Removing before posting leaves a single pending timeout and restarts the 10-second
		// window from this send.
		handlerTimeout.removeCallbacks(runnableTimeout);
		handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
	}

	/**
	 * Same setup as sync(), but the worker thread runs step01, which sends the same command with
	 * the same cmd value.
	 */
	public void start()
	{
		handlerTimeout = new Handler(Looper.getMainLooper());
		
		if(waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (Exception e) {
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
				new Thread(new Runnable() { 
					@Override
					public void run() {
						step01();
					}
				}).start();
			}
		});
		waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		waitDialog.show();
	}
	
	private void step01()
	{
		if(waitDialog == null) return;
		
		logBuffer.append("step01\n");
		
		standBy = false;
		BaseActivity.commands2nd.activity = activity; 
		BaseActivity.commands2nd.cmd = -49; 
		BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_SAFE);		
		handlerTimeout.removeCallbacks(runnableTimeout);
		handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
	}
	
	/**
	 * Sends the given Safe list through submitSafe with cmd -50, unlike the setCommand steps that
	 * use -49.
	 */
	private void step02(final ArrayList<Safe> result)
	{
		if(waitDialog == null) return;
		
		logBuffer.append("step02\n");
		
		standBy = false;
		BaseActivity.commands2nd.activity = activity; 
		BaseActivity.commands2nd.cmd = -50; 
		BaseActivity.commands2nd.submitSafe(Commands2nd.CMD_OPERATEMODE_ALARM_SAFE, result);
		handlerTimeout.removeCallbacks(runnableTimeout);
		handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
	}
	
	private void step03()
	{
		if(waitDialog == null) return;
		
		logBuffer.append("step03\n");
		
		standBy = false;
		BaseActivity.commands2nd.activity = activity; 
		BaseActivity.commands2nd.cmd = -49; 
		BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_SAFE);
		handlerTimeout.removeCallbacks(runnableTimeout);
		handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
	}
	
	/**
	 * Identical to step02 apart from the label it writes to logBuffer.
	 */
	private void step05_02(final ArrayList<Safe> result)
	{
		if(waitDialog == null) return;
		
		logBuffer.append("step05_02\n");
		 
		standBy = false;
		BaseActivity.commands2nd.activity = activity; 
		BaseActivity.commands2nd.cmd = -50; 
		BaseActivity.commands2nd.submitSafe(Commands2nd.CMD_OPERATEMODE_ALARM_SAFE, result);
		handlerTimeout.removeCallbacks(runnableTimeout);
		handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
	}
	
	private void step06()
	{
		if(waitDialog == null) return;
		
		logBuffer.append("step06\n");
		
		standBy = false;
		BaseActivity.commands2nd.activity = activity; 
		BaseActivity.commands2nd.cmd = -49; 
		BaseActivity.commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_ALARM_SAFE);
		handlerTimeout.removeCallbacks(runnableTimeout);
		handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
	}
	
	/**
	 * Reports completion with null data; it neither dismisses the dialog nor removes the timeout.
	 */
	private void success() 
	{ 
		if(onFinishListener != null) {
			onFinishListener.onFinish(null);
		}
	}
	
	private void error(ERROR error) 
	{
		if(ERROR.TIME_OUT.equals(error)) {
			// A timeout marks the session disconnected and clears isTimeout before asking the
			// activity to drop the server connection.
			BaseActivity.isDisconnect = true;
			BaseActivity.isTimeout = false;
			activity.disconnServer(false, false); 
		} else if(ERROR.FAIL_ALARM_REGIST.equals(error)) {
			// The failure dialog is built on the UI thread. The listener hears onFinish(null) only
			// after the user presses OK.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.getOSDefaultDialog(activity).setTitle(R.string.agree_alert).setMessage("알림 등록에 실패하였습니다.").setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(onFinishListener != null) {
								onFinishListener.onFinish(null);
							}
						}
					}).setCancelable(false).show();
				}
			});
		}
	}
	
	/**
	 * Requires sync() or start() to have run first, because handlerTimeout is created only there.
	 * lastAlarmRegister is left in place.
	 */
	private void finish()
	{
		handlerTimeout.removeCallbacks(runnableTimeout);
		if(waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (Exception e) {
			}
			waitDialog = null;
		}
		alarmRegister = null;
	}
 
	/**
	 * Does nothing while onReceivedDataListener is null.
	 */
	public void OnReceivedData(String method, String action) 
	{
		if(onReceivedDataListener != null) {
			onReceivedDataListener.OnReceivedData(method, action);
		}
	}
	
	public static SafeAlarmRegister getInstance()
	{
		return alarmRegister;
	}
	
	/**
	 * Posts to the main looper, so it can be called from any thread. It does nothing if no
	 * instance has ever been built.
	 */
	public static void showLastLog(final Activity activity)
	{
		if(lastAlarmRegister != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utils.getOSDefaultDialog(activity).setMessage(lastAlarmRegister.logBuffer.toString()).show();
				}
			});
		}
	}
	
	public interface OnFinishListener {
		void onFinish(Object data);
	}
	
	public interface OnReceivedDataListener {
		void OnReceivedData(String method, String action);
	}
}
