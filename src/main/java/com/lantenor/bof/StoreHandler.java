/*
 * Runs purchase orders on the thread that owns this handler. HANDLER_PURCHASE messages carry a pay
 * code in a PurchaseMessage, and the order is started with the shared activity reference and the
 * listener that will receive the billing result.
 */
package com.lantenor.bof;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import mm.purchasesdk.Purchase;

public class StoreHandler extends Handler {

	public static final int HANDLER_PURCHASE = 1;
	public static final int HANDLER_INIT = 2;

	private WeakReference<Activity> activity;
	private StoreListener storeListener;

	public static class PurchaseMessage {
		private String payCode;

		public String getPayCode() {
			return payCode;
		}

		public void setPayCode(String payCode) {
			this.payCode = payCode;
		}

		public PurchaseMessage(String payCode) {
			this.payCode = payCode;
		}
	}

	public StoreHandler(WeakReference<Activity> activity,
			StoreListener storeListener) {
		this.activity = activity;
		this.storeListener = storeListener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_PURCHASE: {
			PurchaseMessage msgObj = (PurchaseMessage) msg.obj;
			if (msgObj != null) {
				purchase(msgObj.getPayCode());
			}
			break;
		}
		}
	}

	/**
	 * Does nothing once the activity is collected; an exception from order is passed as text to
	 * the native transactionFailed callback.
	 */
	private void purchase(String payCode) {
		Activity theActivity = this.activity.get();

		if (theActivity != null) {
			Purchase purchase = Purchase.getInstance();
			try {
				purchase.order(theActivity, payCode, storeListener);
			} catch (Exception e) {
				StoreHelper.transactionFailed(e.getMessage());
			}
		}
	}
}
