/*
 * Callback for reporting APK files found by a scan and the scan's outcome.
 */
package BandB.Tool.QuickUninstaller.AppResore;

import java.io.File;

public interface FileFoundListener {
	void onFileFound(File file);
	void onAllFileFound();
	void onNoFileFound();
}
