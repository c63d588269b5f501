/*
 * Only MEDIA_MOUNTED counts, so a card that is mounted read-only reports unavailable.
 */
package BandB.Tool.QuickUninstaller.Util;

import android.os.Environment;

/**
 * Tells whether the SD card can be used for backups.
 */
public class MediaListener {
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
