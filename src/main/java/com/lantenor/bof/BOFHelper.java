/*
 * Static entry points the rest of the program uses to reach the activity: asset copying, storage
 * and version queries, and UI requests. setMainActivity must run first; it stores the activity
 * weakly and creates the BOFHandler on the calling thread, so the show and hide methods only build
 * messages and let that handler do the view work on its own thread. Before it runs, the message
 * senders do nothing, and getCacheDir and getVersion have no activity reference to read.
 */
package com.lantenor.bof;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class BOFHelper {

	private static WeakReference<Activity> mainActivity;

	private static String documentPath = null;

	private static BOFHandler bofHandler = null;

	public static void setMainActivity(Activity activity) {
		mainActivity = new WeakReference<Activity>(activity);
		bofHandler = new BOFHandler(activity);
	}

	/**
	 * Copies each file listed directly under the asset folder path into documentPath/path,
	 * overwriting earlier copies, and returns that new folder; for example, path data with
	 * documentPath /files gives /files/data. Without an activity or a document path, or on any
	 * IOException, it returns path unchanged, though files copied before the error stay on disk.
	 */
	public static String setUpDataPath(String path) {

		if (mainActivity != null) {
			String documentPath = getDocumentPath();
			if (documentPath != null) {

				String dstPath = documentPath + File.separator + path;
				byte[] buffer = new byte[1024];
				int length;

				try {
					Activity theActivity = mainActivity.get();
					if (theActivity != null) {
						String[] fileList = theActivity.getAssets().list(path);
						for (int i = 0; i < fileList.length; i++) {
							String fileName = fileList[i];
							InputStream in = theActivity.getAssets().open(
									path + File.separator + fileName);

							File dirFile = new File(dstPath);
							if (!dirFile.exists()) {
								dirFile.mkdirs();
							}
							OutputStream out = new FileOutputStream(
									dstPath + File.separator + fileName);
							while ((length = in.read(buffer)) > 0) {
								out.write(buffer, 0, length);
							}
							in.close();
							out.close();
						}

						path = dstPath;
					}
				} catch (IOException ex) {
				}
			}
		}
		return path;
	}

	public static String getDocumentPath() {
		return documentPath;
	}

	public static void setDocumentPath(String documentPath) {
		BOFHelper.documentPath = documentPath;
	}

	public static String getCacheDir() {
		Activity theActivity = mainActivity.get();
		// An empty string is returned once the activity has been collected.
		return theActivity != null ? theActivity.getCacheDir()
				.getAbsolutePath() : "";
	}

	public static String getVersion() {
		Activity theActivity = mainActivity.get();
		String version = "";
		if (theActivity != null) {
			try {

				PackageInfo pi = theActivity.getPackageManager()
						.getPackageInfo(theActivity.getPackageName(), 0);
				// A missing package leaves the empty default.
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return version;
	}

	public static void showActivityCircle() {
		if (bofHandler != null) {
			Message msg = new Message();
			msg.what = BOFHandler.HANDLER_SHOW_ACTIVITY_CIRCLE;
			bofHandler.sendMessage(msg);
		}
	}

	public static void hideActivityCircle() {
		if (bofHandler != null) {
			Message msg = new Message();
			msg.what = BOFHandler.HANDLER_HIDE_ACTIVITY_CIRCLE;
			bofHandler.sendMessage(msg);
		}
	}

	public static void showTapSignal(int positionX, int positionY, float scale) {
		if (bofHandler != null) {
			Message msg = new Message();
			msg.what = BOFHandler.HANDLER_SHOW_TAP_SIGNAL;
			msg.obj = new BOFHandler.TapSignalMessage(positionX, positionY,
					scale);
			bofHandler.sendMessage(msg);
		}
	}

	public static native String getTalkingDataAppKey();
}
