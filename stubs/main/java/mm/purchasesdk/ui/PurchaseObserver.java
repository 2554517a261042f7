// Stand-in for the MM billing SDK: the purchase dialog's observer, holding a billing result for its listener.
package mm.purchasesdk.ui;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

class PurchaseObserver {

	private final OnPurchaseListener listener;
	private int resultCode;
	private HashMap resultData;

	PurchaseObserver(OnPurchaseListener listener) {
		this.listener = listener;
	}

	void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	void setResultData(HashMap resultData) {
		this.resultData = resultData;
	}

	void notifyListener() {
		listener.onBillingFinish(resultCode, resultData);
	}
}
