/*
 * Base activity that gives each screen one Handler, m_CommonHandler, and routes UI work through
 * its message codes. These cover toasts, one shared progress dialog, list refreshes, simple alert
 * dialogs, callbacks run on the handler's thread, and a press-twice-to-exit toast. SimpleDialog
 * and SimpleProgress act as message payloads: SimpleDialog posts itself when it is built, and
 * SimpleProgress posts PROCESS_START or PROCESS_END from show and hide. onCreate builds the
 * handler and then adds the activity to a static list, which exitAllActivity finishes and
 * onDestroy removes it from. onResume and a user-present receiver call empty hooks that subclasses
 * can override to react to the screen lock.
 */
package com.kd.SmartTok.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.kd.SmartTok.R;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public abstract class CommonActivity extends GuardMultiTouchActivity {

    /**
     * Values of Message.what that m_CommonHandler switches on; any value with no case is ignored.
     */
    public static final int TOAST = 1;
    public static final int PROCESS_START = 2;
    public static final int PROCESS_END = 3;
    public static final int NOTIFY_DATASET_CHANGED = 4;
    public static final int SHOW_SIMPLE_DIALOG = 5;
    public static final int ASYNC_HANDLER = 6;
    public static final int EXIT_TOAST = 7;
    public static final int EXIT_TOAST_CONFIRM = 8;
    public static final int GPS_SETTING = 9991;
    public static final int DEFAULT_POSTDELAY_INTERVAL = 300;
    /**
     * Shared by every subclass instance. addActivity keeps each activity at most once, ordered by
     * when it was last added.
     */
    private static final ArrayList<Activity> activityList = new ArrayList<Activity>();
    protected Toast m_Toast;
    /**
     * The one progress dialog shared by every PROCESS_START; null means none is showing. Only
     * m_CommonHandler's messages set or clear it.
     */
    protected Dialog m_ProcessDialog;
    /**
     * True from when the handler shows the progress dialog until PROCESS_END is handled.
     */
    public boolean isLoading = false;
    protected Toast m_ExitToast;
    /**
     * Null until onCreate runs. The no-argument Handler constructor binds it to the looper of the
     * thread that runs onCreate.
     */
    public Handler m_CommonHandler;

    /**
     * Building one sends it at once as a SHOW_SIMPLE_DIALOG message, so the alert is shown on the
     * handler's thread from the texts and listeners stored here.
     */
    public static class SimpleDialog {
        private String title;
        private String message;
        private String okButtonTitle;
        private String cancelButtonTitle;
        private DialogInterface.OnClickListener onOkClickListener;
        private DialogInterface.OnClickListener onCancelClickListener;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getOkButtonTitle() {
            return okButtonTitle;
        }

        public String getCancelButtonTitle() {
            return cancelButtonTitle;
        }

        public DialogInterface.OnClickListener getOkClickListener() {
            return onOkClickListener;
        }

        public DialogInterface.OnClickListener getCancelClickListener() {
            return onCancelClickListener;
        }

        public SimpleDialog(Handler handler, String title, String message, String okButtonTitle, String cancelButtonTitle, DialogInterface.OnClickListener onOkClickListener,
                            DialogInterface.OnClickListener onCancelClickListener) {
            this.title = title;
            this.message = message;
            this.okButtonTitle = okButtonTitle;
            this.cancelButtonTitle = cancelButtonTitle;
            this.onOkClickListener = onOkClickListener;
            this.onCancelClickListener = onCancelClickListener;
            // Sent after every field is assigned, so the handler reads a fully built object.
            handler.sendMessage(Message.obtain(handler, SHOW_SIMPLE_DIALOG, this));
        }
    }

    /**
     * show and hide post PROCESS_START and PROCESS_END with this object attached. m_CommonHandler
     * answers those by showing and hiding its one shared progress dialog; a dialog it opens for
     * this object takes its cancelable setting and listeners and is kept in dialog.
     */
    public static class SimpleProgress {
        private Handler handler;
        private String title;
        private String message;
        private boolean indeterminate;
        private boolean cancelable;
        /**
         * Set by the handler only when this object's PROCESS_START actually creates the dialog;
         * otherwise it stays null.
         */
        private Dialog dialog;
        private Object userData;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnShowListener onShowListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public Boolean getIndeterminate() {
            return indeterminate;
        }

        public Boolean getCancelable() {
            return cancelable;
        }

        public DialogInterface.OnCancelListener getCancelListener() {
            return onCancelListener;
        }

        public DialogInterface.OnShowListener getShowListener() {
            return onShowListener;
        }

        public DialogInterface.OnDismissListener getDismissListener() {
            return onDismissListener;
        }

        public Object getUserData() {
            return userData;
        }

        public Dialog getDialog() {
            return dialog;
        }

        public boolean isShowing() {
            // False while dialog is null, which includes the case where PROCESS_START was dropped
            // because another dialog was already showing.
            return dialog != null && dialog.isShowing();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setIndeterminate(boolean indeterminate) {
            this.indeterminate = indeterminate;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
        }

        public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
        }

        public void setUserData(Object userData) {
            this.userData = userData;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Builds the request without posting anything; nothing appears until show is called.
         */
        public SimpleProgress(Handler handler, String title, String message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
            this.handler = handler;
            this.title = title;
            this.message = message;
            this.indeterminate = indeterminate;
            this.cancelable = cancelable;
            this.onCancelListener = onCancelListener;
        }

        /**
         * use SimpleProgress#show(DialogInterface.OnShowListener) method
         *
         * @deprecated
         */
        @Deprecated
        public void show() {
            // Posts the same message as show(OnShowListener) but keeps whatever show listener an
            // earlier call stored, which is null if there was none.
            handler.sendMessage(Message.obtain(handler, PROCESS_START, this));
        }

        public void show(DialogInterface.OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            handler.sendMessage(Message.obtain(handler, PROCESS_START, this));
        }

        /**
         * PROCESS_END ignores which object it carries, so hiding any SimpleProgress dismisses the
         * shared dialog even if another progress opened it.
         */
        public void hide() {
            handler.sendMessage(Message.obtain(handler, PROCESS_END, this));
        }

    }

    /**
     * Payload for ASYNC_HANDLER messages. onHandleMessage runs on m_CommonHandler's thread and
     * receives the whole Message, so arg1 and arg2 can carry extra data.
     */
    public static interface AsyncHandler {
        public void onHandleMessage(Message msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_CommonHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TOAST:
                        try {
                            // Cancelling the previous toast makes rapid TOAST messages replace
                            // each other instead of queuing; msg.obj must be a String.
                            if (m_Toast != null) {
                                m_Toast.cancel();
                            }
                            m_Toast = Toast.makeText(CommonActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                            m_Toast.show();
                        } catch (Exception e) {
                        }

                        break;

                    case PROCESS_START:
                        // Locks on the Handler instance, because this refers to the anonymous
                        // Handler here and not to the activity.
                        synchronized (this) {
                            try {
                                // A dialog that is already showing is kept. Pending PROCESS_END
                                // messages are removed, and the new request, including any
                                // SimpleProgress listeners, is dropped.
                                if (m_ProcessDialog != null) {
                                    removeMessages(PROCESS_END);
                                    return;
                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (m_ProcessDialog != null) {
                                    m_ProcessDialog.dismiss();
                                    m_ProcessDialog = null;
                                }
                                m_ProcessDialog = new Dialog(CommonActivity.this);
                                m_ProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                m_ProcessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                m_ProcessDialog.setContentView(R.layout.progressing);
                                m_ProcessDialog.setTitle(R.string.popup_msg_processing);
                                // Back cannot dismiss it, so only PROCESS_END hides it, unless a
                                // SimpleProgress that asks to be cancelable started it.
                                m_ProcessDialog.setCancelable(false);
                                // A SimpleProgress payload overrides the cancelable setting and
                                // attaches its listeners. setDialog lets its isShowing and
                                // getDialog report this dialog.
                                if (msg.obj instanceof SimpleProgress) {
                                    SimpleProgress progress = (SimpleProgress) msg.obj;
                                    progress.setDialog(m_ProcessDialog);
                                    m_ProcessDialog.setCancelable(progress.getCancelable());
                                    m_ProcessDialog.setOnCancelListener(progress.getCancelListener());
                                    m_ProcessDialog.setOnShowListener(progress.getShowListener());
                                    m_ProcessDialog.setOnDismissListener(progress.getDismissListener());
                                }
                                m_ProcessDialog.show();
                                isLoading = true;
                            } catch (Exception e) {
                            }
                        }

                        break;

                    case PROCESS_END:
                        synchronized (this) {
                            try {
                                // Dismissing fires any SimpleProgress dismiss listener. With no
                                // dialog, this step only clears isLoading.
                                if (m_ProcessDialog != null) {
                                    m_ProcessDialog.dismiss();
                                    m_ProcessDialog = null;
                                }
                                isLoading = false;
                            } catch (Exception e) {
                            }
                        }

                        break;

                    case NOTIFY_DATASET_CHANGED:
                        try {
                            // arg1 is the ListView id and obj the ArrayAdapter. The adapter is
                            // attached only when the list has none, so a different adapter sent
                            // later is only notified and not swapped in. Errors such as a missing
                            // view or a wrong type are ignored.
                            ListView listView = (ListView) findViewById(msg.arg1);
                            ArrayAdapter adapter = (ArrayAdapter) msg.obj;

                            if (listView.getAdapter() == null) {
                                listView.setAdapter(adapter);
                            }

                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }

                        break;

                    case SHOW_SIMPLE_DIALOG:
                        // The cast happens outside the try, so a payload that is not a
                        // SimpleDialog throws out of handleMessage.
                        SimpleDialog simpleDialog = (SimpleDialog) msg.obj;

                        try {
                            AlertDialog.Builder builder = Utils.getOSDefaultDialog(CommonActivity.this);
                            builder.setTitle(simpleDialog.getTitle());
                            builder.setMessage(simpleDialog.getMessage());
                            builder.setPositiveButton(simpleDialog.getOkButtonTitle(), simpleDialog.getOkClickListener());
                            builder.setNegativeButton(simpleDialog.getCancelButtonTitle(), simpleDialog.getCancelClickListener());
                            builder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case ASYNC_HANDLER:
                        // msg.obj must implement AsyncHandler; a failure inside the callback is
                        // printed and does not stop the handler.
                        try {
                            ((AsyncHandler) msg.obj).onHandleMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    // Two-press exit. The first message shows msg.obj as a long toast and
                    // schedules EXIT_TOAST_CONFIRM 3000 ms later. A second EXIT_TOAST while that
                    // message is still queued finishes the activity. For example, presses at 0 s
                    // and 2 s exit, while presses at 0 s and 4 s just show the toast again.
                    case EXIT_TOAST:
                        try {
                            if (hasMessages(EXIT_TOAST_CONFIRM)) {
                                if (m_ExitToast != null) {
                                    m_ExitToast.cancel();
                                    m_ExitToast = null;
                                }

                                CommonActivity.this.finish();
                            } else {
                                m_ExitToast = Toast.makeText(CommonActivity.this, (String) msg.obj, Toast.LENGTH_LONG);
                                m_ExitToast.show();
                                sendMessageDelayed(Message.obtain(this, EXIT_TOAST_CONFIRM), 3000);
                            }
                        } catch (Exception e) {
                        }

                        break;

                    case EXIT_TOAST_CONFIRM:
                        try {
                            // Ends the toast when the 3000 ms window closes; m_ExitToast keeps its
                            // reference until the next exit press.
                            if (m_ExitToast != null) {
                                m_ExitToast.cancel();
                            }
                        } catch (Exception e) {
                        }

                        break;

                    default:
                        break;
                }
            }
        };

        // Registered only after the handler exists, so exitAllActivity never reaches an activity
        // whose onCreate has not finished.
        addActivity(this);

    }

    @Override
    public void finish() {
        // Cancelling both toasts keeps them from staying on screen after this activity closes.
        if (m_Toast != null)
            m_Toast.cancel();
        if (m_ExitToast != null)
            m_ExitToast.cancel();
        // Only a request; the runtime may ignore it.
        System.gc();
        super.finish();
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void onDestroy() {
        // Removing the activity here keeps exitAllActivity from finishing an activity that is
        // already destroyed.
        removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // The receiver is registered only when onResume found the screen locked; the exception
            // raised when it was not registered is ignored.
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check screen lock
        KeyguardManager mKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // While the keyguard is up, the hooks wait for ACTION_USER_PRESENT. Otherwise
        // onAutoReleaseLockScreen and then onReleaseLockScreen run at once.
        if (mKM.inKeyguardRestrictedInputMode()) {
            registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        } else {
            onAutoReleaseLockScreen();
            onReleaseLockScreen();
        }
    }

    /**
     * Empty hook that runs on both paths: at resume when the screen is unlocked, or after the user
     * unlocks it.
     */
    protected void onReleaseLockScreen() {
    }

    /**
     * Empty hook that runs only when the screen was already unlocked at resume.
     */
    protected void onAutoReleaseLockScreen() {
    }

    protected final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // screen lock을 해제하는 intent일때만
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                try {
                    // Unregisters first so a later unlock broadcast cannot run the hooks again.
                    // Each hook has its own try, so a failure in the first does not skip the
                    // second.
                    CommonActivity.this.unregisterReceiver(userPresentReceiver);
                } catch (Exception e) {
                }

                try {
                    onUserReleaseLockScreen();
                } catch (Exception e) {
                }

                try {
                    onReleaseLockScreen();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Empty hook that runs only when the user unlocks after resume, before onReleaseLockScreen.
     */
    protected void onUserReleaseLockScreen() {
    }

    /**
     * Lets helpers such as SimpleDialog and SimpleProgress post to this screen; it returns null
     * before onCreate.
     */
    public Handler getCommonHandler() {
        return m_CommonHandler;
    }

    public static void addActivity(Activity act) {
        // Removing before adding prevents duplicates and moves an existing entry to the end.
        activityList.remove(act);
        activityList.add(act);
    }

    public static void removeActivity(Activity act) {
        activityList.remove(act);
    }

    /**
     * Calls finish on each listed activity; entries leave the list only later, in onDestroy.
     */
    public static void exitAllActivity() {
        for (Activity act : activityList) {
            act.finish();
        }
    }

    /**
     * The cancel listener comes before the OK listener in the arguments. The shown AlertDialog is
     * returned so the caller can dismiss it; it cannot be cancelled with Back.
     */
    public AlertDialog confirm(int messageId, int okButtonId, int cancelButtonId, DialogInterface.OnClickListener onCancelListener,
                               DialogInterface.OnClickListener onOkListener) {
        AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);
        builder.setTitle(R.string.popup_title_noti);
        builder.setMessage(messageId);
        builder.setNegativeButton(cancelButtonId, onCancelListener);
        builder.setPositiveButton(okButtonId, onOkListener);
        builder.setCancelable(false);
        builder.create();
        return builder.show();
    }

}
