/*
 * Checks a server, at most once a day per app, for newer versions of listed packages and tells the
 * user about each one not installed. checkUpdate records the check time and starts the service
 * with package, version, title and URL template. onStart copies these into fields and runs
 * UpdateCheckTask on a new thread. That task posts each needed update to updateHandler as what 1,
 * which calls showNotification on the service's thread. Once no update messages remain queued,
 * showNotification posts what 0 to stop the service.
 */
package com.quaralia.android.ads.update;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requires <uses-permission android:name="android.permission.INTERNET" />
 */
public class CheckUpdateService extends Service {
	/**
	 * Minimal GET client over HttpURLConnection. It sends a fixed User-Agent and, when asked,
	 * keeps Set-Cookie values to send back on later requests from the same instance.
	 */
	public static final class HttpClient {
		public static final String USER_AGENT_VALUE = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; EmbeddedWB 14.52 from: http://www.bsalsa.com/ EmbeddedWB 14.52; .NET CLR 1.1.4322; .NET CLR 2.0.50727; InfoPath.1; .NET CLR 1.0.3705; .NET CLR 3.0.04506.30)";
		public static final String POST_PARAMETER_SPLITOR = "&";
		public static final String HTTP_ERROR_401 = "The remote server returned an error: (401) Unauthorized.";
		public static final String HTTP_CLIENT_CMD_SPLITOR = "@@";
		private static Map defaultHeaders = new HashMap();
		/**
		 * Cookie header value from the last response that carried cookies: each cookie cut to its
		 * name=value part and ended with ';'.
		 */
		private String cookie;
		/**
		 * The raw Set-Cookie values joined by ", " as List.toString writes them, without the
		 * surrounding brackets.
		 */
		private String originCookie;

		/**
		 * Concatenates all lines with their line breaks dropped. An IOException mid-read discards
		 * what was read and returns null.
		 */
		private String readResponse(BufferedReader bufferedReader) {
			if (bufferedReader == null) {
				return null;
			}
			StringBuffer temp = new StringBuffer();
			try {
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					temp.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return temp.toString();
		}

		private HttpURLConnection openConnection(String url,
				boolean useCookies) throws IOException {
			URLConnection connection = new URL(url).openConnection();
			if (!(connection instanceof HttpURLConnection)) {
				throw new MalformedURLException();
			}

			return (HttpURLConnection) connection;
		}

		private void setUserAgent(HttpURLConnection connection) {
			if (connection != null) {
				connection.setRequestProperty("User-Agent",
						USER_AGENT_VALUE);
			}
		}

		private void saveCookies(HttpURLConnection connection) {
			Map<String, List<String>> headerField = connection.getHeaderFields();
			if (headerField == null) {
				return;
			}
			List<String> cookies = headerField.get("set-cookie");
			// Without a set-cookie entry, nothing changes and earlier cookies stay in use.
			if (cookies == null) {
				return;
			}
			originCookie = cookies.toString();
			// List.toString wraps the entries in brackets, so ["a=1; Path=/", "b=2"] becomes
			// "[a=1; Path=/, b=2]", then "a=1; Path=/, b=2".
			originCookie = originCookie.substring(1, originCookie.length() - 1);
			String cookie = "";
			Iterator<String> it = cookies.iterator();
			while (it.hasNext()) {
				String now = it.next();
				// Keeps text up to and including the first ';'. "a=1; Path=/" becomes "a=1;", and
				// "b=2" gets ';' appended, giving cookie "a=1;b=2;".
				int tokenAt = now.indexOf(";");
				if (tokenAt != -1) {
					now = now.substring(0, tokenAt + 1);
					cookie += now;
					continue;
				}
				cookie += now + ";";
			}
			if (cookie != "") {
				this.cookie = cookie;
			}
		}

		private void applyCookies(HttpURLConnection connection) {
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
		}

		public void clearCookie() {
			cookie = null;
			originCookie = null;
		}

		public String getCookie() {
			return cookie;
		}

		/**
		 * Returns the whole body as one string, or null on any IOException or read failure. When
		 * url is null or empty it returns a fixed message string rather than null. Each paramsMap
		 * entry becomes a request header; these are set before the User-Agent, so a User-Agent
		 * entry in the map is overwritten.
		 */
		public String getMethod(String url, Map paramsMap,
				boolean preserveCookies) {
			if (url == null || url.length() == 0) {
				return "Requst url could not be null or empty.";
			}
			StringBuffer res = new StringBuffer();

			HttpURLConnection connection = null;
			try {
				connection = openConnection(url, preserveCookies);
				if (paramsMap != null) {
					Iterator it = paramsMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						connection.setRequestProperty((String) entry.getKey(),
								(String) entry.getValue());
					}
				}
				setUserAgent(connection);
				connection.setRequestMethod("GET");
				applyCookies(connection);
				InputStream input = connection.getInputStream();
				// the charset is named in Content-Type; Content-Encoding names a compression
				String encoding = null;
				String contentType = connection.getContentType();
				if (contentType != null) {
					// Takes everything after "charset=", so "text/html; charset=utf-8" gives
					// "utf-8"; without it the platform default charset decodes the body.
					int charsetAt = contentType.indexOf("charset=");
					if (charsetAt != -1) {
						encoding = contentType
								.substring(charsetAt + "charset=".length());
					}
				}
				BufferedReader bufferedReader = null;
				if (encoding != null) {
					bufferedReader = new BufferedReader(
							new InputStreamReader(input, encoding));
				} else {
					bufferedReader = new BufferedReader(
							new InputStreamReader(input));
				}

				String response = readResponse(bufferedReader);
				bufferedReader.close();
				if (response == null) {
					return null;
				}
				res.append(response);
				connection.connect();
				// Cookies are saved only after a successful read and only when preserveCookies is
				// set, while applyCookies above sends any stored cookie regardless of the flag.
				if (preserveCookies) {
					saveCookies(connection);
				}
			} catch (IOException e) {
				String message = e.toString();
				Log.e("HttpClient", message);
				if (connection != null) {
					connection.disconnect();
				}
				return null;
			}
			return res.toString();
		}

