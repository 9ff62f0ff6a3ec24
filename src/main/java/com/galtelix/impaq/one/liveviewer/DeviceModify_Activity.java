/*
 * Edits an already stored device whose name arrives in the "device_name" extra of the starting
 * intent. The name is the key of the row and is shown read-only; the other fields can be changed.
 * onResume loads the stored values into device_info and the fields. A click on the modify button
 * checks the fields, writes them through deviceUpdate, and closes the screen only after a stored
 * change. The DB handler is opened in onCreate and closed in onDestroy.
 */
package com.galtelix.impaq.one.liveviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtelix.impaq.one.DBHandler;
import com.galtelix.impaq.one.Device_Info;
import com.galtelix.impaq.one.R;

public class DeviceModify_Activity extends Activity{
	
	private Button btn_modify;
	private TextView et_device_Name;
	private EditText et_ip_Addr;
	private EditText et_port;
	private EditText et_site_id;
	private EditText et_site_passwd;
	private EditText et_ch;
	
	private Device_Info device_info;
	private DBHandler dbHandler; 
	
	private Intent getIntentDeviceName;
	private String device_name;


    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getResources().getString(R.string.EDIT_DEVICE));
        
    	if(getDisplayWidth() <= SelectedDeviceInfor.OPTIMUS_ONE_WIDTH){
    		setContentView(R.layout.devicemodify_320);
    	}else{
    		setContentView(R.layout.devicemodify);
    	}
        
        getIntentDeviceName = getIntent();
        // The extra must be present: getExtras() or get() returning null would throw here, before
        // the layout is used.
        device_name = getIntentDeviceName.getExtras().get("device_name").toString(); //전 액티비티에서 받은 디바이스 이름
    
        device_info = new Device_Info();
        dbHandler = DBHandler.open(this);		//디비 핸들러 오픈

        
        // The name is shown in a TextView, not an EditText, because it is the key passed to
        // deviceUpdate and cannot be changed here.
        et_device_Name = (TextView) findViewById(R.id.et_dev_name);			//디바이스 이름 받는 핸들러 
        et_ip_Addr = (EditText) findViewById(R.id.et_ip_addr);					//아이피 받는 핸들러
        et_port = (EditText) findViewById(R.id.et_port);						//포트받는 핸들러
        et_site_id = (EditText) findViewById(R.id.et_site_id);							//사이트아이디 받는 핸들러
        et_site_passwd = (EditText) findViewById(R.id.et_site_passwd);						//사이트 비밀번호 받는 핸들러
        btn_modify = (Button) findViewById(R.id.btn_modify);						//수정버튼 핸들러 
        btn_modify.setOnClickListener(mClickListener);
        
    }
	
	/**
	 * 버튼 리스너
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			
			// Only btn_modify is handled; any other view id falls to the default branch and does
			// nothing.
			int viewId = v.getId();
			
			switch(viewId)
			{
			case R.id.btn_modify:
				
				String addr = et_ip_Addr.getText().toString();
				String site_id = et_site_id.getText().toString();
				String site_pw = et_site_passwd.getText().toString();

				try 
				{			
		    		// A non-numeric or empty port throws before any other check runs, so ERR_6 is
		    		// shown even when other fields are empty too.
		    		int port  = Integer.parseInt(et_port.getText().toString());
			    	// The checks run in this order: address, port above zero, site ID, password.
			    	// They reuse the add screen's error strings and, unlike adding, do not check
			    	// for a duplicate address.
			    	if(addr.length() < 1)
			    	{
	   					Toast.makeText(DeviceModify_Activity.this, 
	   							getResources().getString(R.string.DEVICE_ADD_ERR_2),
	   							Toast.LENGTH_SHORT).show();
			    	}
			    	else if (port <= 0)
			    	{
	   					Toast.makeText(DeviceModify_Activity.this, 
       							getResources().getString(R.string.DEVICE_ADD_ERR_3),
       							Toast.LENGTH_SHORT).show();
			    	}
			    	else if(site_id.length() < 1)
			    	{
	   					Toast.makeText(DeviceModify_Activity.this, 
       							getResources().getString(R.string.DEVICE_ADD_ERR_4),
       							Toast.LENGTH_SHORT).show();
			    	}
			    	else if(site_pw.length() < 1)
			    	{
	   					Toast.makeText(DeviceModify_Activity.this, 
       							getResources().getString(R.string.DEVICE_ADD_ERR_5),
       							Toast.LENGTH_SHORT).show();
			    	}
			    	else
			    	{
			    		device_info.setDeviceName(device_name);
			    		device_info.setIP_Addr(addr);
			    		device_info.setPort(port);
			    		device_info.setSiteID(site_id);
			    		device_info.setSitePasswd(site_pw);
			    		// The channel count is fixed at 16, the same as in onResume.
			    		device_info.setCH_No(16);
					
			    		// The success toast and finish() follow only a stored change.
			    		Boolean b = dbHandler.deviceUpdate(
			    				device_info.getDeviceName(), 
			    				device_info.getIP_Addr(), 
			    				device_info.getPort(), 
			    				device_info.getSiteID(), 
			    				device_info.getSitePassword(), 
			    				device_info.getCH());
			    		Log.i("ss","UpdateQuery : "+ b);
			    		if (!b) {
			    			Toast.makeText(DeviceModify_Activity.this,
			    					getResources().getString(R.string.DEF_ERR), Toast.LENGTH_SHORT).show();
			    			// This break leaves the switch, so the activity stays open with the
			    			// entered values.
			    			break;
			    		}
			    		Toast.makeText(DeviceModify_Activity.this, 
			    				getResources().getString(R.string.EDIT_COMPLETE),
					   					Toast.LENGTH_SHORT).show();
			    		finish();
			    	}
		    	}catch (NumberFormatException e) 
		    	{
		    		Toast.makeText(DeviceModify_Activity.this, 
	   							getResources().getString(R.string.DEVICE_ADD_ERR_6),
	   							Toast.LENGTH_SHORT).show();
				}
			// After the catch, control falls through to this default break, which just ends the
			// click.
			default:
			break;     
			}
		}
	};
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The cursor is read at once without moving it, so getDeviceInfo has to return it already
		// on the row, with columns in the order address, port, site ID, password.
		Cursor cor = dbHandler.getDeviceInfo(device_name); //해당 이름의 디바이스 정보를 가져오기		
		String ipAddr = cor.getString(0);
		int port = cor.getInt(1);
		String site_ID = cor.getString(2);
		String site_Passwd = cor.getString(3);
		
		cor.close();
		
		device_info.setDeviceName(device_name);
		device_info.setIP_Addr(ipAddr);
		device_info.setPort(port);
		device_info.setSiteID(site_ID);
		device_info.setSitePasswd(site_Passwd);
		device_info.setCH_No(16);
		
		// Because this runs on every resume, field edits not yet saved are replaced by the stored
		// values when the activity comes back to the front.
		et_device_Name.setText(device_name);
		et_ip_Addr.setText(ipAddr);
		et_port.setText(port+"");
		et_site_id.setText(site_ID);
		et_site_passwd.setText(site_Passwd);
	}
	
	    /** 디스플레이 사이즈 받아오기 **/
    public int getDisplayWidth(){
    	WindowManager w =(WindowManager)getSystemService(WINDOW_SERVICE);
    	Display d = w.getDefaultDisplay();
    		
    	return d.getWidth();
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Closes the handler opened in onCreate.
		dbHandler.close(); //디비 연결 끊기
	}
}
