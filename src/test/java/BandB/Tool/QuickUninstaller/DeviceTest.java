/*
 * Base for the Robolectric tests. Before each test it takes the Application from Device.prepare
 * and switches the app to the local server. It gives subclasses helpers to install three sample
 * apps, start UninstallerList and wait for its rows, pick an options-menu item, and read one text
 * view from every row of a list or grid. Tests install apps before calling startMain.
 */
package BandB.Tool.QuickUninstaller;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tests on a prepared device (Device) with the stand-in server in reach. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
	/**
	 * Install times in epoch milliseconds. NOVEMBER is the smallest and AUGUST the largest, which
	 * is why the date sort puts Camera Plus first.
	 */
	protected static final long MARCH = 1773489600000L, NOVEMBER = 1762084800000L, AUGUST = 1788091200000L;
	protected Application app;

	@Before
	public void prepareDevice() throws Exception {
		app = Device.prepare();
		Device.useStandInServer();
	}

	protected void installThreeApps() throws Exception {
		Device.installApp("com.example.notes", "Notes", 3, "1.2", 180000, MARCH);
		Device.installApp("com.example.camera", "Camera Plus", 12, "2.0.1", 2400000, NOVEMBER);
		Device.installApp("com.example.weather", "Weather", 7, "0.9", 650000, AUGUST);
	}

	protected static UninstallerList startMain() throws Exception {
		// setup creates, starts, resumes and shows the activity, which sets the rows loading.
		UninstallerList main = Robolectric.buildActivity(UninstallerList.class).setup().get();
		waitForRows(main);
		return main;
	}

	protected static void waitForRows(Activity main) throws Exception {
		// The loading text turning GONE is the only sign used that the rows are filled. Call this
		// again after any menu action that reloads, such as show_mode or the grid switch.
		Device.idleUntil(() -> main.findViewById(R.id.txtLoading).getVisibility() == View.GONE);
	}

	/** Opens the options menu as a user would and picks the item, from the menu resource itself. */
	protected static void menu(Activity activity, int id) {
		activity.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// Fails at once if the menu lacks the id, where performIdentifierAction would only return
		// false.
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(id));
		shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
		// Runs what the item posted to the main thread, so callers can assert right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of one view in each row, as the list or grid shows them. */
	protected static List<String> column(AbsListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// A ListView's adapter count includes its footers, which are not app rows. With a count of
		// 5 and one footer, 4 rows are read. A GridView has no footers.
		int rows = list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
		for (int i = 0; i < rows; i++) {
			// Each row view is built fresh from the adapter rather than read from the on-screen
			// children, so off-screen rows are read too.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
