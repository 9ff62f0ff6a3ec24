/*
 * Lists the DVR devices stored in the local database and lets the user open, edit or delete them
 * and switch push notifications on or off for each one. onResume calls main(), which rebuilds
 * arrSrc from a database cursor and binds it through ListAdapter, so row positions, toggle tags
 * and arrSrc indexes all match. A toggle click calls pushTaskProgress, which shows a modal
 * progress dialog and starts a PushToDvrTask thread that connects to the DVR, registers or stops
 * push through native calls, updates the database and writes the shared static task_status. The
 * task then posts to stopRegDialog, which dismisses the dialog and, for any status of zero or
 * below, flips the clicked toggle back and shows an error.
 */
package com.galtelix.impaq.one.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galtelix.impaq.one.DBHandler;
import com.galtelix.impaq.one.R;
import com.galtelix.impaq.one.accountsetting.SetupXMLManager;
import com.galtelix.impaq.one.c2dm.PushXMLManager;

import java.util.ArrayList;

public class DeviceActivity extends Activity {

	private DBHandler dbHandler;
	/**
	 * Set by the Edit menu item and cleared by the next row tap, so edit mode covers only one tap.
	 */
	private boolean editMode = false;
	private Cursor deviceNameCursor;
	/**
	 * Rebuilt on every main() call; its index is the list row position and the tag stored on each
	 * row's toggle.
	 */
	private ArrayList<DatabaseDvrInfo> arrSrc;
	private ListView lv;
	/**
	 * Toggle whose click started the running push task; the result handler flips it back on
	 * failure, and null means there is nothing to revert.
	 */
	private ToggleButton select_toggle;

	private Boolean deviceCheckFlag;
	private String LOG_MSG = "[" + this.getClass().getSimpleName() + "] ";

	private SetupXMLManager setupXMLManager;

	private PushXMLManager pushXMLManager;

	private ProgressDialog prog;

	/**
	 * True only when a registration id other than PushXMLManager.GET_ID_ERR was read; only then
	 * does getView show the toggles and load their state from the database.
	 */
	private boolean setupGetPushFlag = false;

	/**
	 * The push calls take the socket returned by ConnectToDvr2; run() treats 0 as success and -101
	 * to -104 as the specific errors listed below.
	 */
	private native int pushEventRegister(int mSock, String site_id, String site_pw, String phone_id, String user_id);

	private native int pushEventOnoff(int mSock, String site_id, String site_pw, String phone_id, String user_id, int on_off);

	private native int pushEventGetMacAddress(byte[] mac);

	private native int ConnectToDvr2(String addr, int port);

	/**
	 * Zero or below counts as failure in stopRegDialog; -101 to -104 equal the native return
	 * codes, so run() can copy them unchanged.
	 */
	public static final int TASK_STATUS_DVR_CONNECT_ERROR = -1;
	public static final int TASK_STATUS_DEF_ERROR = -2;
	public static final int TASK_STATUS_INIT = 0;
	public static final int TASK_STATUS_REGIST_OK = 1;
	public static final int TASK_STATUS_PUSH_STOP_OK = 2;
	public static final int TASK_STATUS_PUSH_DVR_ID_ERR = -101;
	public static final int TASK_STATUS_PUSH_DVR_PASS_ERR = -102;
	public static final int TASK_STATUS_PUSH_DVR_NO_PERMISSION = -103;
	public static final int TASK_STATUS_PUSH_DVR_NO_EXIST = -104;

	/**
	 * Static and shared: each PushToDvrTask constructor resets it, the worker thread writes the
	 * result, and stopRegDialog reads it after the worker's message arrives.
	 */
	public static int task_status = TASK_STATUS_INIT;

	String phone_num;
	String registration_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle(this.getResources().getString(R.string.DEVICE));

		// Screens no wider than SelectedDeviceInfor.OPTIMUS_ONE_WIDTH get the compact device_320
		// layout.
		if (getDisplayWidth() <= SelectedDeviceInfor.OPTIMUS_ONE_WIDTH) {
			setContentView(R.layout.device_320);
		} else {
			setContentView(R.layout.device);
		}

		dbHandler = DBHandler.open(this);

		setupXMLManager = new SetupXMLManager(this);
		pushXMLManager = new PushXMLManager(this);
		prog = new ProgressDialog(this);

		registration_id = pushXMLManager.getPhoneID();

		if (!PushXMLManager.GET_ID_ERR.equals(registration_id)) {
			setupGetPushFlag = true;
		}

		phone_num = getPhoneNum();

