// Stand-in for the outside ad / offer-wall SDK, which no registry serves. It keeps the coin
// balance, which starts at 0 and, as for any unpaid service, nothing here raises.
package com.uucun.adsdk;

import android.content.Context;
import android.util.Log;

public class UUAppConnect {
	private static UUAppConnect instance;
	private int points = 0;

	public static synchronized UUAppConnect getInstance(Context context) {
		if (instance == null)
			instance = new UUAppConnect();
		return instance;
	}

	public void initSdk() {
	}

	public void getPoints(UpdatePointListener listener) {
		listener.onSuccess("金币", points);
	}

	public void spendPoints(int amount, UpdatePointListener listener) {
		if (amount > points) {
			listener.onError("not enough points");
			return;
		}
		points -= amount;
		listener.onSuccess("金币", points);
	}

	public void showOffers() {
		Log.i("UUAppConnect", "offer wall stand-in: no offers are shown");
	}
}
