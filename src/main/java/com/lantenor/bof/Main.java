/*
 * Hosts the game: it loads the native library, then during onCreate wires the static helpers to
 * this activity, initializes the purchase SDK and starts analytics with a channel id built from
 * two sources. onResume and onPause forward to the analytics SDK, and Back asks for confirmation
 * before ending the process.
 */
package com.lantenor.bof;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Main extends Cocos2dxActivity {

	private static final String APP_ID = "YOUR_MM_APP_ID";
	private static final String APP_KEY = "YOUR_MM_APP_KEY";

	private static final String TALKING_DATA_CHANNEL_KEY = "CHANNEL";

	static {
		// Native methods on BOFHelper and StoreHelper, including the one StoreListener calls while
		// being built, need this library loaded before they run.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BOFHelper.setDocumentPath(getFilesDir().getAbsolutePath());
		BOFHelper.setMainActivity(this);

		// This must come before Purchase.init, because getStoreListener returns null until this
		// call creates the listener; init failures are only logged.
		StoreHelper.setMainActivity(this);
		try {
			Purchase.getInstance().setAppInfo(APP_ID, APP_KEY);
			Purchase.getInstance().init(this, StoreHelper.getStoreListener());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The id is the manifest meta-data value followed by the channel text from mmiap.xml, so
		// abc and 001 give abc001; the result feeds both analytics and StoreHelper.
		String channelID = "";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, such as absent meta-data, leaves the id empty.
			channelID = ai.metaData.getString(TALKING_DATA_CHANNEL_KEY, "");
		} catch (Exception e) {
		}

		// parser mm iap channel xml
		channelID += parserMMChannelID();

		TalkingDataGA.sPlatformType = 1;
		TalkingDataGA.init(this, BOFHelper.getTalkingDataAppKey(), channelID);

		// Analytics debug mode follows the debuggable flag of the installed build.
		TalkingDataGA.DEBUG = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		StoreHelper.setChannelID(channelID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkingDataGA.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Confirming ends the whole process at once, while cancelling only closes the dialog.
		AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.quit_title))
				.setMessage(getResources().getString(R.string.quit_content))
				.setPositiveButton(
						getResources().getString(R.string.quit_comfirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.quit_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		ad.show();
	}

	/**
	 * Reads mmiap.xml from the class loader resources and walks the pull events, taking the text
	 * of each channel element, so the last one wins. It returns an empty string when there is no
	 * such element or parsing fails.
	 */
	private String parserMMChannelID() {
		String channelID = "";
		InputStream inputStream = getClass().getClassLoader()
				.getResourceAsStream("mmiap.xml");
		InputStreamReader inputStreamReader = new InputStreamReader(
				inputStream);
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlParser = pullParserFactory.newPullParser();
			xmlParser.setInput(inputStreamReader);
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xmlParser.getName();
					if (tagName != null && tagName.equals("channel")) {
						channelID = xmlParser.nextText();
					}
				}
				eventType = xmlParser.next();
			}
			inputStreamReader.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return channelID;
	}
}
