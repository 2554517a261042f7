/*
 * Static bridge between native game code and the store: native code asks for purchases here, and
 * the Java side reports results back through the native methods. setMainActivity must run first,
 * since it builds the listener and the handler that share one weak activity reference.
 */
package com.lantenor.bof;

import android.app.Activity;
import android.os.Message;

import java.lang.ref.WeakReference;

import mm.purchasesdk.Purchase;

public class StoreHelper {

	private static Purchase purchase;

	private static StoreHandler storeHandler;
	private static StoreListener storeListener;
	private static WeakReference<Activity> mainActivity;

	private static String channelID = "";

	public static StoreListener getStoreListener() {
		return storeListener;
	}

	public static String getChannelID() {
		return channelID;
	}

	public static void setChannelID(String channelID) {
		StoreHelper.channelID = channelID;
	}

	public static void setMainActivity(Activity activity) {
		mainActivity = new WeakReference<Activity>(activity);
		storeListener = new StoreListener(mainActivity);
		storeHandler = new StoreHandler(mainActivity, storeListener);
	}

	/**
	 * Replaces the verification URL that the listener read from getVerifyURL when it was built.
	 */
	public static void connectStore(String verifyReceiptURL) {
		purchase = Purchase.getInstance();

		storeListener.setVerifyReceiptURL(verifyReceiptURL);
	}

	/**
	 * True means the order was queued to the handler, not that it was paid; false is returned only
	 * before setMainActivity.
	 */
	public static boolean purchase(String ProductID) {
		boolean ret = true;

		if (storeHandler == null) {
			ret = false;
		} else {
			Message msg = new Message();
			msg.what = StoreHandler.HANDLER_PURCHASE;
			msg.obj = new StoreHandler.PurchaseMessage(ProductID);
			storeHandler.sendMessage(msg);
		}

		return ret;
	}

	/**
	 * These are implemented in native code; StoreListener and StoreHandler call the transaction
	 * methods to report purchase progress to the game.
	 */
	public static native void transactionVerifing(String ProductID,
			String transactionID);

	public static native void transactionCompleted(boolean succ,
			String ProductID, String transactionID, boolean isInvite, int inviteGain);

	public static native void transactionFailed(String error);

	public static native int getProductAmount(String productId);

	public static native String getVerifyURL();

	public static native String getInviteCode();

	public static native String getClaimingCode();

	public static native int getNextMMPurchaseTime();

	public static native void setNextMMPurchaseTime(int value);
}
