/*
 * Stand-in for the QW ad SDK's banner (an ad service is not rebuilt here): a plain text view
 * showing which site and publisher it serves.
 */
package com.qwapi.adclient.android.view;

import android.content.Context;
import android.widget.TextView;

import com.qwapi.adclient.android.requestparams.AnimationType;
import com.qwapi.adclient.android.requestparams.DisplayMode;
import com.qwapi.adclient.android.requestparams.MediaType;
import com.qwapi.adclient.android.requestparams.Placement;

public class QWAdView extends TextView {
	private String siteId;
	private String publisherId;
	private boolean testMode;

	public QWAdView(Context context, String siteId, String publisherId, MediaType mediaType,
			Placement placement, DisplayMode displayMode, int displayInterval,
			AnimationType animationType, Object listener, boolean testMode) {
		super(context);
		this.siteId = siteId;
		this.publisherId = publisherId;
		this.testMode = testMode;
		show();
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
		show();
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
		show();
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
		show();
	}

	private void show() {
		setText("QW ad: site " + siteId + ", publisher " + publisherId + (testMode ? " (test)" : ""));
	}
}
