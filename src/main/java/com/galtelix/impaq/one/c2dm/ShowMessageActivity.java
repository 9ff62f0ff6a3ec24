/*
 * Puts the push text into one TextView that fills the screen; when the extra is missing,
 * getStringExtra returns null and the view shows no text.
 */
package com.galtelix.impaq.one.c2dm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the push message handed over in the "PUSH" extra.
 */
public class ShowMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText(getIntent().getStringExtra("PUSH"));
		setContentView(message);
	}
}
