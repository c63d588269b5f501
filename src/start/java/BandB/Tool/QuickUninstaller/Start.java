/*
 * Device.prepare and useStandInServer run before any app is installed or the activity is built, so
 * onCreate sees a clean config and sends HTTP through the StandInServer. The activity is built
 * with setup, and the test waits until txtLoading is gone before reading the rows. The queued
 * services are then run one by one until each stops itself. Afterwards the test prints the
 * notifications, the started screens and the keys in alp_ad_config.
 */
package BandB.Tool.QuickUninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README: mvn -q test -Dtest=Start). It boots UninstallerList in Robolectric as
 * a launcher would, on a device with a few installed apps, and prints the main screen's rows. Then,
 * as Android would, it runs the services that the screen started, against the stand-in server of
 * stubs/, and prints what they brought.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = Device.prepare();
		Device.useStandInServer();
		// The three apps differ in name, size and date, so each sort gives a different order;
		// GregorianCalendar counts months from 0.
		Device.installApp("com.example.notes", "Notes", 3, "1.2", 180000, new GregorianCalendar(2026, 2, 14).getTimeInMillis());
		Device.installApp("com.example.camera", "Camera Plus", 12, "2.0.1", 2400000, new GregorianCalendar(2025, 10, 2).getTimeInMillis());
		Device.installApp("com.example.weather", "Weather", 7, "0.9", 650000, new GregorianCalendar(2026, 7, 30).getTimeInMillis());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, UninstallerList.class.getName());
		// setup runs create, start and resume; onCreate starts the load thread.
		UninstallerList activity = Robolectric.buildActivity(UninstallerList.class, launch).setup().get();
		// Waits for the UI-thread step that installs the adapter and hides txtLoading.
		Device.idleUntil(() -> activity.findViewById(R.id.txtLoading).getVisibility() == View.GONE);
		ListView list = activity.findViewById(android.R.id.list);
		System.out.println("Main screen: " + list.getCount() + " apps");
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row.
			View row = list.getAdapter().getView(i, null, list);
			System.out.printf("  %-14s %10s  %s%n", text(row, R.id.app_name), text(row, R.id.app_size), text(row, R.id.app_date));
		}

		Intent started;
		// Each call takes the next queued start, so services started by earlier ones during the
		// loop are run too.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			// startCommand goes through onStartCommand, whose default calls onStart, which
			// AlpAdService overrides.
			Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
			// A service that never calls stopSelf makes idleUntil throw, ending the run.
			Device.idleUntil(() -> shadowOf(service).isStoppedBySelf());
			System.out.println("Ran " + type.getSimpleName());
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("  screen opened: " + started.getComponent().getShortClassName() + " " + started.getExtras());
		}
		// Only the keys are printed; this is the file PreferencesHelper opens.
		System.out.println("  ad config stored: " + app.getSharedPreferences("alp_ad_config", 0).getAll().keySet());
	}

	/**
	 * The view with that id must be a TextView.
	 */
	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
