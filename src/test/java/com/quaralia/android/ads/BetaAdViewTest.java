/*
 * Tests the ad banner, the last view on the main screen, and AlpAdService, which fetches its
 * config. The service stores the config encrypted, with its key, update_time and expire_time, in
 * PreferencesHelper's preferences. The banner decrypts that config to choose a QW ad, a Google ad
 * or a house ad. storeConfig writes such a config directly, encrypted with StandInServer.encrypt
 * under the device's ANDROID_ID, so the banner cases skip the network.
 */
package com.quaralia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BandB.Tool.QuickUninstaller.Device;
import BandB.Tool.QuickUninstaller.DeviceTest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class BetaAdViewTest extends DeviceTest {

	private String deviceId() {
		return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private SharedPreferences preferences() {
		return PreferencesHelper.getPreferences(app);
	}

	private void storeConfig(String json) throws Exception {
		// Decryption takes the stored key together with the device id, so the key and
		// special_config are written in one commit.
		preferences().edit().putLong("key", 7).putString("special_config", StandInServer.encrypt(json, 7, deviceId())).commit();
	}

	/** The banner at the bottom of the main screen. */
	private static BetaAdView banner(Activity main) {
		ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Relies on the banner being the last child of the content root's first child.
		return (BetaAdView) screen.getChildAt(screen.getChildCount() - 1);
	}

	private AlpAdService runAdService(Intent intent) throws Exception {
		AlpAdService service = Robolectric.buildService(AlpAdService.class, intent).create().startCommand(0, 1).get();
		// The service stops itself when its work is done, and that is the wait condition.
		Device.idleUntil(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	@Test
	public void theBannerHasItsConfigFetchedAndThenShowsTheNetworkItNames() throws Exception {
		Activity main = startMain();
		assertEquals(0, banner(main).getChildCount());
		Intent started;
		// Discards other services the main screen started until the AlpAdService start. The screen
		// must have started it, or the loop reads past the end.
		while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(AlpAdService.class.getName())) {
		}
		long before = System.currentTimeMillis();
		runAdService(started);
		// Reads the stored config back the way the banner does, with the stored key and the device
		// id.
		JSONObject config = new JSONObject(AlpSecurityUtil.decrypt(preferences().getString("special_config", null),
				preferences().getLong("key", 0), deviceId()));
		assertEquals("publisher-demo", config.getString("QWPublisherId"));
		// Expiry lies at least a day (86400000 ms) after the run began.
		assertTrue(preferences().getLong("expire_time", 0) >= before + 86400000L);
		long updated = preferences().getLong("update_time", 0);

		// A new main screen reads the stored config, so its banner shows the QW ad with the served
		// ids and no Google ad.
		BetaAdView banner = banner(startMain());
		assertEquals(View.VISIBLE, banner.qwAdView.getVisibility());
		assertEquals("QW ad: site site-demo, publisher publisher-demo", banner.qwAdView.getText().toString());
		assertNull(banner.googleAdView);

		runAdService(new Intent(app, AlpAdService.class));
		// A second run while the config is still valid leaves update_time as it was.
		assertEquals(updated, preferences().getLong("update_time", 0));
	}

	@Test
	public void anEmptyAnswerFromTheGivenConfigUrlIsTriedAgainADayLater() throws Exception {
		long before = System.currentTimeMillis();
		// configUrl points the service at a path the server has no handler for.
		runAdService(new Intent(app, AlpAdService.class).putExtra("configUrl", "http://api.example/Missing.ashx"));
		assertFalse(preferences().contains("special_config"));
		long expires = preferences().getLong("expire_time", 0) - preferences().getLong("update_time", 0);
		// No config is kept, yet update_time and expire_time are set exactly a day apart, so the
		// next try waits a day.
		assertEquals(86400000L, expires);
		assertTrue(preferences().getLong("update_time", 0) >= before);
	}

	@Test
	public void anAdSenseClientInTheConfigShowsTheGoogleAd() throws Exception {
		// With an AdSenseClient present the banner shows the Google ad and no QW ad, even though
		// QW ids are given.
		storeConfig("{\"UpdateInterval\": 1000, \"AdSenseClient\": \"ca-pub-demo\", \"QWPublisherId\": \"p\", \"QWSiteId\": \"s\"}");
		BetaAdView banner = banner(startMain());
		assertEquals(View.VISIBLE, banner.googleAdView.getVisibility());
		// Two children: the ad and its close control.
		assertEquals(2, banner.googleAdView.getChildCount());
		assertNull(banner.qwAdView);
	}

	@Test
	public void withoutANetworkTheHouseAdShowsAndOpensItsLink() throws Exception {
		// No network ids, only a house ad text and link.
		storeConfig("{\"UpdateInterval\": 1000, \"HouseAdText\": \"More apps\", \"HouseAdLink\": \"http://api.example/apps\"}");
		Activity main = startMain();
		TextView house = (TextView) banner(main).getChildAt(0);
		assertEquals("More apps", house.getText().toString());
		house.performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://api.example/apps", opened.getDataString());
		// From here on, starting an activity that nothing handles fails, and the banner then shows
		// its toast instead.
		shadowOf(app).checkActivities(true);
		house.performClick();
		assertEquals("Market application donot installed", ShadowToast.getTextOfLatestToast());
	}
}
