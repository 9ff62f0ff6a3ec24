/*
 * Shows the app name and "VER <versionName>" on a portrait screen with no title bar. It reveals
 * the help section only when the package name contains "vmax".
 */
package com.galtelix.impaq.one.about;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtelix.impaq.one.R;

public class About_Activity extends Activity {
	TextView appName;
	TextView appVer;
	PackageInfo packageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.about);

		appName = (TextView) findViewById(R.id.appname);
		appVer = (TextView) findViewById(R.id.appver);
		packageInfo = getPackageInfo(this);
		String getVersionName = packageInfo.versionName;
		String getAppName = getResources().getString(R.string.app_name);

		appName.setText(getAppName);
		// For example, a VER string of "Version" and a versionName of 1.2 produce "Version 1.2".
		appVer.setText(new StringBuilder(getResources().getString(R.string.VER))
						.append(" ").append(getVersionName).toString());
		// indexOf matches "vmax" anywhere in the package name, not only as a whole segment.
		if (packageInfo.packageName.indexOf("vmax") != -1) {
			helpTextViewEnable();
		}
	}

	public void helpTextViewEnable() {
		LinearLayout v = (LinearLayout) findViewById(R.id.help);
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up this activity's own package via getPackageName(), not the package of the passed
	 * context, and returns null when the lookup throws NameNotFoundException.
	 */
	public PackageInfo getPackageInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
		}
		return info;
	}
}
