// Stand-in for the MM billing SDK: what it tells the game about initialisation, orders and queries.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap message);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap message);

	void onUnsubscribeFinish(int code);
}
