// Stand-in for the TalkingData analytics service: keeps what it was started with and whether a session runs.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TalkingDataGA {

	public static int sPlatformType;
	public static boolean DEBUG;

	public static String appKey;
	public static String channelId;
	public static boolean sessionRunning;

	public static void init(Context context, String appKey, String channelId) {
		TalkingDataGA.appKey = appKey;
		TalkingDataGA.channelId = channelId;
	}

	public static void onResume(Activity activity) {
		sessionRunning = true;
	}

	public static void onPause(Activity activity) {
		sessionRunning = false;
	}
}
