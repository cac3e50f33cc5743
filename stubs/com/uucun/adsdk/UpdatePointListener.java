// Stand-in for the outside ad / offer-wall SDK, which no registry serves: the points callback.
package com.uucun.adsdk;

public interface UpdatePointListener {
	void onSuccess(String unit, int total);

	void onError(String message);
}
