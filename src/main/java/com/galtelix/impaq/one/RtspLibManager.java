/*
 * Loads the RTSP native library, picking between a copy made from an asset and the packaged one,
 * based on a native CPU check. The constructor loads the CPU-check library, opens the shared
 * preferences through SetupXMLManager and creates the progress dialog. loadRtspLib compares the
 * version code stored in preferences with the current one to decide whether the asset must be
 * copied again. copyNonNeonLib then shows the dialog, copies the asset on a worker thread, loads
 * the chosen library there and closes the dialog.
 */
package com.galtelix.impaq.one;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.galtelix.impaq.one.accountsetting.SetupXMLManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RtspLibManager extends SetupXMLManager {
	public static final String RTSP_LIB_NAME = "RtspAndroid";
	public static final String CPU_TYPE_CHECK_LIB_NAME = "Cpuabi";
	/**
	 * Asset name of the non-NEON library. It is copied into the app's files directory under the
	 * next name.
	 */
	public static final String NON_NEON_RTSP_LIB_COPY_BEFORE_NAME = "libRtspAndroid.mp3";
	public static final String NON_NEON_RTSP_LIB_COPY_AFTER_NAME = "non-neon.so";

	/**
	 * Preference key holding the version code recorded when the non-NEON library was last copied.
	 */
	public static final String SHARED_KEY_VER_CODE = "VER_CODE";
	public static final int SHARED_KEY_VER_CODE_DEF = 1;

	private Context context;
	public AppPakageManager pm;

	private ProgressDialog progressDialog = null;

	public RtspLibManager(Context context) {
		super(context);
		// Cpuabi must be loaded before getCPUType is called, because that native method is bound
		// from it; calling it earlier throws UnsatisfiedLinkError.
		System.loadLibrary(CPU_TYPE_CHECK_LIB_NAME);
		this.context = context;
		this.pm = new AppPakageManager(context);
		this.progressDialog = new ProgressDialog(context);
	}

	private boolean isNonNeon() {
		// Any CPU type below 1, such as 0 or a negative value, selects the non-NEON library.
		if (getCPUType() < 1) {
			return true;
		} else {
			return false;
		}
	}

	public int load_XML_APPVersionCode() {
		// Returns 1 until a version code has been saved.
		return pref.getInt(SHARED_KEY_VER_CODE, SHARED_KEY_VER_CODE_DEF);
	}

	public boolean save_XML_APPversionCode(int verCode) {
		prefEdit.putInt(SHARED_KEY_VER_CODE, verCode);
		return prefEdit.commit();
	}

	public void loadRtspLib() {		
		String PACKAGE_NAME = pm.getPackageName();
		String NON_NEON_LIB_FILE_DIR = "data/data/" + PACKAGE_NAME + "/files/" + NON_NEON_RTSP_LIB_COPY_AFTER_NAME;		
		int oldVerCode = load_XML_APPVersionCode();
		int versionCode = pm.getVersionCode();
		boolean isNonNeonFlag = isNonNeon();
		boolean isCopyFlag = false;
		// Decides whether the asset is copied. With the file present, a stored code of 3 and a
		// current code of 4, the new code is saved and the copy is made; with 4 and 4 nothing is
		// copied. A missing file is always copied. On a NEON CPU the stored code is left
		// unchanged.
		if (isNonNeonFlag) {
			File libfile = new File(NON_NEON_LIB_FILE_DIR);
			if (libfile.exists()) {
				isCopyFlag = false;
				if (versionCode > oldVerCode) {
					save_XML_APPversionCode(versionCode);
					isCopyFlag = true;
				}
			} else {
				isCopyFlag = true;
				save_XML_APPversionCode(versionCode);
			}
		}
		// Called on every path, so the dialog is shown and a library is loaded even when nothing
		// needs copying.
		copyNonNeonLib(isNonNeonFlag, isCopyFlag);
	}

	private void copyNonNeonLib(boolean non_neon, boolean copyFlag) {
		final boolean IS_NON_NEON = non_neon;
		final boolean IS_COPY = copyFlag;
		Log.i("cs", "IS NON NEON : " + IS_NON_NEON + " ,IS COPY " + IS_COPY);

		progressDialog.setMessage(context.getResources().getString(
				R.string.updateLib));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (IS_NON_NEON && IS_COPY) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					try (InputStream is = context.getAssets().open(
								NON_NEON_RTSP_LIB_COPY_BEFORE_NAME);
						// the copied native library is loaded into this process, so keep it private
						FileOutputStream fos = context.openFileOutput(
								NON_NEON_RTSP_LIB_COPY_AFTER_NAME, Context.MODE_PRIVATE)) {
						// The whole asset is read into one buffer sized by is.available() and
						// written in a single call.
						byte[] data = new byte[is.available()];
						while (is.read(data) != -1) {
						}
						fos.write(data);
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed so that the next start copies again.
						context.deleteFile(NON_NEON_RTSP_LIB_COPY_AFTER_NAME);
						// This thread has no looper, so the toast is shown from the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "Library Copy Error",
										Toast.LENGTH_LONG).show();
							}
						});
						// There is no library to load, so the dialog is closed here.
						progressDialog.dismiss();
						return;
					}
				}
				// Reached only after a successful copy or when no copy was needed, so a failed
				// copy is never loaded.
				loadRtspLibStart(IS_NON_NEON);
				progressDialog.dismiss();
			}
		});
		t.start();
	}

	private void loadRtspLibStart(boolean isNonNeon) {
		if (isNonNeon) {
			String PACKAGE_NAME = pm.getPackageName();
			// Same file that openFileOutput wrote into the app's files directory.
			System.load("/data/data/" + PACKAGE_NAME + "/files/"
					+ NON_NEON_RTSP_LIB_COPY_AFTER_NAME);
			Log.i("cs", "===========NON_NEON===========");
			Log.i("cs", "===========NON_NEON===========");
			Log.i("cs", "===========NON_NEON===========");
		} else {
			// Android maps this name to libRtspAndroid.so in the app's native library directory.
			System.loadLibrary(RTSP_LIB_NAME);
			Log.i("cs", "===========NEON===========");
			Log.i("cs", "===========NEON===========");
			Log.i("cs", "===========NEON===========");
		}
	}

	/**
	 * Implemented in the Cpuabi library loaded by the constructor.
	 */
	private native int getCPUType();
}
