// Stand-in for the MM billing SDK's billing request: answers unpaid (401) unless a test has called setPaid(true).
package mm.purchasesdk.ui;

import android.os.Message;

import java.util.HashMap;
import java.util.UUID;

public class RequestThread extends Thread {

	private static boolean paid = false;

	private final ButtonClickListener listener;

	RequestThread(ButtonClickListener listener) {
		this.listener = listener;
	}

	public static void setPaid(boolean paid) {
		RequestThread.paid = paid;
	}

	@Override
	public void run() {
		PurchaseDialog dialog = listener.dialog;
		if (paid) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("OrderId", UUID.randomUUID().toString());
			data.put("Paycode", dialog.payCode);
			dialog.observer.setResultCode(102);
			dialog.observer.setResultData(data);
		} else {
			dialog.observer.setResultCode(401);
			dialog.observer.setResultData(null);
		}
		Message msg = dialog.handler.obtainMessage(5, dialog.observer);
		msg.sendToTarget();
	}
}
