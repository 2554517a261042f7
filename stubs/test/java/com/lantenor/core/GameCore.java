// Stand-in for the game's native core (library "game"): the native methods of BOFHelper and StoreHelper as
// Robolectric shadows. It answers from values that a run sets and keeps what the game would receive.
package com.lantenor.core;

import com.lantenor.bof.BOFHelper;
import com.lantenor.bof.StoreHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class GameCore {

	public static String talkingDataAppKey;
	public static String verifyURL;
	public static String inviteCode;
	public static String claimingCode;
	public static Map<String, Integer> productAmounts = new HashMap<String, Integer>();
	public static int nextMMPurchaseTime;

	public static List<Object> verifing;
	public static List<Object> completed;
	public static String failed;

	public static void reset() {
		talkingDataAppKey = verifyURL = inviteCode = claimingCode = failed = null;
		productAmounts.clear();
		nextMMPurchaseTime = 0;
		verifing = completed = null;
	}

	@Implements(value = BOFHelper.class, isInAndroidSdk = false)
	public static class Bof {

		@Implementation
		protected static String getTalkingDataAppKey() {
			return talkingDataAppKey;
		}
	}

	@Implements(value = StoreHelper.class, isInAndroidSdk = false)
	public static class Store {

		@Implementation
		protected static void transactionVerifing(String productID,
				String transactionID) {
			verifing = Arrays.<Object> asList(productID, transactionID);
		}

		@Implementation
		protected static void transactionCompleted(boolean succ,
				String productID, String transactionID, boolean isInvite,
				int inviteGain) {
			completed = Arrays.<Object> asList(succ, productID, transactionID,
					isInvite, inviteGain);
		}

		@Implementation
		protected static void transactionFailed(String error) {
			failed = error;
		}

		@Implementation
		protected static int getProductAmount(String productId) {
			Integer amount = productAmounts.get(productId);
			return amount != null ? amount : 0;
		}

		@Implementation
		protected static String getVerifyURL() {
			return verifyURL;
		}

		@Implementation
		protected static String getInviteCode() {
			return inviteCode;
		}

		@Implementation
		protected static String getClaimingCode() {
			return claimingCode;
		}

		@Implementation
		protected static int getNextMMPurchaseTime() {
			return nextMMPurchaseTime;
		}

		@Implementation
		protected static void setNextMMPurchaseTime(int value) {
			nextMMPurchaseTime = value;
		}
	}
}
