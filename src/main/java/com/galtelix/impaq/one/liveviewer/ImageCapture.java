/*
 * Saves a Bitmap as a JPEG file in a folder on external storage, named from the app package, and
 * plays a shutter sound on success. The file name is a timestamp. It comes from the system clock
 * for packages containing "sdvr", and otherwise from the native DVR clock plus a running counter.
 * When the DVR time gives a year outside 1971 to 2037, the system clock is used instead.
 * imageCaptureStart returns 0 on success, or the negative code from imageSave.
 */
package com.galtelix.impaq.one.liveviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ImageCapture {

	//Var
	private String filePath;
	private File file;
	private Context context;
	/**
	 * The flag is set false in the constructor and after each successful save.
	 */
	public boolean captureFlag;
	/**
	 * The sound object is static and shared by every instance, so each new ImageCapture releases
	 * the previous one before replacing it.
	 */
	public static SoundEffect sound;

	private String nameTemp;
	/**
	 * The counter is used only for DVR-time names and runs from 1 to 999.
	 */
	private int mImageCount = 0;
	ImageCapture(Context context){
		this.context=context;	
		captureFlag=false;
		nameTemp = "";
		String packageName = context.getPackageName();
		packageName = getFolderName(packageName);			//서비스마다 폴더 이름 결정하여 줌
		// The folder lies directly under the external storage root. It is created on first use by
		// the name builders, not here.
		filePath = Environment.getExternalStorageDirectory().getPath()+"/"+packageName;
        file = new File(filePath,"");							//저장 디렉토리 지정
        // The pool of the instance replaced here is used by no one any more.
        if(sound != null) sound.release();
        sound = new SoundEffect(context);
	}
	/**
	 * The first substring match picks the folder name, and a package matching none of them is
	 * returned unchanged as the folder name. For example, "com.galtelix.impaq.one" contains
	 * "impaq" and maps to "impaq".
	 */
	public String getFolderName(String packageName){
        if(packageName.indexOf("nadatel.iums") != -1)			//패키지 이름을 기준으로 폴더 이름을 결정해줌. 
        {
        	packageName = "iUMS-Lite";
        }
        else if(packageName.indexOf("nadatel.sdvrviewer") != -1)
        {
        	packageName = "sDVR-Viewer";
        }
        else if(packageName.indexOf("speco.specoplayer") != -1)
        {
        	packageName = "SpecoPlayer";
        }
        else if(packageName.indexOf("vq.vdvr") != -1)
        {
        	packageName = "vDVR-Client";
        }
        else if(packageName.indexOf("blackhawk") != -1)
        {
        	packageName = "Black";
        }
        else if(packageName.indexOf("hdconnect") != -1)
        {
        	packageName = "HD-Connect";
        }
        else if(packageName.indexOf("iviewhd") != -1)
        {
        	packageName = "i-ViewHD";
        }
        else if(packageName.indexOf("md.mdviewer") != -1)
        {
        	packageName = "MD-Viewer";
        }
        else if(packageName.indexOf("mgate") != -1)
        {
        	packageName = "Mgate";
        }
        else if(packageName.indexOf("vmax") != -1)
        {
        	packageName = "VMAX_HD";
        }
        else if(packageName.indexOf("vonnic") != -1)
        {
        	packageName = "Microcam";
        }
        else if(packageName.indexOf("y3k") != -1)
        {
        	packageName = "Xvision";
        }
        else if(packageName.indexOf("impaq") != -1)
        {
        	packageName = "impaq";
        }
        else if(packageName.indexOf("impaq") != -1)
        {
        	packageName = "WatchBot HD";
        }
        
        return packageName;
	}
	public int imageCaptureStart(Bitmap capImage)
	{
		nameTemp = "";
		if(context.getPackageName().indexOf("sdvr") != -1){				//sdvr-viewer일 경우 시스템 시간으로 파일 이름 결정
			nameTemp = getCaptureFilename();
		}else{
			nameTemp = getCaptureFileNameforDvrTime();
			if(nameTemp.equals("ERR_YEAR"))		//DVR 시간이 올바르지 않을 경우
			{
				nameTemp = getCaptureFilename(); //시스템 날자로 세이브
			}
			
		}
		int saved = imageSave(capImage,nameTemp);
		if(saved == 1){
			// The sound plays only after the file was actually written.
			sound.soundPlay_Screenshot();		//효과음 재생
		}
		
		// 0 after a successful save, else imageSave's -1 (cannot open) or -2 (write error).
		return saved == 1 ? 0 : saved;
	}

	private String getCaptureFileNameforDvrTime() {
		// The reset happens before the increment, so after 999 the next value is 1 and the value
		// never goes beyond 999.
		if(mImageCount >= 999){
			mImageCount = 0;
		}
		String s = "";
		int sec = getDvrSeconds();
		s = sec+"";
		// Appending three zeros turns the DVR seconds into milliseconds as text; for example,
		// 1500000000 becomes "1500000000000".
		s = s+"000";
		
		if(!file.exists()) 
        {
            file.mkdirs();
        }
		String rDate = "";
		long time = Long.parseLong(s);
		// Adding the counter puts 1 to 999 into the millisecond part, so captures within the same
		// DVR second get distinct names, such as _001 and then _002.
		time += ++mImageCount;
		Log.i("cs","====Long Parse : " +time);
			SimpleDateFormat sdf = null;
			
			sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
			// GMT is used so the DVR time is formatted as it is, with no shift for the phone's
			// time zone.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			rDate = sdf.format(new Date(time));
			
			// Only years 1971 to 2037 are accepted; for example, a DVR value of 0 seconds formats
			// as 1970 and returns "ERR_YEAR".
			if(Integer.parseInt(rDate.substring(0,4)) > 1970 && Integer.parseInt(rDate.substring(0,4)) < 2038 ){
				Log.i("cs", "============DATE :" + rDate);
				
				return file.getAbsolutePath()+"/"+rDate+".jpg";			
			}else{
				Log.i("cs", "ERR_YEAR!!!!!!!!!!!!!!!!!!!  YEAR :" + rDate.substring(0,4));
				return "ERR_YEAR";
			}
		}

	private String getCaptureFilename()
	{
		Log.i("cs","============Save DIR : "+file.getPath());
		if(!file.exists()) 
        {
            file.mkdirs();
        }
		
		// This path uses the phone's default time zone and the real milliseconds, with no counter.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		String registDate = format.format(new Date());
		String Temp = file.getAbsolutePath()+"/"+ registDate+".jpg";
		return Temp;
	}
	private int imageSave(Bitmap bitmap, String tempPath)
	{
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();			//bitmap을 바이트 배열 스트림으로 바꿔줌
		// The bitmap is encoded at quality 100, the highest JPEG setting, into memory first and
		// then written to the file in one go.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);		

		byte[] save = byteArray.toByteArray();
		// try-with-resources closes the stream on both the success and the error paths. A missing
		// directory or a path that cannot be opened returns -1, and a write error returns -2.
		try (FileOutputStream fos = new FileOutputStream(tempPath)) {			//스트림에서 바이트 배열을 파일로 바꿔 전달 . 
				fos.write(save);
				fos.flush();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("cs","FileNotFoundException");
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("cs","IOException");
				return -2;
			}
			
			Log.i("cs","===========ImageSave");
			captureFlag=false;
		return 1;
	}
	/**
	 * Gives the DVR's current time in seconds; the name builder above turns it into milliseconds.
	 */
	native int getDvrSeconds(); //native에서 dvr 현재 시간값(초)을 가져오기 위한 함수

}
