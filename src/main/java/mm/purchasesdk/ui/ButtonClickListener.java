/*
 * Routes clicks on a purchase dialog by view id: 3 prepares the dialog and starts a request
 * thread, 4 opens recharge, and 5 cancels by dismissing the dialog and posting the observer to its
 * handler.
 */
package mm.purchasesdk.ui;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

class ButtonClickListener implements OnClickListener {

	final PurchaseDialog dialog;

	ButtonClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The purchase path runs only when canPurchase returns true, so clicks while it is false
		// do nothing.
		case 3:
			if (dialog.canPurchase()) {
				dialog.prepare();
				new RequestThread(this).start();
				dialog.handleClick(v);
			}
			break;
		case 4: {
			if (dialog.canRecharge()) {
				dialog.openRecharge();
			}
			break;
		}
		case 5: {
			// Resets the shared static purchase state before the dialog closes.
			PurchaseState.state = 0;
			dialog.dismiss();
			dialog.observer.setResultCode(222);
			dialog.observer.setResultData(null);
			// The observer, holding result code 222 and null data, reaches the handler as msg.obj
			// under what 5.
			Message msg = dialog.handler.obtainMessage();
			msg.what = 5;
			msg.obj = dialog.observer;
			msg.sendToTarget();
			break;
		}
		default:
			break;
		}
	}

}
