/*
 * Each start records the extra and then runs a new ConfigUpdateTask on its own thread, so repeated
 * starts run their tasks side by side.
 */
package com.quaralia.android.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Refreshes the stored ad config off the main thread, then stops. The starter may name the
 * config endpoint with the extra "configUrl".
 */
public class AlpAdService extends Service {
	final String tag = AlpAdService.class.getSimpleName();
	String configUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent keeps the earlier configUrl; an intent without the extra sets it to null.
		if (intent != null) {
			configUrl = intent.getStringExtra("configUrl");
		}
		new Thread(new ConfigUpdateTask(this)).start();
	}
}