		// getLine1Number can return null, so "0000" keeps the user id passed to the native push
		// calls non-null.
		if (phone_num == null) {
			phone_num = "0000";
		}
		Log.i("push", LOG_MSG + "setupGetPushFlag : " + setupGetPushFlag);

	}

	public String getPhoneNum() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		String phoneNum = telManager.getLine1Number();

		return phoneNum;
	}

	/**
	 * In normal mode, columns 0 to 3 of the device row are copied into the static
	 * SelectedDeviceInfor fields before ChannelSelect opens, so that screen reads the connection
	 * data from there.
	 */
	OnItemClickListener itemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
			TextView tv = (TextView) v.findViewById(R.id.textrow);
			String dv_name = tv.getText().toString();

			if (editMode == false) {
				SelectedDeviceInfor.device = tv.getText().toString();

				Cursor cor = dbHandler.getDeviceInfo(SelectedDeviceInfor.device);

				SelectedDeviceInfor.ip = cor.getString(0);
				SelectedDeviceInfor.port = cor.getInt(1);
				SelectedDeviceInfor.id = cor.getString(2);
				SelectedDeviceInfor.pass = cor.getString(3);

				cor.close();

				Intent i = new Intent(DeviceActivity.this, ChannelSelect.class);
				startActivity(i);

			} else {
				// Clearing the flag first means the next tap opens channels again.
				editMode = false;
				Intent i = new Intent(DeviceActivity.this, DeviceModify_Activity.class);
				i.putExtra("device_name", dv_name);
				startActivity(i);
			}

		}
	};

	/**
	 * Returns true so the long press is consumed and no normal click follows it.
	 */
	OnItemLongClickListener itemLongClick = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
			TextView tv = (TextView) v.findViewById(R.id.textrow);
			String dv_name = tv.getText().toString();

			deleteDeviceAlretDialog(dv_name, pos);

			return true;
		}
	};

	/**
	 * The toggle's checked state has already changed when onClick runs: checked sends cmd 1
	 * (register), unchecked sends cmd 0 (stop). Turning on row 2, for example, sends arrSrc.get(2)
	 * with cmd 1.
	 */
	View.OnClickListener tgClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (arrSrc != null) {
				ToggleButton tb = (ToggleButton) v;
				Integer VIEW_ID = (Integer) tb.getTag();
				Log.i("push", LOG_MSG + "selected row : " + VIEW_ID);
				Log.i("push", LOG_MSG + "cheked : " + tb.isChecked());

				select_toggle = tb;

				int cmd = 0;
				if (select_toggle.isChecked() == true) {
					cmd = 1;
				}

				pushTaskProgress(arrSrc.get(VIEW_ID), cmd);
			}
		}
	};

	/**
	 * Reloads the list from the database and is called from onResume and after each delete; with
	 * no devices left it prompts the user to add one.
	 */
	public void main() {
		deviceCheckFlag = dbHandler.deviceFind();

		if (deviceCheckFlag == false) {
			// After the last device is deleted, the list drops the rows it still shows.
			((ListView) findViewById(R.id.list)).setAdapter(null);
			new AlertDialog.Builder(DeviceActivity.this).setTitle(this.getResources().getString(R.string.notice))
					.setMessage(this.getResources().getString(R.string.add_device))
					.setNeutralButton(this.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(DeviceActivity.this, DeviceAdd_Activity.class);
							startActivity(i);
						}
					}).show();

		} else {

			lv = (ListView) findViewById(R.id.list);

			// The cursor of the previous reload is closed before it is replaced.
			if (deviceNameCursor != null) {
				stopManagingCursor(deviceNameCursor);
				deviceNameCursor.close();
			}
			// Columns are read as 0 name, 1 ip, 2 port, 3 site id, 4 site password.
			deviceNameCursor = dbHandler.getAllDeviceInfo();

			deviceNameCursor.moveToFirst();

			arrSrc = new ArrayList<DatabaseDvrInfo>();

			// The do-while reads the first row before any moveToNext check, so it depends on
			// deviceFind having reported at least one device.
			do {
				String dName = deviceNameCursor.getString(0);
				String dIp = deviceNameCursor.getString(1);
				int dPort = deviceNameCursor.getInt(2);
				String dSiteId = deviceNameCursor.getString(3);
				String dSitePass = deviceNameCursor.getString(4);


				DatabaseDvrInfo dbInfo = new DatabaseDvrInfo();
				dbInfo.dvr_ip = dIp;
				dbInfo.dvr_name = dName;
				dbInfo.port = dPort;
				dbInfo.site_id = dSiteId;
				dbInfo.site_pass = dSitePass;

				arrSrc.add(dbInfo);

			} while (deviceNameCursor.moveToNext());

			// The activity now manages this cursor until the next main() call stops managing it
			// and closes it.
			startManagingCursor(deviceNameCursor);

			ListAdapter listAdapter = new ListAdapter(arrSrc, this, R.layout.list_row);

			lv.setAdapter(listAdapter);
			lv.setOnItemClickListener(itemClick);
			lv.setOnItemLongClickListener(itemLongClick);
		}
	}

	/**
	 * Pixel width of the default display, used only to choose the layout.
	 */
	public int getDisplayWidth() {
		Display dis = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return dis.getWidth();
	}

	/**
	 * Edit opens the modify screen; Delete first stops push on the DVR if the row's push flag is
	 * 1, then deletes the row and reloads the list.
	 */
	private void deleteDeviceAlretDialog(String device_name, final int pos) {
		new AlertDialog.Builder(DeviceActivity.this).setMessage(this.getResources().getText(R.string.CHOICE))
				.setNeutralButton(this.getResources().getString(R.string.EDIT), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(DeviceActivity.this, DeviceModify_Activity.class);
						i.putExtra("device_name", device_name);
						startActivity(i);
					}
				}).setNegativeButton(this.getResources().getString(R.string.DELETE), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Cursor c = dbHandler.selectPushFlag(device_name);
						if (c.moveToFirst()) {
							int columnIdx = c.getColumnIndex("push");
							if (c.getInt(columnIdx) == 1) {
								// No toggle was clicked for this task, so a failure reverts none.
								select_toggle = null;
								// The stop task runs on its own thread; the row is deleted and the
								// list rebuilt right away without waiting for it.
								pushTaskProgress(arrSrc.get(pos), 0);
							}
						}
						if (c != null) {
							c.close();
						}
						dbHandler.deviceDeleteLow(device_name);
						main();
					}
				}).show();
	}

	/**
	 * Item ids 1, 2 and 3 are matched in onOptionsItemSelected as add, edit and delete.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, this.getResources().getString(R.string.ADD));
		menu.add(0, 2, 0, this.getResources().getString(R.string.EDIT));
		menu.add(0, 3, 0, this.getResources().getString(R.string.DELETE));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Intent i = new Intent(DeviceActivity.this, DeviceAdd_Activity.class);
			startActivity(i);
		}

		if (item.getItemId() == 2) {
			editMode = true;
			Toast.makeText(this, this.getResources().getString(R.string.EDIT_MSG), Toast.LENGTH_SHORT).show();
		}

		if (item.getItemId() == 3) {
			Intent i = new Intent(DeviceActivity.this, DeviceDelete.class);
			startActivity(i);
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When ChannelSelect.JNI_ERR is set, it is cleared and the activity finishes; main() still
		// runs later in this same call.
		if (ChannelSelect.JNI_ERR) {
			ChannelSelect.JNI_ERR = false;
			finish();
		}
		main();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i("ss", "OnStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHandler.close();
	}

	/**
	 * Row ids are the positions, which match the arrSrc indexes that tgClick uses.
	 */
	public class ListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<DatabaseDvrInfo> arSrc;
		int rowLayout;
		Context context;

		public ListAdapter(ArrayList<DatabaseDvrInfo> arrList, Context context, int rowLayout) {
			arSrc = arrList;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.rowLayout = rowLayout;
			this.context = context;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			return arSrc.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled row views are rebound on every call, so the toggle tag is reset to the current
		 * position each time.
		 */
		public View getView(int position, View v, ViewGroup parent) {

			if (v == null) {
				v = inflater.inflate(rowLayout, parent, false);
			}

			final int pos = position;

			TextView tv = (TextView) v.findViewById(R.id.textrow);
			tv.setText(arrSrc.get(pos).dvr_name);

			TextView ipView = (TextView) v.findViewById(R.id.ipview);
			ipView.setText(arrSrc.get(pos).dvr_ip);

			ToggleButton tg = (ToggleButton) v.findViewById(R.id.PUSH_TOGGLE);
			tg.setTag(pos);

			// When push is unavailable, the toggle's visibility and checked state are left as the
			// layout or a recycled view had them.
			if (setupGetPushFlag == true) {
				tg.setVisibility(View.VISIBLE);

				// One database query per bound row; the toggle shows push as on only when the
				// "push" column equals 1.
				Cursor cPush = dbHandler.selectPushFlag(arrSrc.get(pos).dvr_name);

				boolean push = false;

				if (cPush.moveToFirst()) {
					int idx = cPush.getColumnIndex("push");

					if (cPush.getInt(idx) == 1) {
						push = true;
					}
				}

				if (cPush != null)
					cPush.close();

				Log.i("push", LOG_MSG + "[" + tv.getText().toString() + "] DB PUSH FLAG : " + push);
				tg.setChecked(push);
			}

			tg.setOnClickListener(tgClick);

			return v;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must wait until stopRegDialog dismisses it; each
	 * call creates a new task.
	 */
	private void pushTaskProgress(DatabaseDvrInfo dvrInfo, int cmd) {
		if (prog == null) {
			prog = new ProgressDialog(this);
		}
		prog.setTitle("Push ON/OFF");
		prog.setMessage(this.getResources().getString(R.string.WAIT));
		prog.setIndeterminate(true);
		prog.setCancelable(false);
		prog.show();

		PushToDvrTask pushRegTask = new PushToDvrTask(dvrInfo, cmd);
		pushRegTask.start();
	}

	class PushToDvrTask implements Runnable {
		Thread thread = null;
		boolean threadExit = false;
		DatabaseDvrInfo mDVRInfo = null;

		int cmd = 0;

		/**
		 * Filled by pushEventGetMacAddress; each of the 12 bytes is cast to a char to build the
		 * string saved with updateMac.
		 */
		byte[] mac = new byte[12];

		public PushToDvrTask(DatabaseDvrInfo DVRInfo, int cmd) {
			task_status = TASK_STATUS_INIT;

			mDVRInfo = DVRInfo;
			this.cmd = cmd;
		}

		/**
		 * On a fresh task thread is still null, so stop() does nothing before the first start.
		 */
		public void start() {
			stop();

			thread = new Thread(this);
			thread.start();
		}

		/**
		 * Sets the exit flag, interrupts the thread and waits for it to end.
		 */
		public void stop() {
			if (thread != null) {
				threadExit = true;
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException e) {
				}
			}
		}

		public void run() {
			long startTime = System.currentTimeMillis();
			threadExit = false;
			int mSock = ConnectToDvr2(mDVRInfo.dvr_ip, mDVRInfo.port);

			// Retry the connection for up to 5 seconds
			while (mSock == -1)
			{
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Log.i("push", LOG_MSG + "Try reconnect...");

				mSock = ConnectToDvr2(mDVRInfo.dvr_ip, mDVRInfo.port);

				// The elapsed time is checked after each 300 ms sleep and retry, so an instantly
				// failing connect gets about 17 retries (17 × 300 = 5100 ms) before giving up.
				if ((System.currentTimeMillis() - startTime) > 5000)
				{
					break;
				}
			}

			// Only a positive socket counts as connected; -1 after the retries, or 0, becomes
			// TASK_STATUS_DVR_CONNECT_ERROR.
			if (mSock > 0) {
				if (cmd == 1) {
					Log.i("push", LOG_MSG + "pushEventRegister start...");
					int regist = pushEventRegister(mSock, mDVRInfo.site_id, mDVRInfo.site_pass, registration_id, phone_num);

					switch (regist) {
					case TASK_STATUS_PUSH_DVR_ID_ERR:
						task_status = TASK_STATUS_PUSH_DVR_ID_ERR;
						break;
					case TASK_STATUS_PUSH_DVR_PASS_ERR:
						task_status = TASK_STATUS_PUSH_DVR_PASS_ERR;
						break;
					case TASK_STATUS_PUSH_DVR_NO_PERMISSION:
						task_status = TASK_STATUS_PUSH_DVR_NO_PERMISSION;
						break;
					case TASK_STATUS_PUSH_DVR_NO_EXIST:
						task_status = TASK_STATUS_PUSH_DVR_NO_EXIST;
						break;
					// Registration succeeded: the MAC and push=1 are saved. If either update
					// returns -1, the status becomes DEF_ERROR and the toggle is reverted, even
					// though the DVR accepted the registration.
					case 0:

						pushEventGetMacAddress(mac);
						String stringMac = "";
						for (int j = 0; j < 12; j++)
							stringMac = stringMac + (char) mac[j];
						Log.i("push", LOG_MSG + "getMac : " + stringMac);
						task_status = TASK_STATUS_REGIST_OK;
						int macUpdate = dbHandler.updateMac(mDVRInfo.dvr_name, stringMac);
						int pushUpdate = dbHandler.updatePush(mDVRInfo.dvr_name, 1);

						if (macUpdate == -1 || pushUpdate == -1) {
							task_status = TASK_STATUS_DEF_ERROR;
						}
						break;
					default:
						task_status = TASK_STATUS_DEF_ERROR;
						break;
					}

				} else if (cmd == 0) {
					Log.i("push", LOG_MSG + "Push Event off start..");
					// Passes 0 as on_off to request that push be stopped.
					int onoff = pushEventOnoff(mSock, mDVRInfo.site_id, mDVRInfo.site_pass, registration_id, phone_num, 0);

					switch (onoff) {
					case 0:
						task_status = TASK_STATUS_PUSH_STOP_OK;
						if (dbHandler.updatePush(mDVRInfo.dvr_name, 0) == -1)
							task_status = TASK_STATUS_DEF_ERROR;
						break;
					case TASK_STATUS_PUSH_DVR_ID_ERR:
						task_status = TASK_STATUS_PUSH_DVR_ID_ERR;
						break;
					case TASK_STATUS_PUSH_DVR_PASS_ERR:
						task_status = TASK_STATUS_PUSH_DVR_PASS_ERR;
						break;
					case TASK_STATUS_PUSH_DVR_NO_PERMISSION:
						task_status = TASK_STATUS_PUSH_DVR_NO_PERMISSION;
						break;
					// The DVR reports that this registration does not exist, so the local push
					// flag is cleared as well; the handler then forces the toggle off.
					case TASK_STATUS_PUSH_DVR_NO_EXIST:
						task_status = TASK_STATUS_PUSH_DVR_NO_EXIST;
						dbHandler.updatePush(mDVRInfo.dvr_name, 0);
						break;
					default:
						task_status = TASK_STATUS_DEF_ERROR;
						break;
					}
				}
			} else {
				task_status = TASK_STATUS_DVR_CONNECT_ERROR;
			}

			// The handler was created on the main thread with the activity, so the dialog and
			// toggle are changed on the UI thread.
			stopRegDialog.sendEmptyMessage(0);
		}
	}

	Handler stopRegDialog = new Handler() {
		public void handleMessage(Message msg) {
			if (prog != null) {
				prog.dismiss();
				// Status 1 (registered) and 2 (stopped) are the only success values.
				int status = task_status;

				if (task_status <= 0) {

					// Revert the toggle since the task failed
					if (select_toggle != null) {
						select_toggle.setChecked(!select_toggle.isChecked());
					}

					String errMsg;

					switch (task_status) {
					case TASK_STATUS_PUSH_DVR_ID_ERR:
						errMsg = getResources().getString(R.string.CONNECT_STATUS_MSG_4);
						break;
					case TASK_STATUS_PUSH_DVR_PASS_ERR:
						errMsg = getResources().getString(R.string.CONNECT_STATUS_MSG_5);
						break;
					case TASK_STATUS_PUSH_DVR_NO_EXIST:
						errMsg = getResources().getString(R.string.TASK_STATUS_PUSH_DVR_NO_EXIST);
						// The general revert runs first and this forces the toggle off. Stopping
						// push, for example: the click unchecked it, the revert checked it again,
						// and this unchecks it.
						if (select_toggle != null) {
							select_toggle.setChecked(false);
						}
						break;
					case TASK_STATUS_PUSH_DVR_NO_PERMISSION:
						errMsg = getResources().getString(R.string.TASK_STATUS_PUSH_DVR_NO_PERMISSION);
						break;
					case TASK_STATUS_DVR_CONNECT_ERROR:
						errMsg = getResources().getString(R.string.TASK_STATUS_DVR_CONNECT_ERROR);
						break;
					case TASK_STATUS_DEF_ERROR:
					default:
						errMsg = getResources().getString(R.string.DEF_ERR);
						break;
					}

					Log.i("push", LOG_MSG + "PUSH_TASK_FAIL..");
					// Produces text such as "[Error:-102] : " followed by the localized message.
					String dialogMessage = "[Error:" + status + "] : " + errMsg;
					errorDialog(dialogMessage);

				} else
				{
					Log.i("push", LOG_MSG + "PUSH_TASK_OK..");
				}
			}
		}
	};

	/**
	 * Shows msg with a single OK button that only closes the dialog.
	 */
	private void errorDialog(String msg) {
		new AlertDialog.Builder(DeviceActivity.this).setMessage(msg)
				.setNeutralButton(this.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * One device row built by main(); site_id and site_pass are sent as the site credentials to
	 * the native push calls.
	 */
	class DatabaseDvrInfo {
		String dvr_ip;
		String dvr_name;
		String site_id;
		String site_pass;
		int port;
	}
}
