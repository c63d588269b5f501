/*
 * Tests the update check. CheckUpdateService.checkUpdate queues a check at most once a day. The
 * service compares the installed version code with the server's list, posts a notification that
 * opens UpdateActivity when a newer version exists, and opens that screen at once for a forced
 * update. The installed version is changed by reinstalling the app's own PackageInfo, and queued
 * service intents are picked from the recorded starts and run by hand.
 */
package com.quaralia.android.ads.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BandB.Tool.QuickUninstaller.Device;
import BandB.Tool.QuickUninstaller.DeviceTest;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckUpdateServiceTest extends DeviceTest {

	private void installOwnVersion(int versionCode) throws Exception {
		PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Reinstalling the app's own PackageInfo with another versionCode changes what the check
		// sees as installed.
		own.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(own);
	}

	private Intent nextCheck() {
		Intent started;
		// Skips other recorded service starts. It returns null once none remain, which is how a
		// skipped check shows.
		while ((started = shadowOf(app).getNextStartedService()) != null
				&& !started.getComponent().getClassName().equals(CheckUpdateService.class.getName())) {
		}
		return started;
	}

	private void run(Intent check) throws Exception {
		CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class, check).create().startCommand(0, 1).get();
		Device.idleUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Button button(Activity update, int index) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0);
		// The buttons sit in the root layout's second child: index 0 downloads, and index 1
		// ignores or exits.
		return (Button) ((ViewGroup) layout.getChildAt(1)).getChildAt(index);
	}

	@Test
	public void theCheckRunsAtMostOnceADay() throws Exception {
		CheckUpdateService.checkUpdate(app);
		// The queued check carries the installed version code, 1 unless a test reinstalls another.
		assertEquals(1, nextCheck().getIntExtra("versionCode", 0));
		CheckUpdateService.checkUpdate(app);
		// A second call on the same day queues nothing.
		assertNull(nextCheck());
	}

	@Test
	public void aNewerVersionIsNotifiedAndItsScreenOffersTheDownload() throws Exception {
		startMain();
		run(nextCheck());
		Notification posted = notifications().get(0);
		// With version 1 installed, the server's newer release is announced in one notification
		// whose tap opens UpdateActivity.
		assertEquals("Quick Uninstaller 2.0 is out", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.class.getName(), opens.getComponent().getClassName());

		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, opens).setup().get();
		assertEquals("Quick Uninstaller 2.0", update.getTitle().toString());
		TextView note = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("Version 2.0: faster app list.", note.getText().toString());
		// Clears earlier starts so the next one read is the download.
		shadowOf(app).clearNextStartedActivities();
		button(update, 0).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://api.example/download/QuickUninstaller-2.apk", download.getDataString());
		// Download opens the apk link and closes the screen.
		assertTrue(update.isFinishing());

		// A second screen from the same intent tests the other button, which reads Ignore for a
		// normal update and only closes the screen.
		UpdateActivity ignored = Robolectric.buildActivity(UpdateActivity.class, opens).setup().get();
		assertEquals("Ignore", button(ignored, 1).getText().toString());
		button(ignored, 1).performClick();
		assertTrue(ignored.isFinishing());
	}

	@Test
	public void aForcedUpdateOpensItsScreenAtOnceWhereBackDoesNothing() throws Exception {
		installOwnVersion(2);
		startMain();
		run(nextCheck());
		// With version 2 installed, the answer is a forced update: no notification, and
		// UpdateActivity starts directly with EXTRA_FORCE_UPDATE.
		assertTrue(notifications().isEmpty());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra(UpdateActivity.EXTRA_FORCE_UPDATE, false));
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, opened).setup().get();
		// Back is consumed, and neither button closes the screen; Exit moves the task to the back
		// instead.
		assertTrue(update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		button(update, 0).performClick();
		assertFalse(update.isFinishing());
		assertEquals("Exit", button(update, 1).getText().toString());
		button(update, 1).performClick();
		assertFalse(update.isFinishing());
		assertTrue(shadowOf(update).isTaskMovedToBack());
	}

	@Test
	public void anInstalledOrOlderVersionGivesNothing() throws Exception {
		installOwnVersion(3);
		CheckUpdateService.checkUpdate(app);
		run(nextCheck());
		// Clearing update_service_config removes the once-a-day mark, so the next checkUpdate
		// queues again.
		app.getSharedPreferences("update_service_config", 0).edit().clear().commit();
		installOwnVersion(2);
		CheckUpdateService.checkUpdate(app);
		Intent check = nextCheck();
		installOwnVersion(3);
		// The check queued at version 2 runs only after version 3 is installed, and must then give
		// nothing.
		run(check);
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anUnreachableServerGivesNothing() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the request fail to connect. The old value is restored in finally so that
		// later tests reach the server again.
		System.setProperty("http.proxyPort", "1");
		try {
			CheckUpdateService.checkUpdate(app);
			run(nextCheck());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// A failed request posts nothing and opens nothing.
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
