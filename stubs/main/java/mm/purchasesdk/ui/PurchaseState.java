// Stand-in for the MM billing SDK: whether a billing request is running (0: none).
package mm.purchasesdk.ui;

public class PurchaseState {

	public static int state = 0;
}
