/*
 * Shows a form for a new device (name, address, port, site ID and password), checks the entries
 * and stores them as one row through DBHandler. The handler is opened in onCreate, used by the
 * click listener and closed in onDestroy. A click reads all fields, runs the checks in order and
 * shows the first failure as a toast. Only when every check passes is the row inserted. The screen
 * closes only after a successful insert; a name already stored keeps it open with the entries
 * intact.
 */
package com.galtelix.impaq.one.liveviewer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galtelix.impaq.one.DBHandler;
import com.galtelix.impaq.one.Device_Info;
import com.galtelix.impaq.one.R;

public class DeviceAdd_Activity extends Activity{
	
	private Button btn_add;
	private EditText et_device_Name;
	private EditText et_ip_Addr;
	private EditText et_port;
	private EditText et_site_id;
	private EditText et_site_passwd;
	
	private Device_Info device_Info;
	private DBHandler dbHandler; 
	
	private Boolean deviceAddFlag;

	
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by screen width: a width at or below
        // SelectedDeviceInfor.OPTIMUS_ONE_WIDTH gets the _320 layout, any wider screen the regular
        // one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getResources().getString(R.string.DEVICE_ADD));
        if(getDisplayWidth() <= SelectedDeviceInfor.OPTIMUS_ONE_WIDTH){
			setContentView(R.layout.deviceadd_320);        	
        }else{
			setContentView(R.layout.deviceadd);        	
        }
        // The handler stays open for the life of the activity because every click queries and
        // inserts through it.
        dbHandler = DBHandler.open(this);		//디비 핸들러 오픈
        
        // This one object is reused across clicks and is filled only when all checks pass, so an
        // earlier failed click leaves nothing in it to insert.
        device_Info = new Device_Info();
        deviceAddFlag = false;
        
        et_device_Name = (EditText) findViewById(R.id.et_dev_name);			//디바이스 이름 받는 핸들러 
        et_ip_Addr = (EditText)findViewById(R.id.et_ip_addr);					//아이피 받는 핸들러
        et_port = (EditText) findViewById(R.id.et_port);						//포트받는 핸들러
        et_site_id = (EditText) findViewById(R.id.et_site_id);							//사이트아이디 받는 핸들러
        et_site_passwd = (EditText) findViewById(R.id.et_site_passwd);						//사이트 비밀번호 받는 핸들러
        btn_add = (Button) findViewById(R.id.btn_add);						//추가버튼 핸들러 
        
        // The port and site ID fields start filled, so the user only has to type the name, address
        // and password.
        et_port.setText("5445");
        et_site_id.setText("admin");
        
