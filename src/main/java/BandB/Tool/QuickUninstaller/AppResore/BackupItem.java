/*
 * A plain holder with no logic: each setter stores its argument as given and each getter returns
 * it, so nulls pass through unchanged, and mChecked reads false until something sets it.
 */
package BandB.Tool.QuickUninstaller.AppResore;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * One backup APK file on the SD card, the package info read from it and its check state.
 */
public class BackupItem {
	private File mBackupFile;
	private PackageInfo mPackageInfo;
	private boolean mChecked;

	public File getBackupFile() {
		return mBackupFile;
	}

	public void setBackupFile(File file) {
		mBackupFile = file;
	}

	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}

	public void setPackageInfo(PackageInfo info) {
		mPackageInfo = info;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
