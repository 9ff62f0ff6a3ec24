/*
 * Shows the images saved in a folder on external storage as a gallery strip, newest first, with a
 * large preview and the capture time of the tapped item. onCreate and the delete dialog both
 * reload through getBitmap(), which lists and sorts the folder and decodes the files into the
 * bitmap array that ImageAdapter reads and onDestroy recycles. fileArray and bitmap share indexes,
 * so one gallery position selects both the file and its picture. Storage and folder errors end the
 * activity through a dialog.
 */
package com.galtelix.impaq.one.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.galtelix.impaq.one.R;

import java.io.File;
import java.util.Arrays;

public class ReView extends Activity {
	private Bitmap[] bitmap;
	private File[] fileArray;
	private Gallery gallery;
	/**
	 * Result of the last getBitmap(): 1 when bitmaps were loaded, -1 when the folder is missing,
	 * -2 when it is empty; onDestroy recycles only on 1.
	 */
	private int bitmapReader;
	private TextView fileDateInfo;
	private ImageView img;
	private Context context;
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.review);
		
		gallery = (Gallery) findViewById(R.id.gallery1);
		fileDateInfo = (TextView)findViewById(R.id.tv_file_info);
		
		img = (ImageView)findViewById(R.id.image1);
		img.setScaleType(ScaleType.FIT_CENTER);
		
		String packageName = getPackageName();
		String folderName = getFolderName(packageName);
		// The folder under external storage where ImageCapture saves, named by getFolderName.
		path = Environment.getExternalStorageDirectory().getPath()+"/"+folderName;
		context = this;
		
		// Storage shared with a computer over USB cannot be read here, so the activity closes
		// after the user confirms the error.
		if(getSDCardStatus() == -1){
			exitActivityDialog(getResources().getString(R.string.SD_CARD_ERR));
		}else{
			bitmapReader = getBitmap();
			if(bitmapReader != 1){
				exitActivityDialog(getResources().getString(R.string.FILE_ACC_ERR));
			}else{
				gallery.setAdapter(new ImageAdapter(this));
				gallery.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						
						img.setImageBitmap(bitmap[position]);
						
						// file names start with yyyyMMdd_HHmmss
						String fileName = fileArray[position].getName();
						// Characters 0-3, 4-5 and 6-7 give year, month and day, and 9-10, 11-12
						// and 13-14 give hour, minute and second, skipping the separator at index
						// 8; this yields text of the form yyyy-MM-dd HH:mm:ss.
						String fileDate = fileName.substring(0,4)+"-"+fileName.substring(4,6)+"-"+fileName.substring(6, 8)+" "+fileName.substring(9,11)+":"+fileName.substring(11,13)+":"+fileName.substring(13, 15);
						Log.i("cs",fileDate);
						fileDateInfo.setText(fileDate);
					}
				});
				gallery.setOnItemLongClickListener(itemLongClick);
			}
		}
	}
	
	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() { 
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Returning true marks the long press as handled.
			deleteAlretDialog(fileArray[position]);
	
			return true; 
		} 
	};
	
	private void deleteAlretDialog(final File ImageFile){
		new AlertDialog.Builder(this)
		.setMessage(ImageFile.getName())
		.setNeutralButton(
				getResources().getString(R.string.DELETE),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Boolean delete = ImageFile.delete();
						if(delete){
							Toast.makeText(context,
									getResources().getString(R.string.FILE_DEL_OK),
					                    Toast.LENGTH_SHORT).show();
					        if(getSDCardStatus() == -1){
					        	exitActivityDialog(getResources().getString(R.string.SD_CARD_ERR));
					        }else{
					        	// After a delete the folder is reread and a new adapter is built,
					        	// so gallery positions match the shortened arrays; removing the
					        	// last file makes getBitmap() return -2 and closes the activity.
					        	bitmapReader = getBitmap();
					        	if(bitmapReader != 1){
					        		exitActivityDialog(getResources().getString(R.string.FILE_ACC_ERR));
					        	}else{
					        		gallery.setAdapter(new ImageAdapter(context));
					        		// The preview and date belonged to an item whose position may
					        		// now refer to a different file, so both are cleared.
					        		img.setImageBitmap(null);
					        		fileDateInfo.setText("");
					        	}
					        }
						}else{
							Toast.makeText(context,
									getResources().getString(R.string.FILE_DEL_ERR),
					                    Toast.LENGTH_SHORT).show();
						}
						
					}
				})
		.setNegativeButton(getResources().getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	
	/**
	 * Maps the package name to the storage folder by substring match, and the first match wins; a
	 * name matching none is returned unchanged and used as the folder name.
	 */
	public String getFolderName(String packageName){
		if(packageName.indexOf("nadatel.iums") != -1){
			packageName = "iUMS-Lite";
		}else if(packageName.indexOf("nadatel.sdvrviewer") != -1){
			packageName = "sDVR-Viewer";
		}else if(packageName.indexOf("speco.specoplayer") != -1){
			packageName = "SpecoPlayer";
		}else if(packageName.indexOf("vq.vdvr") != -1){
			packageName = "vDVR-Client";
		}else if(packageName.indexOf("blackhawk") != -1){
			packageName = "Black";
		}else if(packageName.indexOf("hdconnect") != -1){
			packageName = "HD-Connect";
		}else if(packageName.indexOf("iviewhd") != -1){
			packageName = "i-ViewHD";
		}else if(packageName.indexOf("md.mdviewer") != -1){
			packageName = "MD-Viewer";
		}else if(packageName.indexOf("mgate") != -1){
			packageName = "Mgate";
		}else if(packageName.indexOf("vmax") != -1){
			packageName = "VMAX_HD";
		}else if(packageName.indexOf("vonnic") != -1){
			packageName = "Microcam";
		}else if(packageName.indexOf("y3k") != -1){
			packageName = "Xvision";
		}else if(packageName.indexOf("impaq") != -1){
			packageName = "impaq";
		}else if(packageName.indexOf("impaq") != -1){
			packageName = "WatchBot HD";
		}
		
		return packageName;
	}
	
	/**
	 * Sorts in place into descending order, newest first. It compares the eight-digit date at name
	 * positions 0-7, then the six-digit time at 9-14, then the three digits at 16-18. Each element
	 * moves ahead of every earlier element that is smaller or equal, so names with equal keys end
	 * up in the reverse of their listing order. A name that is too short or has non-digits there
	 * throws NumberFormatException or StringIndexOutOfBoundsException, which getBitmap catches.
	 */
	public File[] insertionSort(File[] arr) {
		  for( int i = 1 ; i < arr.length ; i++ ) {
		    File tmp = arr[i];
		    int j;
		    for( j = i ; j > 0 && 
		      ((Integer.parseInt(arr[j-1].getName().substring(0,8)) < Integer.parseInt(tmp.getName().substring(0,8))) ||
		      (Integer.parseInt(arr[j-1].getName().substring(0,8)) == Integer.parseInt(tmp.getName().substring(0,8)) &&
		      Integer.parseInt(arr[j-1].getName().substring(9,15)) < Integer.parseInt(tmp.getName().substring(9,15))) ||
		      (Integer.parseInt(arr[j-1].getName().substring(0,8)) == Integer.parseInt(tmp.getName().substring(0,8)) &&
		      Integer.parseInt(arr[j-1].getName().substring(9,15)) == Integer.parseInt(tmp.getName().substring(9,15)) &&
		      Integer.parseInt(arr[j-1].getName().substring(16,19)) <= Integer.parseInt(tmp.getName().substring(16,19)))); j--) {
		    	arr[j] = arr[j-1];
		    }
		    arr[j] = tmp;
		  }
		return arr;
	}
	
	/**
	 * Returns -1 only for the shared state; every other state returns 1, and a missing folder is
	 * caught later by getBitmap().
	 */
	public int getSDCardStatus(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)){
			return -1;
		}else{
			return 1;
		}
	}
	
	public int getBitmap(){
		int chkNum = 1;
		File impaqFolder = new File(path);
		
		if (!impaqFolder.exists()) {
			chkNum = -1;
        }else{
        	if (impaqFolder.list().length < 1) {
        		chkNum = -2;
            }else{
            	int fileListLengh = impaqFolder.list().length;
            	
                if(bitmap != null){
                	bitmap=null;
                }
                if(fileArray != null){
                	fileArray=null;
                }
                
                fileArray = impaqFolder.listFiles();
                
                Log.i("cs","FILE LIST : "+Arrays.toString(fileArray));
                
               // Only the first 170 entries of the sorted list, the newest, get bitmaps; the rest
               // are not shown, since the adapter counts bitmap.length.
               if (fileListLengh > 170){
               		msgAlertDialog(getResources().getString(R.string.FILE_MANY_MSG));
               		fileListLengh = 170;
               }
                
               try{
            	   fileArray = insertionSort(fileArray);
               }catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            	   // The dialog closes the activity only once it is confirmed; execution continues
            	   // below with fileArray in listing order.
            	   exitActivityDialog(
					getResources().getString(R.string.FILE_TYPE_ERR_1)
					+ " "+"'" + "SD-CARD" + "/"
					+ getFolderName(getPackageName()) +"'"
					+ " "+getResources().getString(R.string.FILE_TYPE_ERR_2));
		
               	}
                
               	bitmap = new Bitmap[fileListLengh];
                for (int iCnt = 0; iCnt < bitmap.length; iCnt++) {
                	// decodeFile returns null for a file that is not a decodable image, which
                	// leaves a null entry that shows as an empty item.
                	bitmap[iCnt] = BitmapFactory.decodeFile(fileArray[iCnt].getAbsolutePath());
                }
                
                Log.i("cs","Bitmap Create Num : "+bitmap.length);
            }
        }
		return chkNum;
	}
	
	private void exitActivityDialog(String msg){
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setNeutralButton(
				getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
		.show();
	}
	
	private void msgAlertDialog(String msg){
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setNeutralButton(
				getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
		.show();
	}
	
	public class ImageAdapter extends BaseAdapter {
        ImageAdapter(Context c) {
        	context = c;
        	// The gallery item background comes from the theme attribute, and 0 means no
        	// background when the attribute is absent.
        	TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            itemBackGround = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            a.recycle();
        }
        
        public int getCount() {
            return bitmap.length;
        }

        public Object getItem(int position) {
            return bitmap[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is built on every call without reusing convertView, each 200 by 200
            // pixels.
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(bitmap[position]);
            imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
            imageView.setBackgroundResource(itemBackGround);
            return imageView;
        }
        private Context context;
        private int itemBackGround;
     }/*adapter*/
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapReader == 1) {
			for (int iCnt = 0; iCnt < bitmap.length; iCnt++) {
				try {
					// Entries that failed to decode are null, and the caught NullPointerException
					// skips them.
					bitmap[iCnt].recycle();
					bitmap[iCnt] = null;
				} catch (NullPointerException ex) {

				}
			}
		}
	}

}
