/*
 * Screen for push registration. A button click resets the static C2DMReceiver.regStatus, starts
 * C2DM registration, shows a non-cancelable progress dialog and starts a thread that polls
 * regStatus. When the status is final, or after 30 seconds, the thread messages stopRegDialog on
 * the main thread, which closes the dialog and shows the result. If a phone ID is already stored
 * at start, the button is disabled.
 */
package com.galtelix.impaq.one.accountsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galtelix.impaq.one.R;
import com.galtelix.impaq.one.c2dm.C2DMManager;
import com.galtelix.impaq.one.c2dm.C2DMReceiver;
import com.galtelix.impaq.one.c2dm.PushXMLManager;

public class AccountSetting extends Activity {
	private TextView tv_device_list;
	private TextView regist_status;
	private Button reg_button;
	private ProgressDialog prog;
	private Context context;
	private SetupXMLManager setupXMLManager;
	private PushXMLManager pushXMLManager;

	View.OnClickListener regClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			regProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.accountsetting);
		regist_status = (TextView) findViewById(R.id.REGIST_STATUS);
		reg_button = (Button) findViewById(R.id.REG_BUTTON);
		context = this;
		pushXMLManager = new PushXMLManager(this);
		setupXMLManager = new SetupXMLManager(this);

		reg_button.setOnClickListener(regClick);
		prog = new ProgressDialog(this);

		String regID = pushXMLManager.getPhoneID();
		Log.i("push", "[ACCOUNT_SETTING] Registration_id : " + regID);
		// GET_ID_ERR means no registration ID is stored; any other value means this device is
		// already registered.
		if (PushXMLManager.GET_ID_ERR.equals(regID)) {
			Log.i("cs", "Registration_id_not_found");
		} else {
			regButtonDisable();
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread and may touch views. It reads regStatus only after the poller has stopped.
	 */
	Handler stopRegDialog = new Handler() {
		public void handleMessage(Message msg) {
			if (prog != null) {
				prog.dismiss();
				if (context != null) {
					int regStatus = C2DMReceiver.regStatus;
					registrationLeterAlretDialog(regStatus);
				}
			}
		};
	};

	private void registrationLeterAlretDialog(int regStatus) {
		final int status = regStatus;
		String dialogMsg = "";
		// The OK message has no prefix. Every other status gets "[ERR_<status>] " before its text,
		// and any status not listed falls to the not-registered text.
		switch (status) {
		case C2DMReceiver.REG_STATUS_OK:
			dialogMsg = getResources().getString(R.string.REG_STATUS_OK);
			break;
		case C2DMReceiver.REG_STATUS_TIME_OUT:
			dialogMsg = "[ERR_" + regStatus + "] "
					+ getResources().getString(R.string.REG_STATUS_TIME_OUT);
			break;
		case C2DMReceiver.REG_STATUS_REJECT:
			dialogMsg = "[ERR_" + regStatus + "] "
					+ getResources().getString(R.string.REG_STATUS_REJECT);
			break;
		case C2DMReceiver.REG_STATUS_ERROR:
			dialogMsg = "[ERR_" + regStatus + "] "
					+ getResources().getString(R.string.REG_STATUS_ERROR);
			break;
		default:
			dialogMsg = "[ERR_" + regStatus + "] "
					+ getResources().getString(R.string.REG_NOT_REGISTED);
			break;
		}
		new AlertDialog.Builder(this)
				.setMessage(dialogMsg)
				.setNeutralButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The button is disabled only after the user confirms a successful
								// registration.
								if (status == C2DMReceiver.REG_STATUS_OK) {
									regButtonDisable();
								}
							}
						}).show();
	}

	private void regProgress() {
		if (prog == null) {
			prog = new ProgressDialog(AccountSetting.this);
		}
		// Reset before registration starts, so a status left from an earlier attempt cannot end
		// the new poll at once.
		C2DMReceiver.regStatus = C2DMReceiver.REG_STATUS_INIT;
		C2DMManager c2dm = new C2DMManager(AccountSetting.this);
		c2dm.phoneRegistrationC2DM();
		prog.setTitle(getResources().getString(R.string.REGISTRATION));
		prog.setMessage(getResources().getString(R.string.WAIT));
		prog.setIndeterminate(true);
		prog.setCancelable(false);
		prog.show();
		// Each click creates a new task, so the stop() inside start() finds no earlier thread to
		// join.
		Registration_id_get_task regThread = new Registration_id_get_task();
		regThread.start();
	}

	public void regButtonDisable() {
		regist_status.setText(getResources()
				.getString(R.string.REG_ON_MESSAGE));
		reg_button.setEnabled(false);
	}

	public String getPhoneNum() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telManager.getLine1Number();
	}

	public String getDeviceID() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telManager.getDeviceId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a result message that is still queued, what = 0, so it is not handled after
		// destruction.
		if (stopRegDialog != null) {
			stopRegDialog.removeMessages(0);
		}
		// A poller still running posts its message later. With prog gone, stopRegDialog shows
		// nothing on this destroyed activity.
		if (prog != null) {
			prog.dismiss();
			prog = null;
		}
		String phoneID = pushXMLManager.getPhoneID();
		System.out.println("Phone iD : " + phoneID);
	}

	/**
	 * Polls the static registration status on its own thread. start() first stops and joins any
	 * thread this task already runs.
	 */
	public class Registration_id_get_task implements Runnable {
		Thread thread;
		boolean exit = false;

		public void stop() {
			if (thread != null) {
				exit = true;
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				thread = null;
			}
		}

		public void start() {
			stop();
			thread = new Thread(this);
			thread.start();
		}

		public void run() {
			// Cleared on entry so a task that was stopped can be started again.
			exit = false;
			final long startTime = System.currentTimeMillis();
			while (!exit) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (C2DMReceiver.regStatus == C2DMReceiver.REG_STATUS_OK) {
					exit = true;
					Log.i("push", "[REG] registration complete.");
				} else if (C2DMReceiver.regStatus == C2DMReceiver.REG_STATUS_REJECT) {
					exit = true;
					Log.i("push", "[REG] registration reject");
				} else if (C2DMReceiver.regStatus == C2DMReceiver.REG_STATUS_ERROR) {
					exit = true;
					Log.i("push", "[REG] registration error");
				}
				// Checked after the status tests in the same pass, so a result that arrives after
				// 30 000 ms is replaced by TIME_OUT. Polling every 300 ms, that takes about 100
				// passes.
				if (System.currentTimeMillis() - startTime > 1000 * 30) {
					exit = true;
					Log.i("push", "[REG] registration time out");
					C2DMReceiver.regStatus = C2DMReceiver.REG_STATUS_TIME_OUT;
				}
			}
			// Sent once the loop ends for any reason. The what of 0 matches the removeMessages(0)
			// in onDestroy.
			stopRegDialog.sendEmptyMessage(0);
		}
	}
}
