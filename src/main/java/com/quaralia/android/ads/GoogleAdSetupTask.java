/*
 * Attaches an ad view to the host container the first time an AdSense spec is present, then asks
 * the host to show it. Nothing happens while the spec is null. The view is created once and reused
 * on later runs.
 */
package com.quaralia.android.ads;

import android.Manifest;
import android.app.Service;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.GoogleAdView;

/**
 * Show google ad.
 *
 */
class GoogleAdSetupTask implements Runnable {
	final BetaAdView adView;
	
	GoogleAdSetupTask(BetaAdView adView) {
		this.adView = adView;
	}
	
	@Override
	public void run() {
		if (adView.adSenseSpec != null) {
			if (adView.googleAdView == null) {
				
				adView.googleAdView = new GoogleAdView(adView.context);
				adView.addView(adView.googleAdView, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				
				
				
				// The phone type is read only with READ_PHONE_STATE granted; without it the
				// default child layout is kept.
				if (PackageManager.PERMISSION_GRANTED 
						== adView.context.checkPermission(Manifest.permission.READ_PHONE_STATE, Binder.getCallingPid(), Binder.getCallingUid())) {
				    TelephonyManager tm = (TelephonyManager)adView.context.getSystemService(Service.TELEPHONY_SERVICE);
				    int phoneType = tm.getPhoneType();
				    if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
				    	float scale = Resources.getSystem().getDisplayMetrics().density;
				    	// Converts a 320x50 dp banner to pixels with rounding. At density 1.5,
				    	// 320*1.5+0.5 gives 480 and 50*1.5+0.5 gives 75.
				    	int width = (int) (320 * scale + 0.5f);
				    	int height = (int) (50 * scale + 0.5f);
				    	View google = adView.googleAdView.getChildAt(0);
				    	View close = adView.googleAdView.getChildAt(1);
				    	// The first two children are re-added centered at the banner size, in
				    	// their original order so the second stays drawn on top.
				    	adView.googleAdView.removeView(google);
				    	adView.googleAdView.removeView(close);
				    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				    	params.gravity = Gravity.CENTER;
				    	adView.googleAdView.addView(google, params);
				    	adView.googleAdView.addView(close, params);
				    }
				}
			}
			adView.showGoogleAd();
		}
	}
}
