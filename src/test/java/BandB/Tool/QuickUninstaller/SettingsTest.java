/*
 * Tests the Settings screen for the backup path: saving on confirm, closing on cancel, rejecting
 * bad paths with a tip dialog, layout on a small screen, and whether confirm posts the pinned
 * notification. The screen is always reached through the main screen's menu. What was saved is
 * read back through ConfigManager.getInstance(app), so the checks go by what the app persisted
 * rather than by the fields on screen.
 */
package BandB.Tool.QuickUninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BandB.Tool.QuickUninstaller.Util.ConfigManager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends DeviceTest {

	private Settings openFromMainScreen() throws Exception {
		UninstallerList main = startMain();
		menu(main, R.id.item_setting);
		// Robolectric only records the started intent. Replaying it builds the real Settings
		// activity, and visible() attaches the window so later layout checks get sizes.
		return Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().visible()
				.get();
	}

	/**
	 * Both fields are set before the click. The path is given without a trailing slash, and the
	 * first test expects it saved with one ("apps" becomes "apps/").
	 */
	private static void confirm(Settings settings, boolean differentVersion, String path) {
		((CheckBox) settings.findViewById(R.id.checkbox_different_version)).setChecked(differentVersion);
		((EditText) settings.findViewById(R.id.path_text)).setText(path);
		settings.findViewById(R.id.confirm_button).performClick();
	}

	private static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper before the caller checks
		// whether the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmSavesTheSettingsAndTheScreenShowsThemAgain() throws Exception {
		Settings settings = openFromMainScreen();
		// The defaults are the APK_BACKUP_ROOT constant as root and BandBTool/ as path. The cancel
		// and reject tests expect the path to keep that default.
		assertEquals(Settings.APK_BACKUP_ROOT, ((TextView) settings.findViewById(R.id.root_text)).getText().toString());
		assertEquals("BandBTool/", ((EditText) settings.findViewById(R.id.path_text)).getText().toString());
		confirm(settings, false, "apps");
		assertTrue(settings.isFinishing());
		assertEquals("apps/", ConfigManager.getInstance(app).getDefinedPath());
		// A fresh screen, so these checks see values loaded from storage, not the old views.
		Settings again = openFromMainScreen();
		assertFalse(((CheckBox) again.findViewById(R.id.checkbox_different_version)).isChecked());
		assertEquals("apps/", ((EditText) again.findViewById(R.id.path_text)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRootAndThePathFieldStayInsideASmallScreen() throws Exception {
		Settings settings = openFromMainScreen();
		View screen = settings.getWindow().getDecorView();
		for (int id : new int[] { R.id.root_text, R.id.path_text }) {
			View view = settings.findViewById(id);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// Each field must have a real size, lie fully inside the decor view across, and end
			// above the screen's bottom.
			assertTrue(view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= screen.getWidth());
			assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= screen.getHeight());
		}
	}

	@Test
	public void cancelClosesWithoutSaving() throws Exception {
		Settings settings = openFromMainScreen();
		((EditText) settings.findViewById(R.id.path_text)).setText("other");
		settings.findViewById(R.id.cancel_button).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("BandBTool/", ConfigManager.getInstance(app).getDefinedPath());
	}

	@Test
	public void specialCharactersAndTooLongPathsAreRejectedWithATip() throws Exception {
		// One path with a character the screen refuses and one of 255 characters. Each pairs with
		// the message at the same index.
		String[] paths = { "my#apps", "a".repeat(255) };
		String[] messages = { "Please enter a valid character", "The path you have entered is too long" };
		for (int i = 0; i < paths.length; i++) {
			Settings settings = openFromMainScreen();
			confirm(settings, true, paths[i]);
			AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(messages[i], shadowOf(tip).getMessage());
			assertEquals(R.drawable.tip, shadowOf(tip).getIconId());
			// The tip leaves the screen open and only its OK closes it. The stored path stays at
			// its default.
			assertFalse(settings.isFinishing());
			clickOk(tip);
			assertTrue(settings.isFinishing());
			assertEquals("BandBTool/", ConfigManager.getInstance(app).getDefinedPath());
		}
	}

	@Test
	public void thePinSettingMakesConfirmPostOrClearTheNotification() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two passes on fresh main screens, pin on and then off. The second pass also proves that
		// the notification posted by the first is cleared.
		for (boolean pin : new boolean[] { true, false }) {
			UninstallerList main = startMain();
			menu(main, R.id.menu_setting);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((CheckBox) dialog.findViewById(R.id.setting_checkbox)).setChecked(pin);
			clickOk(dialog);
			assertEquals(pin, ConfigManager.getInstance(app).getPinToNotiBarEnabled());
			// The notification is checked after Settings confirms a valid path, not right after
			// the dialog's OK.
			confirm(openFromMainScreen(), true, "BandBTool/");
			Notification posted = shadowOf(notifications).getNotification(Settings.NOTIFY_ID);
			if (pin) {
				assertEquals(R.drawable.icon_app_manager, posted.icon);
				// When pinned, the notification shows the app icon and its tap opens
				// UninstallerList.
				assertEquals(UninstallerList.class.getName(),
						shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
			} else {
				assertNull(posted);
			}
		}
	}
}
