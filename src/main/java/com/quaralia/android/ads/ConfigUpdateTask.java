/*
 * Refreshes a cached, encrypted ad configuration at most once per expiry period, then stops the
 * owning service. While the stored expiry is still in the future it returns at once. Otherwise it
 * builds a signed GetConfig query from package name, device id and version code, and fetches JSON
 * from the service's configUrl or the default endpoint. The new expiry, the key, the
 * still-encrypted special_config and the update time are committed together.
 */
package com.quaralia.android.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

class ConfigUpdateTask implements Runnable {
	final AlpAdService service;

	ConfigUpdateTask(AlpAdService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			Log.i(service.tag, "Update...");
			long curr = System.currentTimeMillis(); 
			Context context = service.getBaseContext();
			SharedPreferences pref = PreferencesHelper.getPreferences(context);
			// Zero when never stored, so the first run always fetches.
			long updateTimeAt = pref.getLong("expire_time", 0);
			if (updateTimeAt > curr) {
				service.stopSelf();
				return;
			}
			AlpHttpClient client = new AlpHttpClient();
			String packageName = context.getPackageName();
			String deviceId = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
			int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			String query = String.format("method=GetConfig&type=an&app=%s&deviceId=%s&version=%s",
					packageName, deviceId, versionCode);
			// the signature is the MD5 of the query's bytes in sorted order
			byte[] queryBytes = query.getBytes("utf-8");
			Arrays.sort(queryBytes);
			String sigs = new String(Hex.encode(AlpSecurityUtil.md5(queryBytes)));

			String serviceUrl;
			if (!TextUtils.isEmpty(service.configUrl)) {
				serviceUrl = service.configUrl;
			} else {
				// the default config endpoint, when the starter names none
				serviceUrl = String.format("%s/ConfigManagerV2.ashx",
						"http://api.example");
			}
			String json = client.get(
					String.format("%s?%s&sig=%s", serviceUrl, query, sigs))
					.asString();
			SharedPreferences.Editor editor = pref.edit();
			long updateInterval = 0;
			long key = 0;
			String specialConfig = null;
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				key = obj.getLong("key");
				specialConfig = obj.getString("special_config");
				// Decryption here only checks the payload and reads UpdateInterval; special_config
				// is stored in its encrypted form.
				String decryptedConfig = AlpSecurityUtil.decrypt(specialConfig, key, deviceId);
				JSONObject cfg = new JSONObject(decryptedConfig);
				updateInterval = cfg.getInt("UpdateInterval");
				// An interval of 0 means one day, so curr 1000 gives an expire_time of 86401000. A
				// non-zero value is added to curr as a millisecond count, as it stands.
				editor.putLong("expire_time", (updateInterval == 0 ? DateUtils.DAY_IN_MILLIS
						: updateInterval) + curr);
				editor.putLong("key", key);
				editor.putString("special_config", specialConfig);
			} else {
				// An empty response still pushes the next attempt a day out.
				editor.putLong("expire_time", curr + DateUtils.DAY_IN_MILLIS);
			}
			editor.putLong("update_time", curr);
			editor.commit();
		} catch (Exception e) {
			// A failure before the commit leaves every stored value unchanged, so the next start
			// fetches again.
			e.printStackTrace();
		}
		service.stopSelf();
	}

	
}
