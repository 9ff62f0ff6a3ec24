/*
 * Lists the stored device names in a multiple-choice list and deletes the checked ones once the
 * user confirms in a dialog. The list is rebuilt in onResume and again after each delete. A device
 * whose push flag is set is kept, and an error dialog reports it. When no device is left, building
 * the list fails and the activity closes itself.
 */
package com.galtelix.impaq.one.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galtelix.impaq.one.DBHandler;
import com.galtelix.impaq.one.R;

import java.util.ArrayList;

public class DeviceDelete extends Activity{
	private DBHandler dbHandler;
	private Button btn_Delete;
	private ListView lv;
	/**
	 * This cursor stays open while the list is shown. It is closed before each rebuild and in
	 * onDestroy.
	 */
	private Cursor deviceNameCursor;	//db Query의 결과 커서 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.devicedelete);
		setTitle(getResources().getString(R.string.DELETE_DEVICE));
		dbHandler = DBHandler.open(this);
		
		lv = (ListView)findViewById(R.id.listdelete);
		btn_Delete = (Button) findViewById(R.id.btn_delete);
		btn_Delete.setOnClickListener(mClickLisetener);
	}
	
	/**
	 * 리스트에서 선택한 디바이스들의 로우를 제거하는 함수
	 * 푸시가 설정된 디바이스가 있으면 -1을 반환
	 */
	public int deleteRow(){
		int ret = 0;
		// With an ArrayAdapter each item id equals its position, so the ids can be cast to int and
		// used as list positions.
		long [] checkItemIdx = lv.getCheckItemIds();
		ArrayList<String> checkedItemName = new ArrayList<String>();
		// All checked names are collected before anything is deleted, so rows removed during the
		// loop cannot shift the positions being read.
		for(int i = 0; i < checkItemIdx.length;i++){
			Object o = lv.getItemAtPosition((int)checkItemIdx[i]);
			checkedItemName.add(o.toString());
		}
		for(int i = 0; i < checkedItemName.size(); i++){
		String deviceName = checkedItemName.get(i);
		System.out.println("getName : "+deviceName);
		Cursor c = dbHandler.selectPushFlag(deviceName);
		// A name with no row in the push-flag query is neither deleted nor counted as a failure.
		if(c.moveToFirst()){
			int columnIdx = c.getColumnIndex("push");
				// A pushed device sets -1 but the loop goes on; for example, with A (push 0) and B
				// (push 1) checked, A is deleted, B stays, and -1 is returned.
				if(c.getInt(columnIdx) == 1){
					ret = -1;
				}else{
					dbHandler.deviceDeleteLow(deviceName);
				}
			}
			if(c != null){
				c.close();
			}
		}
		return ret;
	}
	
	/**
	 * 디바이스 이름 리스트를 구성하는 함수
	 */
	public void listviewContent() {
		try{		 
		// The cursor of the previous build is closed before it is replaced.
		if(deviceNameCursor != null){
			deviceNameCursor.close();
		}
		deviceNameCursor = dbHandler.selectDevice(); //모든 디바이스의 이름과 아이피 가져옴		
		// On an empty table moveToFirst fails and the first getString below throws
		// CursorIndexOutOfBoundsException. The catch then closes the screen, so deleting the last
		// device leaves this activity.
		deviceNameCursor.moveToFirst();
		ArrayList<String> arrlist = new ArrayList<String>();
		do{
			// Only names go into the adapter; deleteRow later maps the checked items back to rows
			// by name.
			String s = deviceNameCursor.getString(1);	//1번 컬럼이 이름부분
			arrlist.add(s);
			Log.i("cs", "========"+ s + "==========");
		}while(deviceNameCursor.moveToNext()); //모두 순회하면서 저장
		/** arrayAdapter 선언*/
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this,
	               android.R.layout.simple_list_item_multiple_choice,arrlist);
		lv.setAdapter(sAdapter);
		// Multiple-choice mode is what makes getCheckItemIds in deleteRow return the checked
		// items.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}catch(CursorIndexOutOfBoundsException e){
			finish();
		}
	}
	
	
	/**
	 * 삭제의사 최종 확인
	 */
	private void deleteCheck(){
		new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.DELETE_QUESTION)).
		setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
					// The error dialog reports only that some checked device was kept; the other
					// checked devices are already deleted by then.
					if(deleteRow() == -1)
					{
						errorDialog(getResources().getString(R.string.DELETE_FAIL)
										,getResources().getString(R.string.DELETE_FAIL_MSG));
					}				
					// The list is rebuilt whether or not some rows were kept, so it shows the
					// table as it is now.
					listviewContent(); 	
			}		
		}).setNegativeButton
			(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			
			// Cancel does nothing beyond dismissing the dialog, so no row is touched.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * 삭제 실패시 보여줄 에러메시지를 출력하는 함수
	 */
	private void errorDialog(String title, String msg){
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
				
			}
		})
		.show();
	}

	/**
	 * 삭제 버튼 클릭시 삭제 확인 창 표시
	 */
	View.OnClickListener mClickLisetener = new View.OnClickListener() {
		public void onClick(View v) {
			deleteCheck();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(deviceNameCursor != null){
			deviceNameCursor.close();
		}
		if(dbHandler != null){
			dbHandler.close();
			
		}
	}
	
	
	/*
	 * 화면 복귀 시 리스트 갱신
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so this is where the list is first built.
		listviewContent();
	}
}
