// Stand-in for the old ad SDK's banner view, which no registry serves: it takes a banner's height
// (in dp) and loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;

	/**
	 * Ignores adUnitId, which the SDK's AdView uses to request its ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(adSize.height * density));
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