		public String getMethod(String url, boolean preserveCookies) {
			return getMethod(url, null, preserveCookies);
		}

		public String getOriginCookie() {
			return originCookie;
		}
	}
	
	/**
	 * Checked on every checkUpdate call, so a missing permission throws at the call site.
	 */
	static final String[] REQUIRED_PERMISSIONS = new String[] { Manifest.permission.INTERNET };
	/**
	 * Set by each checkUpdate call and used by showNotification to open the forced-update screen,
	 * so checkUpdate must have run first.
	 */
	private static Context appContext;
	
	/**
	 * Throws RuntimeException naming the first denied permission as a manifest line; returns
	 * normally when all are granted or none are given.
	 */
	static public void checkPermissions(Context context, String... permissions) {
		for (String p : permissions) {
			if (context.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
				throw new RuntimeException(
						"You must add permission:<uses-permission android:name=\""
								+ p + "\" />");
			}
		}
	}
	
	public static void checkUpdate(Context context) {
		// Default template: the first %s gets the server base, the second %s the package name and
		// %d the version code, all filled in by UpdateCheckTask.
		checkUpdate(context, "%s/UpdateService.ashx?method=getversioninfo2&name=%s&versioncode=%d");
	}
	
	/**
	 * The permission check runs before the try, so its exception reaches the caller; later
	 * failures are only logged.
	 */
	public static void checkUpdate(Context context, String url) {
		String packageName = context.getPackageName();
		appContext = context;
		checkPermissions(context, REQUIRED_PERMISSIONS);
        try {
        	SharedPreferences config = context.getSharedPreferences("update_service_config", Context.MODE_PRIVATE);
        	long lastCheckUpdate = config.getLong("last_checkupdate_time", 0);
        	long now = new Date().getTime();
        	// Strictly more than a day must pass: a gap of 86400001 ms triggers and 86400000 does
        	// not. With no stored time the gap is the whole clock value, so the first call checks.
        	// The time is stored before the service starts, so even a failed check waits a full
        	// day.
        	if ((now - lastCheckUpdate) > DateUtils.DAY_IN_MILLIS) {
        		config.edit().putLong("last_checkupdate_time", now).commit();
        		PackageManager manager = context.getPackageManager();
	            int vCode = manager.getPackageInfo(packageName, 0).versionCode;
	            String title = manager.getApplicationInfo(packageName, 0).loadLabel(manager).toString();
	            Intent intent = new Intent(context, CheckUpdateService.class);
	            intent.putExtra("packageName", packageName);
	            intent.putExtra("versionCode", vCode);
	            intent.putExtra("server_url", url);
	            intent.putExtra("title", title);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startService(intent);
        	}
        } catch (Exception e) {
            Log.e("CheckUpdateService", e.toString());
        }
	}

