/*
 * Wraps the private preferences file "pre", which stores the WMS user ID, password and
 * cloud-service flag. Each instance keeps one editor, and every save commits it at once.
 * Subclasses such as RtspLibManager reuse pref and prefEdit to keep their own keys in the same
 * file.
 */
package com.galtelix.impaq.one.accountsetting;

import android.content.Context;
import android.content.SharedPreferences;

public class SetupXMLManager {
	public SharedPreferences pref;
	public SharedPreferences.Editor prefEdit;

	public static final String SHARED_XML_NAME = "pre";
	public static final String SHARED_CLOUD_SERVICE_KEY = "CLOUD_SERVICE";
	public static final String SHARED_WMS_ID_KEY = "WMS_ID";
	public static final String SHARED_WMS_PASS_KEY = "WMS_PASS";
	/**
	 * The load methods fall back to these values when a key is unset, so a caller cannot tell an
	 * unset value from a saved one equal to it.
	 */
	public static final String ERR_WMS_ID_NULL = "";
	public static final String ERR_WMS_PASS_NULL = "";

	public static final int PUSH_ALRAM_VALUE_ERR = -1;
	public static final int PUSH_ALRAM_VALUE_NO = 0;
	public static final int PUSH_ALRAM_VALUE_YES = 1;

	public SetupXMLManager(Context context) {
		this.pref = context.getSharedPreferences(SHARED_XML_NAME, Context.MODE_PRIVATE);
		// One editor is reused for the object's lifetime. commit() writes synchronously and
		// returns false when the write fails.
		this.prefEdit = pref.edit();
	}

	public boolean saveWMSuserID_XML(String WMSuserID) {
		prefEdit.putString(SHARED_WMS_ID_KEY, WMSuserID);
		return prefEdit.commit();
	}

	public boolean saveWMSuserPASS_XML(String WMSuserPass) {
		prefEdit.putString(SHARED_WMS_PASS_KEY, WMSuserPass);
		return prefEdit.commit();
	}

	public String loadWMSuserID_XML() {
		return pref.getString(SHARED_WMS_ID_KEY, ERR_WMS_ID_NULL);
	}

	public String loadWMSuserPASS_XML() {
		return pref.getString(SHARED_WMS_PASS_KEY, ERR_WMS_PASS_NULL);
	}

	public boolean loadCloudServiceFlag_XML() {
		// Returns false until a flag has been saved.
		return pref.getBoolean(SHARED_CLOUD_SERVICE_KEY, false);
	}  
	
	public boolean saveCloudServiceFlag_XML(boolean flag) {
		prefEdit.putBoolean(SHARED_CLOUD_SERVICE_KEY, flag);
		return prefEdit.commit();
	}

}
