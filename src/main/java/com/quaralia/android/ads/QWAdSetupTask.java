/*
 * Creates the QW ad view on first use from the host's publisher and site ids, adds it at full
 * width, applies optional colors and test mode, then asks the host to show it. When either id is
 * null or empty, nothing is created or shown. Once the view exists, later runs only show it.
 */
package com.quaralia.android.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.qwapi.adclient.android.requestparams.AnimationType;
import com.qwapi.adclient.android.requestparams.DisplayMode;
import com.qwapi.adclient.android.requestparams.MediaType;
import com.qwapi.adclient.android.requestparams.Placement;
import com.qwapi.adclient.android.view.QWAdView;

/**
 * Show the QW ad view.
 */
class QWAdSetupTask implements Runnable {
	final BetaAdView adView;

	QWAdSetupTask(BetaAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (adView.qwAdView == null) {
			if (adView.parameters.qwPublisherId == null || (adView.parameters.qwSiteId == null)
					|| TextUtils.isEmpty(adView.parameters.qwPublisherId)
					|| TextUtils.isEmpty(adView.parameters.qwSiteId)) {
				return;
			}
			adView.qwAdPublisherId = adView.parameters.qwPublisherId;
			adView.qwAdSiteId = adView.parameters.qwSiteId;
			adView.qwAdView = new QWAdView(adView.context, adView.qwAdSiteId,
					adView.qwAdPublisherId, MediaType.banner, Placement.bottom,
					DisplayMode.autoRotate, 360000, AnimationType.slide, null,
					false);
			adView.addView(adView.qwAdView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			adView.qwAdView.setPublisherId(adView.qwAdPublisherId);
			adView.qwAdView.setSiteId(adView.qwAdSiteId);
			// Zero means no color was set, so the widget default stays; fully transparent black
			// therefore can't be chosen.
			if (adView.qBackgroundColor != 0) {
				adView.qwAdView.setBackgroundColor(adView.qBackgroundColor);
			}
			if (adView.qTextColor != 0) {
				adView.qwAdView.setTextColor(adView.qTextColor);
			}
			if (BetaAdView.isInTestMode()) {
				adView.qwAdView.setTestMode(true);
			}
		}
		adView.showQWAd();
	}
}
