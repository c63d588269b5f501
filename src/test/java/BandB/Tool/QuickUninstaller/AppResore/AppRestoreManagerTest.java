/*
 * Tests AppRestoreManager as the user reaches it. Each test lays out backup APKs under
 * Settings.APK_BACKUP_ROOT with Device.makeApk, opens the screen from the main screen's menu and
 * waits in open for the expected row count. Rows are counted without the list's footer, the "More"
 * row. Backups are real APKs, so the screen reads labels and versions from them; the three-byte
 * file gives an APK that cannot be parsed.
 */
package BandB.Tool.QuickUninstaller.AppResore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BandB.Tool.QuickUninstaller.Device;
import BandB.Tool.QuickUninstaller.DeviceTest;
import BandB.Tool.QuickUninstaller.R;
import BandB.Tool.QuickUninstaller.Settings;
import BandB.Tool.QuickUninstaller.UninstallerList;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppRestoreManagerTest extends DeviceTest {
	/**
	 * Only files under this folder are listed at first; other folders on the card need More, as
	 * moreSearchesTheWholeCard shows.
	 */
	private static final String BACKUPS = Settings.APK_BACKUP_ROOT + "BandBTool/";

	/**
	 * Every backup here has version code 1, 2048 bytes and the date MARCH.
	 */
	private static File backup(String folder, String packageName, String label, String version) throws Exception {
		return Device.makeApk(new File(folder), packageName, 1, version, label, 2048, MARCH);
	}

	/**
	 * The restore screen is built from the Intent the main screen actually started. With 0 rows,
	 * the wait is for no_backup instead, since an empty list gives no count to wait for.
	 */
	private AppRestoreManager open(int rows) throws Exception {
		UninstallerList main = startMain();
		menu(main, R.id.item_show_recover);
		AppRestoreManager restore = Robolectric.buildActivity(AppRestoreManager.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Device.idleUntil(() -> rows == 0 ? visible(restore, R.id.no_backup) : rows(restore) == rows);
		return restore;
	}

	private static boolean visible(AppRestoreManager restore, int id) {
		return restore.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int rows(AppRestoreManager restore) {
		// The ListView wraps the adapter for its footer, so the raw count includes the "More" row.
		return restore.getListView().getAdapter().getCount() - restore.getListView().getFooterViewsCount();
	}

	private static List<String> names(AppRestoreManager restore) {
		return column(restore.getListView(), R.id.app_name);
	}

	private static void tap(AppRestoreManager restore, int position) {
		// Positions are adapter positions; the view passed is null and the id 0.
		restore.getListView().performItemClick(null, position, 0);
	}

	@Test
	public void listsTheBackupsMadeByTheMainScreenAndInSubfolders() throws Exception {
		// Notes is backed up through the main screen: its row is checked and the backup item
		// chosen.
		Device.installApp("com.example.notes", "Notes", 3, "1.2", 5000, MARCH);
		UninstallerList main = startMain();
		ListView apps = main.findViewById(android.R.id.list);
		apps.performItemClick(null, column(apps, R.id.app_name).indexOf("Notes"), 0);
		menu(main, R.id.item_backup);
		// The old/ subfolder is listed without More, so the first search goes into subfolders of
		// BACKUPS.
		backup(BACKUPS + "old/", "com.example.weather", "Weather", "0.9");
		Files.write(new File(BACKUPS, "broken.apk").toPath(), new byte[] { 1, 2, 3 });
		AppRestoreManager restore = open(3);
		// Compared as sets because row order is not fixed; the unreadable file shows its file name
		// and an empty version.
		assertEquals(new HashSet<String>(Arrays.asList("Notes", "Weather", "broken.apk")), new HashSet<String>(names(restore)));
		assertEquals(new HashSet<String>(Arrays.asList("Version 1.2", "Version 0.9", "")),
				new HashSet<String>(column(restore.getListView(), R.id.app_version)));
		assertTrue(visible(restore, android.R.id.list));
	}

	@Test
	public void moreSearchesTheWholeCard() throws Exception {
		backup(BACKUPS, "com.example.notes", "Notes", "1.2");
		// Download/ lies outside BACKUPS, so only More finds it.
		backup(Settings.APK_BACKUP_ROOT + "Download/", "com.example.weather", "Weather", "0.9");
		AppRestoreManager restore = open(1);
		restore.findViewById(R.id.btnBacklistMore).performClick();
		// the rows change only when the main thread runs, never from the search's thread
		for (int i = 0; i < 30 && rows(restore) == 1; i++) {
			Thread.sleep(10);
		}
		assertEquals(1, rows(restore));
		// Letting the main looper run brings the second row in.
		Device.idleUntil(() -> rows(restore) == 2);
		assertEquals(1, restore.getListView().getFooterViewsCount());
	}

	@Test
	public void tapTogglesARowAndSelectAllOrNoneSetsEveryRow() throws Exception {
		backup(BACKUPS, "com.example.notes", "Notes", "1.2");
		backup(BACKUPS, "com.example.weather", "Weather", "0.9");
		AppRestoreManager restore = open(2);
		ListView list = restore.getListView();
		// Tapping the same row twice turns its check on, then off again.
		tap(restore, 1);
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.recover_checkbox)).isChecked());
		tap(restore, 1);
		assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.recover_checkbox)).isChecked());
		// the "More" footer row below the backups checks nothing
		tap(restore, 2);
		menu(restore, R.id.menu_select_all);
		BackupListAdapter adapter = (BackupListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Only backup rows count as checked, never the footer.
		assertEquals(2, adapter.getCheckedItem().size());
		menu(restore, R.id.menu_select_none);
		assertEquals(0, adapter.getCheckedItem().size());
	}

	@Test
	public void recoverAsksToInstallEachCheckedFile() throws Exception {
		File notes = backup(BACKUPS, "com.example.notes", "Notes", "1.2");
		backup(BACKUPS, "com.example.weather", "Weather", "0.9");
		AppRestoreManager restore = open(2);
		// With nothing checked, only the toast appears and no install starts.
		menu(restore, R.id.menu_recover);
		assertEquals("You must select at least one file!", ShadowToast.getTextOfLatestToast());
		tap(restore, names(restore).indexOf("Notes"));
		menu(restore, R.id.menu_recover);
		// Exactly one install request, for the checked file; the null that follows shows no second
		// one.
		Intent install = shadowOf(restore).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(notes.getAbsolutePath(), install.getData().getPath());
		assertEquals(null, shadowOf(restore).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheCheckedFilesFromCardAndList() throws Exception {
		File notes = backup(BACKUPS, "com.example.notes", "Notes", "1.2");
		File weather = backup(BACKUPS, "com.example.weather", "Weather", "0.9");
		AppRestoreManager restore = open(2);
		menu(restore, R.id.menu_delete);
		assertEquals("You must select one file at least!", ShadowToast.getTextOfLatestToast());
		tap(restore, names(restore).indexOf("Notes"));
		// Called straight on the options menu, so no idling happens before the waits below.
		shadowOf(restore).getOptionsMenu().performIdentifierAction(R.id.menu_delete, 0);
		// Waits up to about 300 ms for the deleting thread to remove the file.
		for (int i = 0; i < 30 && notes.exists(); i++) {
			Thread.sleep(10);
		}
		// the list is told of its rows' change at once, as ListView demands
		assertEquals(restore.getListView().getAdapter().getCount(), restore.getListView().getCount());
		// Waits until the latest dialog closes, which marks the end of the delete.
		Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(notes.exists());
		assertEquals(Arrays.asList("Weather"), names(restore));
		menu(restore, R.id.menu_select_all);
		menu(restore, R.id.menu_delete);
		// Deleting the last backup switches the screen to no_backup.
		Device.idleUntil(() -> visible(restore, R.id.no_backup));
		assertFalse(weather.exists());
	}

	@Test
	public void withoutBackupsTheScreenSaysSoAndItsMenuDoesNothing() throws Exception {
		// The list stays hidden and select-all only shows a toast.
		AppRestoreManager restore = open(0);
		assertFalse(visible(restore, android.R.id.list));
		menu(restore, R.id.menu_select_all);
		assertEquals("No backup item", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAnSdCardTheScreenSaysSo() throws Exception {
		backup(BACKUPS, "com.example.notes", "Notes", "1.2");
		// The card counts as gone after the backup was written, so the file on disk is not listed
		// and the screen shows no_backup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppRestoreManager restore = open(0);
		assertEquals("SDCard doesn't exists, check your sdcard.", ShadowToast.getTextOfLatestToast());
	}
}
