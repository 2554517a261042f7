// Stand-in for the MM billing SDK's entry point: order() shows the purchase dialog for a pay code.
package mm.purchasesdk;

import android.content.Context;

import mm.purchasesdk.ui.PurchaseDialog;

public class Purchase {

	private static Purchase instance;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	// The stand-in has no billing server to register the app with.
	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
	}

	public void order(Context context, String payCode,
			OnPurchaseListener listener) {
		new PurchaseDialog(context, payCode, listener).show();
	}

	public static String getReason(int code) {
		switch (code) {
		case 102:
			return "Order succeeded";
		case 222:
			return "Order cancelled";
		case 401:
			return "Order not paid";
		default:
			return "Unknown result " + code;
		}
	}
}
