/*
 * Shows a three-item main menu and routes taps to the live viewer, review and about screens.
 * onCreate picks a layout by screen width, opens the device database, loads the native library
 * through RtspLibManager and starts a background HTTP request. The DBHandler it opens is closed in
 * onDestroy, or when the user confirms exit after pressing Back. The nested adapter draws each row
 * with a label from listItem and an icon fixed by position.
 */
package com.galtelix.impaq.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelix.impaq.one.about.About_Activity;
import com.galtelix.impaq.one.backgroundservice.pushService;
import com.galtelix.impaq.one.liveviewer.DeviceActivity;
import com.galtelix.impaq.one.liveviewer.SelectedDeviceInfor;
import com.galtelix.impaq.one.review.ReView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MenuList extends ListActivity {
	private ListView ls;
	private String[] listItem;

	public DBHandler dbHandler;
	public RtspLibManager rtspLib;
	public Intent serviceIntent;

	/**
	 * Static, and set once in onCreate from the default display's width in pixels.
	 */
	public static int display_width;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The order here must match the positions handled in onListItemClick and getView. The
		// third label is the app name.
		listItem = new String[] {
		getResources().getString(R.string.mainmenu_1),
		getResources().getString(R.string.mainmenu_2),
		getResources().getString(R.string.app_name)};
		display_width = getDisplayWidth();

		// The maximum heap in megabytes is only logged.
		long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		Log.i("DEBUG", "Heap size = " + maxMemory + " MB");

		// Widths up to OPTIMUS_ONE_WIDTH get menulist_320, widths from GELAXY_TAB_WIDTH get
		// menulist_tab, and all others get menulist.
		if (display_width <= SelectedDeviceInfor.OPTIMUS_ONE_WIDTH) {
			setContentView(R.layout.menulist_320);
		} else if (display_width >= SelectedDeviceInfor.GELAXY_TAB_WIDTH) {
			setContentView(R.layout.menulist_tab);
		} else {
			setContentView(R.layout.menulist);
		}

		// open DB..
		dbHandler = DBHandler.open(this);

		// Load Native library..
		rtspLib = new RtspLibManager(this);

		// If the package name contains vmax, the last label becomes Help. This happens before the
		// adapter is built from listItem.
		String packageName = rtspLib.pm.getPackageName();
		if (packageName.indexOf("vmax") != -1) { // help menu name
			listItem[listItem.length - 1] = "Help";
		}

		rtspLib.loadRtspLib();

		// get Service Intent
		serviceIntent = new Intent(this, pushService.class);

		setListAdapter(new MenuListView(this));

		// The network request runs on its own thread, because recent Android versions reject
		// network I/O on the main thread.
		thread = new Thread(runnable);
		thread.start();

	}

	public int getDisplayWidth() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = display.getWidth(); // deprecated

		return width;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("cs", "ListView_Click_Item : " + position);
		int item = position;

		// Positions 0 to 2 match listItem; any other position does nothing.
		switch (item) {
		case 0: // Live Viewer
		{
			Intent i_1 = new Intent(this, DeviceActivity.class);
			startActivity(i_1);
		}
			break;
		case 1: // review
			startActivity(new Intent(this, ReView.class));
			break;
		case 2: // About
		{
			Intent i_3 = new Intent(this, About_Activity.class);
			startActivity(i_3);
		}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens an exit dialog instead of finishing. super.onKeyDown is never called, so no
		// key gets Activity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.EXIT))
					.setMessage(getResources().getString(R.string.EXIT_MSG))
					.setNeutralButton(getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// System.exit ends the process, and onDestroy may never run,
									// so the database is closed here first.
									finish();
									dbHandler.close();
									System.exit(0);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.CANCEL),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		dbHandler.close();
		super.onDestroy();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			try {
				// Connects to a fixed URL with a 3000 ms connect timeout, then disconnects and
				// discards the result. An IOException is only printed.
				URL url = new URL("http://www.google.com");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(3000);
				conn.connect();
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public class MenuListView extends ArrayAdapter {

		Activity context;

		public MenuListView(Activity context) {
			super(context, R.layout.menu_list_row, listItem);
			this.context = context;
		}

		/**
		 * Inflates a new row on each call. The label comes from listItem[position] and the icon is
		 * picked by position, so positions beyond 2 get no icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.menu_list_row, null);
			TextView textView = (TextView) row.findViewById(R.id.textrow1);
			textView.setText(listItem[position]);
			ImageView imav = (ImageView) row.findViewById(R.id.imgv_menu_list_row);
			switch (position) {
			case 0:
				imav.setBackgroundResource(R.drawable.icon_live_cam);
				break;

			case 1:
				imav.setBackgroundResource(R.drawable.icon_screenshotview);
				break;
			case 2:
				imav.setBackgroundResource(R.drawable.icon_about);
				break;
			}
			return row;
		}
	}
}
