/*
 * Keeps the push registration id under one key in a private SharedPreferences file named
 * pushInfor.
 */
package com.galtelix.impaq.one.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public class PushXMLManager {

	public final static String XML_FILE_NAME = "pushInfor";

	public final static String KEY_PUSH_DEVICE_ID = "PUSH_DEVICE_ID";

	public final static String GET_ID_ERR = "ID_ERR";

	private SharedPreferences sPref = null;
	private SharedPreferences.Editor sPrefEdit = null;

	public PushXMLManager(Context ctx) {
		sPref = ctx.getSharedPreferences(XML_FILE_NAME, Context.MODE_PRIVATE);
		sPrefEdit = sPref.edit();
	}

	/**
	 * Returns GET_ID_ERR when no id has been stored, and C2DMReceiver treats that as not
	 * registered.
	 */
	public String getPhoneID() {
		return sPref.getString(KEY_PUSH_DEVICE_ID, GET_ID_ERR);
	}

	public boolean setPhoneID(String PhoneID) {
		sPrefEdit.putString(KEY_PUSH_DEVICE_ID, PhoneID);

		// commit writes synchronously and reports whether the write succeeded.
		return sPrefEdit.commit();
	}
}
