// Stand-in for the MM billing SDK's purchase dialog: Buy, Recharge and Cancel buttons (view ids 3, 4 and 5).
package mm.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import mm.purchasesdk.OnPurchaseListener;

public class PurchaseDialog extends Dialog {

	private static String rechargeURL;

	final String payCode;
	final PurchaseObserver observer;
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				PurchaseState.state = 0;
				if (isShowing()) {
					dismiss();
				}
				((PurchaseObserver) msg.obj).notifyListener();
			}
		}
	};

	public PurchaseDialog(Context context, String payCode,
			OnPurchaseListener listener) {
		super(context);
		this.payCode = payCode;
		this.observer = new PurchaseObserver(listener);

		LinearLayout layout = new LinearLayout(context);
		String[] words = { "Buy", "Recharge", "Cancel" };
		for (int i = 0; i < words.length; i++) {
			Button button = new Button(context);
			button.setId(3 + i);
			button.setText(words[i]);
			button.setOnClickListener(new ButtonClickListener(this));
			layout.addView(button);
		}
		setContentView(layout);
	}

	public static void setRechargeURL(String url) {
		rechargeURL = url;
	}

	boolean canPurchase() {
		return PurchaseState.state == 0;
	}

	void prepare() {
		PurchaseState.state = 1;
	}

	void handleClick(View v) {
		v.setEnabled(false);
	}

	boolean canRecharge() {
		return PurchaseState.state == 0 && rechargeURL != null;
	}

	void openRecharge() {
		getContext().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(rechargeURL)));
	}
}
