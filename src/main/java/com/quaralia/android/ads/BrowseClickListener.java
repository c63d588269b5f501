/*
 * Tapping the bound view opens the stored URI through a browsable ACTION_VIEW intent. Any
 * exception from starting the activity, such as no app handling the URI, is caught and shown as a
 * long toast instead.
 */
package com.quaralia.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class BrowseClickListener implements View.OnClickListener {
	final DefaultAdView adView;

	private final Uri uri;
	private final Context context;
	/**
	 * Used only for the failure toast; the intent itself is started from context.
	 */
	private final Context toastContext;

	BrowseClickListener(DefaultAdView adView, Uri url, Context context,
			Context toastContext) {
		this.adView = adView;

		this.uri = url;
		this.context = context;
		this.toastContext = toastContext;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(this.uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(toastContext, "Market application donot installed",
					Toast.LENGTH_LONG).show();
		}
	}
}