        btn_add.setOnClickListener(mClickListener);
    }
	

	/**
	 * Validation fills device_Info and sets deviceAddFlag; the insert step below runs only when
	 * that flag ends up true.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
				String devName = et_device_Name.getText().toString();
				String devIpAddr = et_ip_Addr.getText().toString();
				String site_Id = et_site_id.getText().toString();
				String site_Pw = et_site_passwd.getText().toString();
				// The flag is cleared on every click so that a success on an earlier click cannot
				// carry over into this one.
				deviceAddFlag = false;
				// The duplicate-address lookup runs before the port is parsed, so it happens even
				// when the port field is not a number.
				boolean isExistDevice = dbHandler.isExistDevice(devIpAddr);
				
			try {
	    		// An empty or non-numeric port throws here before any other check runs, so the
	    		// catch shows ERR_6 even when, for example, the name is also empty.
	    		int devPort  = Integer.parseInt(et_port.getText().toString());
				
				// Checks run in a fixed order and only the first failure is shown: name, address,
				// duplicate address, port above zero, site ID, password. The port has no upper bound
				// here.
				if(devName.length() < 1)
				{
   					Toast.makeText(DeviceAdd_Activity.this, 
   							getResources().getString(R.string.DEVICE_ADD_ERR_1),
   							Toast.LENGTH_SHORT).show();
				}
				else if(devIpAddr.length() < 1)
				{
   					Toast.makeText(DeviceAdd_Activity.this, 
   							getResources().getString(R.string.DEVICE_ADD_ERR_2),
   							Toast.LENGTH_SHORT).show();
				}
				else if(isExistDevice)
				{
   					Toast.makeText(DeviceAdd_Activity.this,
   							getResources().getString(R.string.DEVICE_ADD_ERR_7),
   							Toast.LENGTH_SHORT).show();

				}
				else if (devPort <= 0)
				{
   					Toast.makeText(DeviceAdd_Activity.this, 
   							getResources().getString(R.string.DEVICE_ADD_ERR_3),
   							Toast.LENGTH_SHORT).show();
				}
				else if(site_Id.length() < 1)
				{
   					Toast.makeText(DeviceAdd_Activity.this, 
   							getResources().getString(R.string.DEVICE_ADD_ERR_4),
   							Toast.LENGTH_SHORT).show();
				}
				else if(site_Pw.length() < 1)
				{
   					Toast.makeText(DeviceAdd_Activity.this, 
   							getResources().getString(R.string.DEVICE_ADD_ERR_5),
   							Toast.LENGTH_SHORT).show();
				}
				else{
						deviceAddFlag = true;
				 
						device_Info.setDeviceName(devName);
						device_Info.setIP_Addr(devIpAddr);
						device_Info.setPort(devPort);
						device_Info.setSiteID(site_Id);
						device_Info.setSitePasswd(site_Pw);
						// The channel count is not taken from the form; every added device gets
						// 16.
						device_Info.setCH_No(16);
				}
	    	}catch (NumberFormatException e) {
   					Toast.makeText(DeviceAdd_Activity.this, 
   							getResources().getString(R.string.DEVICE_ADD_ERR_6),
   							Toast.LENGTH_SHORT).show();
			}	
	    	
			if(deviceAddFlag == true)	//입력 정보를 얻은게 문제 없을 경우
    		{	
    				String device_name = device_Info.getDeviceName();
    				String addr = device_Info.getIP_Addr();
    				int port = device_Info.getPort();
    				String site_id = device_Info.getSiteID();
    				String site_pw = device_Info.getSitePassword();
    				int ch = device_Info.getCH();
					// The values are read back from device_Info rather than from the fields, so
					// the insert stores exactly what passed validation.
					Long db = dbHandler.deviceInsert(device_name, addr, port, site_id, site_pw, ch);
					Log.i("cs", "DB : "+db);
					// An insert result of -1 means deviceInsert found this name already stored.
					if(db == -1)
					{
   					Toast.makeText(DeviceAdd_Activity.this, 
   							getResources().getString(R.string.DEVICE_NAME_EXIST),
   							Toast.LENGTH_SHORT).show();
					}
					else{
							Toast.makeText(DeviceAdd_Activity.this, R.string.DEVICE_ADD_SUCCESS,
									Toast.LENGTH_SHORT).show();
						// finish() follows only a successful insert; on any failure the activity
						// stays open.
						finish();
					}
    		}
			
			// These logs run on every click, including failed ones, and show whatever device_Info
			// last held.
			Log.i("cs", "DeviceName : "+ device_Info.getDeviceName());
			Log.i("cs", "IP/HOST NAME : "+device_Info.getIP_Addr());
			Log.i("cs", "PORT : " + device_Info.getPort());		
		}
	};

	/** 디스플레이 사이즈 받아오기 **/
    public int getDisplayWidth(){
    	// The width comes from the default display through the window service, and the result
    	// picks the layout in onCreate.
    	WindowManager w =(WindowManager)getSystemService(WINDOW_SERVICE);
    	Display d = w.getDefaultDisplay();
    		
    	return d.getWidth();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handler opened in onCreate, after which the click listener can no longer use
		// it.
		dbHandler.close();
	}
}
