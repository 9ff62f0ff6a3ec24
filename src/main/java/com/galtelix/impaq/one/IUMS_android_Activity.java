/*
 * Has no view of its own: each time it is created it starts the main menu, then finishes, so Back
 * never returns to it.
 */
package com.galtelix.impaq.one;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher and the target of push notifications: opens the main menu and closes itself.
 */
public class IUMS_android_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MenuList.class));
		finish();
	}
}
