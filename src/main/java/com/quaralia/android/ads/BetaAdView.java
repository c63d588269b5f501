/*
 * The constructor asks AlpAdService for a refresh, then decrypts the stored config with this
 * device's ANDROID_ID and reads the ad settings from its JSON. It picks one source: a Google ad
 * setup task, a QW setup task, or a DefaultAdView added right away. The setup tasks are posted to
 * the view's queue rather than run in the constructor. showGoogleAd and showQWAd switch visibility
 * between the two ad views when both exist.
 */
package com.quaralia.android.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.ads.GoogleAdView;
import com.qwapi.adclient.android.view.QWAdView;

import org.json.JSONObject;

/**
 * The ad banner. It shows the network that the stored config names (AdSense first, then QW), or
 * the house ad when it names none, and has AlpAdService refresh that config.
 */
public class BetaAdView extends FrameLayout {
	static class Parameters {
		String qwPublisherId;
		String qwSiteId;
	}

	/**
	 * The field is static, so it is shared by every BetaAdView in the process; the last one built
	 * with a config sets it.
	 */
	private static boolean testMode;

	final Context context;
	final Parameters parameters = new Parameters();
	// the AdSense client that the config names
	String adSenseSpec;
	GoogleAdView googleAdView;
	QWAdView qwAdView;
	String qwAdPublisherId;
	String qwAdSiteId;
	int qBackgroundColor;
	int qTextColor;

	public BetaAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The service starts before the config is read, so a device without a config still fetches
		// one, and views built later can use it.
		context.startService(new Intent(context, AlpAdService.class));
		JSONObject cfg;
		try {
			SharedPreferences pref = PreferencesHelper.getPreferences(context);
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			cfg = new JSONObject(AlpSecurityUtil.decrypt(pref.getString("special_config", null),
					pref.getLong("key", 0), deviceId));
		} catch (Exception e) {
			Log.i(BetaAdView.class.getSimpleName(), "no ad config yet");
			return;
		}
		// The null fallback makes a missing key read as null, which the choice below tests.
		adSenseSpec = cfg.optString("AdSenseClient", null);
		parameters.qwPublisherId = cfg.optString("QWPublisherId", null);
		parameters.qwSiteId = cfg.optString("QWSiteId", null);
		// Missing colours read as 0.
		qBackgroundColor = cfg.optInt("QWBackgroundColor");
		qTextColor = cfg.optInt("QWTextColor");
		testMode = cfg.optBoolean("TestMode");
		if (adSenseSpec != null) {
			post(new GoogleAdSetupTask(this));
		} else if (parameters.qwPublisherId != null || parameters.qwSiteId != null) {
			post(new QWAdSetupTask(this));
		} else {
			addView(new DefaultAdView(context, cfg.optString("HouseAdText"), Uri.parse(cfg.optString("HouseAdLink"))));
		}
	}

	static boolean isInTestMode() {
		return testMode;
	}

	/**
	 * googleAdView must be set before this runs; qwAdView may still be null.
	 */
	void showGoogleAd() {
		googleAdView.setVisibility(VISIBLE);
		if (qwAdView != null) {
			qwAdView.setVisibility(GONE);
		}
	}

	void showQWAd() {
		qwAdView.setVisibility(VISIBLE);
		if (googleAdView != null) {
			googleAdView.setVisibility(GONE);
		}
	}
}
