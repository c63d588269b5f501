/*
 * Drives the main app list with three sample apps installed. It covers what each row shows, the
 * switch between launchable apps and all packages, sorting, checking rows, batch uninstall and
 * backup, the grid layout, and the menu items that open other screens. Actions go through the
 * options-menu helper and results are read back from the adapter with column. The app's own entry,
 * Quick Uninstaller, is also listed, and names drops it where only the sample apps are compared.
 */
package BandB.Tool.QuickUninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BandB.Tool.QuickUninstaller.AppResore.AppRestoreManager;
import BandB.Tool.QuickUninstaller.Util.ConfigManager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UninstallerListTest extends DeviceTest {

	private static ListView list(UninstallerList main) {
		return main.findViewById(android.R.id.list);
	}

	private static List<String> names(UninstallerList main) {
		List<String> names = column(list(main), R.id.app_name);
		// remove(Object) drops only the first match, which is enough because the app lists itself
		// once.
		names.remove("Quick Uninstaller");
		return names;
	}

	private static void tap(UninstallerList main, String name) {
		// The position is looked up by label on every tap, because sorting reorders the rows.
		int position = column(list(main), R.id.app_name).indexOf(name);
		list(main).performItemClick(null, position, 0);
	}

	@Test
	public void listsTheLaunchableAppsWithSizesAndDates() throws Exception {
		installThreeApps();
		UninstallerList main = startMain();
		ListView list = list(main);
		int notes = column(list, R.id.app_name).indexOf("Notes");
		// Notes was installed with 180000 bytes at MARCH, and these are the texts its row must
		// show.
		assertEquals("176KB", column(list, R.id.app_size).get(notes));
		assertEquals("2026-03-14", column(list, R.id.app_date).get(notes));
		// Compared as sets because the default order is not asserted here.
		assertEquals(new HashSet<String>(Arrays.asList("Notes", "Camera Plus", "Weather")), new HashSet<String>(names(main)));
	}

	@Test
	public void showModeSwitchesToAllInstalledPackagesAndBack() throws Exception {
		installThreeApps();
		PackageInfo service = new PackageInfo();
		service.packageName = "com.example.sync";
		service.applicationInfo = new ApplicationInfo();
		// A package with a label and an apk but no activities. It shows only after show_mode
		// switches to all installed packages.
		service.applicationInfo.sourceDir = Device.makeApk(new File(app.getCacheDir(), "sync"), "com.example.sync", 1, "1", "Sync", 1000, MARCH).getPath();
		service.applicationInfo.nonLocalizedLabel = "Sync";
		shadowOf(app.getPackageManager()).installPackage(service);
		UninstallerList main = startMain();
		assertFalse(names(main).contains("Sync"));
		menu(main, R.id.show_mode);
		waitForRows(main);
		assertTrue(names(main).contains("Sync"));
		// Sync is checked before the sort, and the uninstall intent still names it, so a check
		// survives re-sorting.
		tap(main, "Sync");
		menu(main, R.id.sort_by_name);
		menu(main, R.id.item_batch_uninstall);
		assertEquals("package:com.example.sync", shadowOf(main).getNextStartedActivity().getDataString());
		main.openOptionsMenu();
		// After the switch the same item offers the way back to launchable apps only.
		assertEquals("Show apps only", shadowOf(main).getOptionsMenu().findItem(R.id.show_mode).getTitle());
		menu(main, R.id.show_mode);
		waitForRows(main);
		assertFalse(names(main).contains("Sync"));
	}

	@Test
	public void sortsByNameSizeAndDate() throws Exception {
		installThreeApps();
		UninstallerList main = startMain();
		tap(main, "Camera Plus");
		menu(main, R.id.sort_by_name);
		// By name, alphabetical.
		assertEquals(Arrays.asList("Camera Plus", "Notes", "Weather"), names(main));
		menu(main, R.id.sort_by_size);
		// By size, smallest first: 180000 (Notes), 650000 (Weather), 2400000 (Camera Plus).
		assertEquals(Arrays.asList("Notes", "Weather", "Camera Plus"), names(main));
		menu(main, R.id.sort_by_date);
		// By date, ascending install time: NOVEMBER, then MARCH, then AUGUST.
		assertEquals(Arrays.asList("Camera Plus", "Notes", "Weather"), names(main));
		menu(main, R.id.item_batch_uninstall);
		assertEquals("package:com.example.camera", shadowOf(main).getNextStartedActivity().getDataString());
		// Only Camera Plus was checked, so exactly one delete intent was queued.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void tapTogglesARowAndSelectAllOrNoneSetsEveryRow() throws Exception {
		installThreeApps();
		UninstallerList main = startMain();
		tap(main, "Notes");
		int notes = column(list(main), R.id.app_name).indexOf("Notes");
		assertTrue(((CheckBox) list(main).getAdapter().getView(notes, null, list(main)).findViewById(R.id.app_check_box)).isChecked());
		tap(main, "Notes");
		assertFalse(((CheckBox) list(main).getAdapter().getView(notes, null, list(main)).findViewById(R.id.app_check_box)).isChecked());
		menu(main, R.id.item_select_all);
		// Select all also checks the app's own row, so the three sample apps plus Quick
		// Uninstaller make 4.
		assertEquals(4, ((UninstallerListAppAdapter) list(main).getAdapter()).getCheckedList().size());
		menu(main, R.id.item_select_none);
		assertEquals(0, ((UninstallerListAppAdapter) list(main).getAdapter()).getCheckedList().size());
	}

	@Test
	public void batchUninstallAsksTheSystemAndDropsTheRowsOfRemovedApps() throws Exception {
		installThreeApps();
		UninstallerList main = startMain();
		menu(main, R.id.item_batch_uninstall);
		// With nothing checked, a toast asks for a selection.
		assertEquals("Please check at least one app", ShadowToast.getTextOfLatestToast());
		tap(main, "Notes");
		tap(main, "Weather");
		menu(main, R.id.item_batch_uninstall);
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, first.getAction());
		// One ACTION_DELETE intent is sent per checked app. Their order is not asserted, hence the
		// set.
		assertEquals(new HashSet<String>(Arrays.asList("package:com.example.notes", "package:com.example.weather")),
				new HashSet<String>(Arrays.asList(first.getDataString(), shadowOf(main).getNextStartedActivity().getDataString())));
		// Only Notes is actually removed. After onResume the list drops it, and Weather, whose
		// uninstall was only asked for, stays.
		shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
		main.onResume();
		assertEquals(new HashSet<String>(Arrays.asList("Camera Plus", "Weather")), new HashSet<String>(names(main)));
	}

	@Test
	public void batchBackupCopiesTheCheckedApksUnderTheBackupPath() throws Exception {
		installThreeApps();
		UninstallerList main = startMain();
		menu(main, R.id.item_backup);
		assertEquals("Please check at least one app", ShadowToast.getTextOfLatestToast());
		tap(main, "Notes");
		menu(main, R.id.item_backup);
		assertEquals("1 app(s) backed up", ShadowToast.getTextOfLatestToast());
		// Under the default settings the file name joins the package and the version name:
		// com.example.notes + 1.2 + .apk.
		assertTrue(new File(Settings.APK_BACKUP_ROOT + "BandBTool/com.example.notes1.2.apk").isFile());
		ConfigManager.getInstance(app).setDifferentVersionEnabled(false);
		ConfigManager.getInstance(app).setPath("saved/");
		menu(main, R.id.item_backup);
		// With the version option off and the path saved/, the name is just the package. The
		// changed settings apply on the next backup without restarting the screen.
		assertTrue(new File(Settings.APK_BACKUP_ROOT + "saved/com.example.notes.apk").isFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu(main, R.id.item_backup);
		// With external storage reported as removed, backup only shows the sdcard_not_available
		// toast.
		assertEquals(app.getString(R.string.sdcard_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridViewShowsTheAppsSortsAndIsRemembered() throws Exception {
		installThreeApps();
		UninstallerList main = startMain();
		menu(main, R.id.menu_grid_view);
		waitForRows(main);
		GridView grid = main.findViewById(R.id.gridViewUninstaller);
		menu(main, R.id.sort_by_size);
		// Nothing removes Quick Uninstaller from the grid, so it is compared too, and by size it
		// comes before the 180000-byte Notes.
		assertEquals(Arrays.asList("Quick Uninstaller", "Notes", "Weather", "Camera Plus"), column(grid, R.id.uninstaller_name));
		menu(main, R.id.show_mode);
		// show_mode reloads the rows, so the wait is needed again. The sort chosen after it
		// applies to the grid.
		waitForRows(main);
		menu(main, R.id.sort_by_date);
		assertEquals(Arrays.asList("Camera Plus", "Notes", "Weather", "Quick Uninstaller"), column(grid, R.id.uninstaller_name));
		assertTrue(ConfigManager.getInstance(app).getGridViewEnabled());
		UninstallerList again = startMain();
		// The grid choice is stored in ConfigManager, so a new main screen opens in the grid.
		// menu_item_listview turns it off again.
		assertTrue(again.findViewById(R.id.gridViewUninstaller) != null);
		menu(again, R.id.menu_item_listview);
		waitForRows(again);
		assertFalse(ConfigManager.getInstance(app).getGridViewEnabled());
	}

	@Test
	public void tappingAGridAppOffersBackupAndUninstall() throws Exception {
		installThreeApps();
		// Setting the config before start makes the screen open straight into the grid.
		ConfigManager.getInstance(app).setGridViewEnabled(true);
		UninstallerList main = startMain();
		GridView grid = main.findViewById(R.id.gridViewUninstaller);
		int notes = column(grid, R.id.uninstaller_name).indexOf("Notes");
		grid.performItemClick(grid.getChildAt(notes), notes, 0);
		// In the dialog a grid tap opens, item 0 backs up the app and item 1 uninstalls it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(new File(Settings.APK_BACKUP_ROOT + "BandBTool/com.example.notes1.2.apk").isFile());
		grid.performItemClick(grid.getChildAt(notes), notes, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("package:com.example.notes", shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
		main.onResume();
		// onResume after the delete refreshes the grid as well.
		assertFalse(column(grid, R.id.uninstaller_name).contains("Notes"));
	}

	@Test
	public void menuOpensSettingsAndTheRestoreScreen() throws Exception {
		UninstallerList main = startMain();
		menu(main, R.id.item_setting);
		// Both screens are only recorded as started intents, not launched.
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu(main, R.id.item_show_recover);
		assertEquals(AppRestoreManager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
