/*
 * Copies the device name and address from SelectedDeviceInfor into the header, binds sixteen
 * channel boxes and a live/playback spinner, and waits for the button. On a click it writes every
 * box into SelectedDeviceInfor.ch before checking the count. A valid count also sets the static
 * playback and ten-minute flags, then starts LiveView, adding a PlayBackDate for today only in
 * playback mode.
 */
package com.galtelix.impaq.one.liveviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galtelix.impaq.one.R;

import java.util.Calendar;

/**
 * Chooses the channels of the selected device, live or playback, and the ten-minute limit, then
 * opens LiveView. LiveView reads the statics below while it is constructed.
 */
public class ChannelSelect extends Activity {
	public static boolean plabackMode = false;
	public static boolean ten_min_cheker = false;
	public static boolean JNI_ERR = false;
	public static final boolean ONE_CHANNEL_MODE = false;

	/**
	 * LiveView shows four splits, so no more channels than that can be chosen.
	 */
	private static final int MAX_SELECT = 4;

	/**
	 * The array takes its size from the shared channel array, while onCreate fills it from sixteen
	 * ids, so that array must hold at least sixteen entries; the click loop walks the same length.
	 */
	private CheckBox[] chBox = new CheckBox[SelectedDeviceInfor.ch.length];
	private Spinner playType;
	private CheckBox tenMinChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.channelselect);

		((TextView) findViewById(R.id.tv_device)).setText(SelectedDeviceInfor.device);
		((TextView) findViewById(R.id.tv_ip)).setText(SelectedDeviceInfor.ip + ":" + SelectedDeviceInfor.port);

		int[] ids = { R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4, R.id.ch5, R.id.ch6, R.id.ch7, R.id.ch8,
				R.id.ch9, R.id.ch10, R.id.ch11, R.id.ch12, R.id.ch13, R.id.ch14, R.id.ch15, R.id.ch16 };
		for (int i = 0; i < ids.length; i++)
			chBox[i] = (CheckBox) findViewById(ids[i]);

		playType = (Spinner) findViewById(R.id.SP_PLAYTYPE);
		ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { getString(R.string.LIVEVIEW), getString(R.string.PLAYBACK) });
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playType.setAdapter(types);

		tenMinChecker = (CheckBox) findViewById(R.id.checker);
		findViewById(R.id.btn_slt_ch).setOnClickListener(selectClick);
	}

	View.OnClickListener selectClick = new View.OnClickListener() {
		public void onClick(View v) {
			int count = 0;
			// Every box is copied into the shared array before the count is checked, so a refused
			// choice still replaces the previous selection there.
			for (int i = 0; i < chBox.length; i++) {
				SelectedDeviceInfor.ch[i] = chBox[i].isChecked();
				if (SelectedDeviceInfor.ch[i])
					count++;
			}

			// With five boxes checked, count is 5, which is above MAX_SELECT, so only the second
			// toast appears and nothing is started.
			if (count == 0) {
				Toast.makeText(ChannelSelect.this, getString(R.string.CHANNEL_SEL_ERR_1), Toast.LENGTH_SHORT).show();
			} else if (count > MAX_SELECT) {
				Toast.makeText(ChannelSelect.this, getString(R.string.CHANNEL_SEL_ERR_2), Toast.LENGTH_SHORT).show();
			} else {
				// position 1 of the spinner is PLAYBACK
				plabackMode = playType.getSelectedItemPosition() == 1;
				ten_min_cheker = tenMinChecker.isChecked();

				Intent i = new Intent(ChannelSelect.this, LiveView.class);
				if (plabackMode) {
					// Calendar months count from 0, so the plus one gives the 1 to 12 range that
					// PlayBackDate keeps; January becomes 1.
					Calendar today = Calendar.getInstance();
					i.putExtra("PlayBackDate", new PlayBackDate(today.get(Calendar.YEAR),
							today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)));
				}
				startActivity(i);
			}
		}
	};
}
