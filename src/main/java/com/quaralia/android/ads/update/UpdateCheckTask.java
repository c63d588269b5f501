/*
 * Runs on the service's worker thread. It fills the URL template, fetches a JSON array of updates,
 * and posts to the service's handler, as what 1, each update whose target package is not installed
 * at that version or newer. Malformed entries are skipped one by one and any other failure is only
 * logged. In every case the running flag is cleared and the service is asked to stop.
 */
package com.quaralia.android.ads.update;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class UpdateCheckTask implements Runnable {
	final CheckUpdateService service;
	
	UpdateCheckTask(CheckUpdateService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
        try {
            if (TextUtils.isEmpty(service.serverUrl)) {
                service.serverUrl = "%s/UpdateService.ashx?method=getversioninfo2&name=%s&versioncode=%d";
            }
            // Arguments fill the template in order as base, package name and version code, so
            // package a.b at version 3 gives name=a.b and versioncode=3.
            String url = String.format(service.serverUrl,
            		"http://api.example",
            		service.packageName, service.versionCode);
            CheckUpdateService.HttpClient client = new CheckUpdateService.HttpClient();
            String response = client.getMethod(url, false);
            if (!TextUtils.isEmpty(response)) {
                JSONArray packages = new JSONArray(response);
                int len = packages.length();
                for (int idx = 0; idx < len; ++idx) {
                    try {
                        JSONObject update = packages.getJSONObject(idx);
                        String packageName = update.getString("UpdateToPackageName");
                        int versionCode = update.getInt("UpdateToVersionCode");
                        if (!service.isPackageInstalled(packageName, versionCode)) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = update;
                            service.updateHandler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        continue;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("CheckUpdateService", ex.toString());
        }

        // stop thread.
        service.updateThread = null;
        // Runs after the flag is cleared, so a start arriving after this point can launch a new
        // check.
        service.stopSelf();
    }
}