    /**
     * True when packageName is installed at versionCode or newer; a missing package or any lookup
     * error counts as not installed.
     */
    public boolean isPackageInstalled(String packageName, int versionCode) {
        try {
            PackageInfo localPackageInfo = getPackageManager().getPackageInfo(packageName, 0);
            if (localPackageInfo.versionCode >= versionCode) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }
    
    /**
     * Non-null while a check thread runs; UpdateCheckTask clears it when done.
     */
    Thread updateThread;

    String packageName;
    int versionCode;
    String title;
    String serverUrl;
    
    Runnable updateTask = new UpdateCheckTask(this);
    /**
     * Created with the service on its thread, so the handler's messages run there rather than on
     * the check thread.
     */
    Handler updateHandler =  new UpdateMessageHandler(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        updateThread = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A start while a check is running, or a restart with a null intent, only calls stopSelf
        // and starts no new thread.
        if ((updateThread != null) || (intent == null)) {
            stopSelf();
            return;
        }
        packageName = intent.getStringExtra("packageName");
        serverUrl = intent.getStringExtra("server_url");
        versionCode = intent.getIntExtra("versionCode", 0);
        title = intent.getStringExtra("title");
        // With no package name, no thread starts and nothing here stops the service.
        if (!TextUtils.isEmpty(packageName)) {
            updateThread = new Thread(updateTask);
            updateThread.start();
        }
    }

    /**
     * Takes one update object from the handler. A forced update opens UpdateActivity at once
     * through the stored appContext. Other updates post a notification keyed by the title's hash,
     * so a later update with the same title replaces both the notification and its pending intent.
     * A missing JSON field aborts this update only. The intent carries the server's target
     * package, version, note, download URL and title, plus the installed versionCode.
     */
    public void showNotification(Object update) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            JSONObject jsonObject = (JSONObject) update;
            String title = jsonObject.getString(UpdateActivity.EXTRA_TITLE);
            String notificationTitle = jsonObject.getString(UpdateActivity.EXTRA_NOTIFICATION_TITLE);
            boolean forceUpdate = jsonObject.getBoolean(UpdateActivity.EXTRA_FORCE_UPDATE);
            Intent intent = new Intent(this, UpdateActivity.class);
            intent.putExtra(UpdateActivity.EXTRA_UPDATETO_VERSIONCODE,
                    jsonObject.getInt(UpdateActivity.EXTRA_UPDATETO_VERSIONCODE));
            intent.putExtra(UpdateActivity.EXTRA_UPDATETO_PACKAGENAME, 
                    jsonObject.getString(UpdateActivity.EXTRA_UPDATETO_PACKAGENAME));
            intent.putExtra(UpdateActivity.EXTRA_TITLE, title);
            intent.putExtra(UpdateActivity.EXTRA_UPDATE_NOTE,
                    jsonObject.getString(UpdateActivity.EXTRA_UPDATE_NOTE));
            intent.putExtra(UpdateActivity.EXTRA_URL,
                    jsonObject.getString(UpdateActivity.EXTRA_URL));
            intent.putExtra(UpdateActivity.EXTRA_VERSIONCODE,
                    versionCode);
            intent.putExtra(UpdateActivity.EXTRA_FORCE_UPDATE,
                    forceUpdate);
            if (forceUpdate)
            {
            	appContext.startActivity(intent);
            }
            else
            {
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                Notification notification = new Notification(
                        android.R.drawable.ic_menu_info_details, notificationTitle,
                        System.currentTimeMillis());
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 
                		title.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                notification.setLatestEventInfo(this, notificationTitle,
                        jsonObject.getString(UpdateActivity.EXTRA_NOTIFICATION_TEXT),
                        pendingIntent);
                notification.flags = Notification.FLAG_AUTO_CANCEL;// cleared when the user clicks it
                notificationManager.notify(title.hashCode(),
                        notification);
            }
            
            // Requests a stop only when no update messages remain queued, so every pending update
            // is shown first; the what-0 message then calls stopSelf.
            if (!updateHandler.hasMessages(1)) {
                updateHandler.sendEmptyMessage(0);
            }	
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
}
