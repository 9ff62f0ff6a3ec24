/*
 * Reads this app's own package record once, at construction, and exposes its package name and
 * version code. If the lookup fails, the exception is only printed and packageInfo stays null.
 */
package com.galtelix.impaq.one;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppPakageManager {

	private PackageInfo packageInfo = null;

	private PackageManager pm = null;

	public AppPakageManager(Context context) {
		pm = context.getPackageManager();

		try {
			// The record is requested with signature data, though only the name and version code
			// are read back.
			packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getPackageName() {
		return packageInfo.packageName;
	}

	public int getVersionCode() {
		return packageInfo.versionCode;
	}

}
