/*
 * Stand-in for the AdSense SDK's GoogleAdView (an ad service is not rebuilt here): a plain frame
 * holding its two children, an ad placeholder and a close control.
 */
package com.google.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GoogleAdView extends FrameLayout {
	public GoogleAdView(Context context) {
		super(context);
		TextView ad = new TextView(context);
		ad.setText("Google ad");
		TextView close = new TextView(context);
		close.setText("x");
		addView(ad);
		addView(close);
	}
}
