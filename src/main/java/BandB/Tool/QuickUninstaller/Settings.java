package BandB.Tool.QuickUninstaller;

import BandB.Tool.QuickUninstaller.Util.ConfigManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * <pre>
 * Application Settings Class
 * 
 * Define all the settings .
 * 
 * 1. backup folder path
 * 2. backup of different versions
 * </pre>
 */
public class Settings extends Activity {
	// TAG for Log
	protected static final String TAG = Settings.class.getSimpleName();

	// flag that indicate whether pin to notification bar
	public static boolean ENABLE_PIN_TO_NOTI_BAR;
	/**
	 * Public statics, refreshed from ConfigManager on every onCreate; they hold whatever was last
	 * read.
	 */
	public static boolean ENABLE_BACKUP_DIFFERENT_VERSION;

	// set the noti bar id
	public static final int NOTIFY_ID = 1992;

	// the root save address.
	public static final String APK_BACKUP_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/";
	public static final String BACKUP_PATH_DEFAULT_VALUE = "BandBTool/";
	public static String BACKUP_PATH;

	// The relative address
	public static String DEFINED_PATH = "";

	private final Context mContext = this;
	private NotificationManager mNM;
	private ConfigManager mConfigManager;

	// link to the btn on the setting bar
	private Button confirmButton;
	private Button cancelButton;
	private CheckBox differentVersionCheckBox;
	private EditText pathEditText;
	private TextView rootTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("Settings");
		setContentView(R.layout.app_setting_view);

		mConfigManager = ConfigManager.getInstance(mContext);
		// read the saved settings.
		ENABLE_PIN_TO_NOTI_BAR = mConfigManager.getPinToNotiBarEnabled();
		ENABLE_BACKUP_DIFFERENT_VERSION = mConfigManager
				.getDifferentVersionEnabled();
		BACKUP_PATH = mConfigManager.getDefinedPath();

		// initial the GUI
		differentVersionCheckBox = (CheckBox) findViewById(R.id.checkbox_different_version);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		// Get the very left path
		rootTextView = (TextView) findViewById(R.id.root_text);
		// The root is shown beside the edit field; only the relative part after it is edited and
		// stored.
		rootTextView.setText(APK_BACKUP_ROOT);
		pathEditText = (EditText) findViewById(R.id.path_text);

		differentVersionCheckBox.setChecked(ENABLE_BACKUP_DIFFERENT_VERSION);
		pathEditText.setText(BACKUP_PATH);
	}

	// Listener the confirm button
	private final OnClickListener confirmClickListener = new OnClickListener() {
		public void onClick(View v) {
			// This is saved before the path is checked, so the change persists even when the path
			// is rejected.
			if (ENABLE_BACKUP_DIFFERENT_VERSION != differentVersionCheckBox
					.isChecked()) {
				mConfigManager
						.setDifferentVersionEnabled(differentVersionCheckBox
								.isChecked());
			}

			// Check what the user has said.
			String newPath = pathEditText.getText().toString();

			// Any of these eight characters rejects the whole path; all others pass. The dialog's
			// OK closes the screen and discards the entry, so the user must reopen Settings to
			// retry.
			if (newPath.contains("!") || newPath.contains("@")
					|| newPath.contains("#") || newPath.contains("$")
					|| newPath.contains("%") || newPath.contains("^")
					|| newPath.contains("&") || newPath.contains("*")) {
				// reject paths with special characters
				AlertDialog alertDialog = new AlertDialog.Builder(Settings.this)
						.setTitle("Tips").setIcon(R.drawable.tip).setMessage(
								"Please enter a valid character").setPositiveButton(
								R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create();
				alertDialog.show();

			} else if (newPath.length() >= 255) {
				// reject paths that are too long
				AlertDialog alertDialog = new AlertDialog.Builder(Settings.this)
						.setTitle("Tips").setIcon(R.drawable.tip).setMessage(
								"The path you have entered is too long").setPositiveButton(
								R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create();
				alertDialog.show();
			} else {

				// The slash is appended after the 255 length check, so a 254-character entry is
				// saved as 255; "apps" becomes "apps/", matching the BandBTool/ default.
				if (!newPath.endsWith("/")) {
					newPath += "/";
				}
				// Compared after normalising, so retyping the saved path without its slash writes
				// nothing.
				if (!newPath.equals(BACKUP_PATH)) {
					mConfigManager.setPath(newPath);
				}

				// Reads the stored flag rather than ENABLE_PIN_TO_NOTI_BAR; this screen never
				// changes it, but every successful confirm reposts or clears the notification.
				if (mConfigManager.getPinToNotiBarEnabled()) {
					showNotification();
				} else {
					cancelNotification();
				}
				finish();
			}

		}
	};

	// Listener the cancel button
	private final OnClickListener cancelClickListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Show a notification that launches the app.
	 */
	public void showNotification() {
		// Uses the fixed NOTIFY_ID, so repeated calls replace one notification and
		// cancelNotification removes that same one.
		mNM = (NotificationManager) mContext
				.getSystemService(NOTIFICATION_SERVICE);
		CharSequence text = "Launch GPhone manager";

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(
				R.drawable.icon_app_manager, null, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects
		// this notification
		Intent intent = new Intent(mContext, UninstallerList.class);
		intent.setAction(Intent.ACTION_SEARCH);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(mContext, "GPhone manager", text,
				contentIntent);
		// dismiss the notification once it is clicked
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Send the notification.
		mNM.notify(NOTIFY_ID, notification);
	}

	/**
	 * Fetches the manager itself because showNotification may not have run in this instance.
	 */
	private void cancelNotification() {
		mNM = (NotificationManager) mContext
				.getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(NOTIFY_ID);
	}

}
