package com.lantenor.bof;

public class PurchaseInterval {

	// money spent (at least) -> seconds until the next MM purchase
	private static final int[] MONEY = { 1, 30, 100, 300 };
	private static final int[] INTERVAL = { 60, 600, 3600, 86400 };

	public static int getInterval(int money) {
		int interval = 0;
		for (int i = 0; i < MONEY.length; i++) {
			if (money >= MONEY[i]) {
				interval = INTERVAL[i];
			}
		}
		return interval;
	}
}
