/*
 * Receives billing results from the purchase SDK and, for a successful order, confirms it with a
 * verification server before reporting to native code. verifyTransaction tells native code the
 * purchase is being verified, posts the order, product and player codes as a form, checks the JSON
 * reply and a checksum of the order id, and stores the next allowed purchase time. Billing
 * failures go to transactionFailed, and verified or rejected orders go to transactionCompleted.
 */
package com.lantenor.bof;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class StoreListener implements OnPurchaseListener {

	private WeakReference<Activity> mainActivity;

	/**
	 * This is read from native code when the listener is built, so the game library must already
	 * be loaded; connectStore can replace it.
	 */
	private String verifyReceiptURL = StoreHelper.getVerifyURL();

	public void setVerifyReceiptURL(String verifyReceiptURL) {
		this.verifyReceiptURL = verifyReceiptURL;
	}

	public StoreListener(WeakReference<Activity> activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap message) {

		// 102 / 104: order succeeded
		if (102 == code || 104 == code) {

			String orderID = (String) message.get("OrderId");
			String payCode = (String) message.get("Paycode");

			do {
				// Only the case where both ids are missing is handled here; a single missing id is
				// reported as a failure inside verifyTransaction.
				if (orderID == null && payCode == null) {
					// 失败，取消这笔交易
					StoreHelper.transactionCompleted(false, "", "", false, 0);
				} else {
					verifyTransaction(orderID, payCode);
				}
			} while (false);

		} else { // failed/unknown

			// Any other code becomes readable text from the SDK for the native failure callback.
			String errMsg = Purchase.getReason(code);

			StoreHelper.transactionFailed(errMsg);
		}
	}

	@Override
	public void onInitFinish(int msg) {

	}

	@Override
	public void onQueryFinish(int code, HashMap message) {

	}

	@Override
	public void onUnsubscribeFinish(int code) {

	}

	private void verifyTransaction(String orderID, String payCode) {

		// Each break jumps to the end of this do-while(false), past the request and the final
		// report.
		do {
			if (orderID == null || payCode == null) {
				StoreHelper.transactionCompleted(false, payCode, orderID,
						false, 0);
				break;
			}

			Activity theActivity = this.mainActivity.get();
			if (theActivity == null) {
				StoreHelper.transactionCompleted(false, payCode, orderID,
						false, 0);
				break;
			}

			// call native notify purchasing
			StoreHelper.transactionVerifing(payCode, orderID);

			boolean isSuccess = true;
			boolean isInvite = false;
			int gain = 0;

			// verify by server
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost(this.verifyReceiptURL);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				String udid = StoreHelper.getInviteCode();
				if (udid == null || udid.equals("")) {
					break;
				}

				pairs.add(new BasicNameValuePair("udid", udid));
				pairs.add(new BasicNameValuePair("transaction", orderID));
				pairs.add(new BasicNameValuePair("product", payCode));

				String invite = StoreHelper.getClaimingCode();
				// A claiming code adds the invite and gain fields, where gain is the product
				// amount for this pay code.
				if (invite != null && invite.length() != 0) {
					pairs.add(new BasicNameValuePair("invite", StoreHelper
							.getClaimingCode()));
								    			      	 
			      	 pairs.add(new BasicNameValuePair("gain", 
			      			 String.valueOf(StoreHelper.getProductAmount(payCode))));			      	 
			    }	

				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
				HttpResponse response = client.execute(post);
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				// A non-200 status marks failure even if the body below parses.
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {
					isSuccess = false;
				}

				String responseContent = new String(responseHandler
						.handleResponse(response).getBytes(), HTTP.UTF_8);
				JSONObject jsonResponse = new JSONObject(responseContent);
				// 客户端解析验证服务器返回的结果
				int result = jsonResponse.getInt("error");
				// A nonzero error fails the order; otherwise invite and gain are read before the
				// checksum test, so they reach transactionCompleted even when the checksum does
				// not match.
				if (result != 0) {
					isSuccess = false;
				} else {
					isInvite = jsonResponse.getBoolean("invite");
					if( isInvite == true) {
					        gain = jsonResponse.getInt("gain");
					}
					String receivedChecksum = jsonResponse.getString("info");
					String checksumCalculated = checksumWithID(orderID);

					if (receivedChecksum.equals(checksumCalculated)) {
						// 根据返回的金钱数计算间隔，加上时间戳，获得下次阻断购买的时间点
						int timestamp = jsonResponse.getInt("timestamp");
						int money = jsonResponse.getInt("money");
						int interval = PurchaseInterval.getInterval(money);
						// For example, a timestamp of 1000 with an interval of 60 for the reported
						// money stores 1060.
						StoreHelper.setNextMMPurchaseTime(timestamp + interval);

					} else {
						isSuccess = false;
					}
				}

			} catch (Exception e) {
				// Network errors, missing JSON keys and malformed JSON all land here as a failed
				// transaction.
				isSuccess = false;
			}

			// call native notify is purchased
			StoreHelper.transactionCompleted(isSuccess, payCode, orderID,
					isInvite, gain);

		} while (false);
	}

	/**
	 * Joins the order id and invite code with an underscore, so A1 and U9 give A1_U9, and returns
	 * MD5.getMD5 of that for comparison with the server's info field.
	 */
	private String checksumWithID(String originalOrderID) {
		String originalInfo = originalOrderID + "_"
				+ StoreHelper.getInviteCode();
		return MD5.getMD5(originalInfo);
	}
}
