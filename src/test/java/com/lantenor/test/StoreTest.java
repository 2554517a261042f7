/*
 * Robolectric tests of the MM purchase flow: StoreHelper opens the SDK's purchase dialog for a pay
 * code, the SDK reports a billing result, and the app checks paid orders with a local VerifyServer
 * before telling the game through GameCore. setUp resets the shared static state, starts a server
 * that prices the pay code at 6, points the verify URL at it and opens the dialog; each test then
 * clicks a dialog button and waits for the request thread and the main looper. The last two tests
 * cover MD5 digests and PurchaseInterval's thresholds.
 */
package com.lantenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lantenor.bof.MD5;
import com.lantenor.bof.Main;
import com.lantenor.bof.PurchaseInterval;
import com.lantenor.bof.StoreHelper;
import com.lantenor.core.GameCore;
import com.lantenor.core.VerifyServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.ui.PurchaseDialog;
import mm.purchasesdk.ui.PurchaseState;
import mm.purchasesdk.ui.RequestThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private static final String PAY_CODE = "30000000000001";

	private Main main;
	private VerifyServer server;
	private PurchaseDialog dialog;

	@Before
	public void setUp() throws Exception {
		GameCore.reset();
		// PurchaseState and RequestThread keep static state across tests, so each is put back to
		// idle and unpaid.
		PurchaseState.state = 0;
		RequestThread.setPaid(false);
		server = new VerifyServer(Collections.singletonMap(PAY_CODE, 6));
		// The shadowed native getters answer with this URL and udid.
		GameCore.verifyURL = server.url("/verify");
		GameCore.inviteCode = "player-udid";
		main = Robolectric.buildActivity(Main.class).setup().get();

		assertTrue(StoreHelper.purchase(PAY_CODE));
		shadowOf(Looper.getMainLooper()).idle();
		// The newest dialog is the purchase dialog opened by the order.
		dialog = (PurchaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@After
	public void tearDown() {
		// Stops the HTTP server so its port and thread do not outlive the test.
		server.server.stop(0);
	}

	/**
	 * Clicks a dialog button by view id (3 Buy, 4 Recharge, 5 Cancel), joins any running
	 * RequestThread so the billing answer has been posted, then idles the main looper so the
	 * dialog's handler passes it to the listener.
	 */
	private void click(int id) throws InterruptedException {
		dialog.findViewById(id).performClick();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RequestThread) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cancelFailsTheTransaction() throws Exception {
		// Cancel must reach the game as the reason for code 222 and close the dialog.
		click(5);
		assertEquals(Purchase.getReason(222), GameCore.failed);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void buyWhileUnpaidFailsTheTransaction() throws Exception {
		// Without setPaid(true) the request answers 401, which must reach the game as a failure
		// and never as a completion.
		click(3);
		assertEquals(Purchase.getReason(401), GameCore.failed);
		assertNull(GameCore.completed);
	}

	@Test
	public void paidPurchaseIsVerifiedAndCompleted() throws Exception {
		RequestThread.setPaid(true);
		// Seconds before and after the click bracket the timestamp the server replies with.
		long before = System.currentTimeMillis() / 1000;
		click(3);
		long after = System.currentTimeMillis() / 1000;

		String orderId = server.lastForm.get("transaction");
		assertEquals(Arrays.asList(PAY_CODE, orderId), GameCore.verifing);
		// The fields are success, pay code, order id, invite flag and invite gain.
		assertEquals(Arrays.asList(true, PAY_CODE, orderId, false, 0),
				GameCore.completed);
		assertEquals("player-udid", server.lastForm.get("udid"));
		assertEquals(PAY_CODE, server.lastForm.get("product"));
		// No claiming code is set, so no invite field may be sent.
		assertFalse(server.lastForm.containsKey("invite"));
		// The stored time is the server timestamp plus the interval for the money spent: 6 spent
		// gives 60 seconds, so the stored time minus 60 must fall inside the bracket.
		long timestamp = GameCore.nextMMPurchaseTime - PurchaseInterval.getInterval(6);
		assertTrue(before <= timestamp && timestamp <= after);
	}

	@Test
	public void inviteSendsTheClaimingCodeAndGetsTheGain() throws Exception {
		RequestThread.setPaid(true);
		GameCore.claimingCode = "friend-code";
		// An amount of 60 is expected back as the gain both in the form and in the completion.
		GameCore.productAmounts.put(PAY_CODE, 60);
		click(3);

		assertEquals("friend-code", server.lastForm.get("invite"));
		assertEquals("60", server.lastForm.get("gain"));
		assertEquals(Arrays.asList(true, PAY_CODE,
				server.lastForm.get("transaction"), true, 60),
				GameCore.completed);
	}

	@Test
	public void failedVerificationCompletesAsFailure() throws Exception {
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("OrderId", "order-1");
		order.put("Paycode", PAY_CODE);
		// Calling the listener directly skips the dialog; code 102 with a new order id is verified
		// and completed.
		StoreHelper.getStoreListener().onBillingFinish(102, order);
		assertEquals(Arrays.asList(true, PAY_CODE, "order-1", false, 0),
				GameCore.completed);

		// the server refuses a transaction it has verified before
		StoreHelper.getStoreListener().onBillingFinish(104, order);
		assertEquals(false, GameCore.completed.get(0));

		// a reply whose checksum differs
		int nextPurchaseTime = GameCore.nextMMPurchaseTime;
		order.put("OrderId", "order-2");
		// The info here is the MD5 of "order-2_other" rather than of order-2 with this player's
		// udid, so the app must reject the reply even though error is 0.
		server.server.createContext("/tampered", exchange -> VerifyServer.send(exchange,
				"{\"error\":0,\"invite\":false,\"info\":\"" + MD5.getMD5("order-2_other")
						+ "\",\"timestamp\":1,\"money\":0}"));
		// connectStore changes the URL that later billing results are verified against.
		StoreHelper.connectStore(server.url("/tampered"));
		StoreHelper.getStoreListener().onBillingFinish(102, order);
		assertEquals(Arrays.asList(false, PAY_CODE, "order-2", false, 0),
				GameCore.completed);
		assertEquals(nextPurchaseTime, GameCore.nextMMPurchaseTime);

		// no server
		order.put("OrderId", "order-3");
		StoreHelper.connectStore(server.url("/verify"));
		// Stopping after reconnecting leaves the URL pointing at a closed port, so the request
		// cannot connect and must complete as a failure.
		server.server.stop(0);
		StoreHelper.getStoreListener().onBillingFinish(102, order);
		assertEquals(Arrays.asList(false, PAY_CODE, "order-3", false, 0),
				GameCore.completed);
	}

	@Test
	public void rechargeOpensThePage() throws Exception {
		// The dialog reads the recharge URL from a static field, so setting it now affects the
		// dialog that is already open.
		PurchaseDialog.setRechargeURL("http://localhost/recharge");
		click(4);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/recharge", intent.getDataString());
	}

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		// Known digests of "" and "abc"; the third input is non-ASCII, checking that the text is
		// hashed as UTF-8.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
		assertEquals("d5ff9448bc1e2763b51bc293ce68966e", MD5.getMD5("\u8ba2\u5355_1"));
	}

	@Test
	public void intervalGrowsWithTheMoneySpent() {
		// Each threshold is inclusive and the largest one reached wins: 29 stays below 30 and
		// gives 60, 30 gives 600, and anything below 1 gives 0.
		assertEquals(0, PurchaseInterval.getInterval(-1));
		assertEquals(0, PurchaseInterval.getInterval(0));
		assertEquals(60, PurchaseInterval.getInterval(1));
		assertEquals(60, PurchaseInterval.getInterval(29));
		assertEquals(600, PurchaseInterval.getInterval(30));
		assertEquals(3600, PurchaseInterval.getInterval(100));
		assertEquals(86400, PurchaseInterval.getInterval(300));
	}
}
