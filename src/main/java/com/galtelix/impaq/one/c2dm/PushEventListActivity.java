package com.galtelix.impaq.one.c2dm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.galtelix.impaq.one.R;

/**
 * Shows the pushevnetlist layout and keeps its EVENT_LIST ListView in lv.
 */
public class PushEventListActivity extends Activity{

	ListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushevnetlist);
		
		lv = (ListView)findViewById(R.id.EVENT_LIST);
		
		
	}
}
