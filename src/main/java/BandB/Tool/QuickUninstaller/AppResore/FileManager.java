/*
 * Copies installed apps' APK files into the backup folder and scans a folder tree for APK files.
 * Both backupOneApkFile overloads build a target path under Settings.APK_BACKUP_ROOT and pass it
 * to copyFile, which replaces any existing file. getAllAppFile walks directories breadth first and
 * reports each APK to the listener stored by setFileFoundListener, so that listener is set before
 * a scan.
 */
package BandB.Tool.QuickUninstaller.AppResore;

import BandB.Tool.QuickUninstaller.Settings;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;

public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();
	
	/**
	 * Static, so one listener at a time serves every scan.
	 */
	private static FileFoundListener mFileFoundListener;
	
	public static void setFileFoundListener(FileFoundListener listener){
		mFileFoundListener = listener;
	}
	

	/**
	 * Copies the apk of the given app into the backup root.
	 *
	 * @param path
	 *            - apk backup file store path, relative to the backup root
	 */
	public static boolean backupOneApkFile(ResolveInfo oneInfo,
			PackageManager pm, boolean backupDifferentVersion, String path) {
		// Target is root + path + package name (+ version) + ".apk". For example, path "" with
		// package "com.a" at version "1.0" gives com.a1.0.apk directly under the root. Because
		// path is joined straight onto the package name, a subfolder path must end with a
		// separator.
		String packageName = oneInfo.activityInfo.packageName;
		String fromPath = oneInfo.activityInfo.applicationInfo.sourceDir;
		try {
			// Without the version in the name, a newer backup of the same app replaces the older
			// one.
			if (backupDifferentVersion) {
				// get version info
				String versionName = pm.getPackageInfo(packageName, 0).versionName;
				if (TextUtils.isEmpty(versionName)) {
					versionName = "";
				}

				StringBuffer sb = new StringBuffer(100).append(Settings.APK_BACKUP_ROOT).append(path)
						.append(packageName).append(versionName).append(
								".apk");
				String toPath = sb.toString();
				return copyFile(fromPath, toPath);
			} else {
				StringBuffer sb = new StringBuffer(100).append(Settings.APK_BACKUP_ROOT).append(path)
						.append(packageName).append(".apk");
				String toPath = sb.toString();
				return copyFile(fromPath, toPath);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Same as the ResolveInfo overload, but takes the package name and source APK path from the
	 * PackageInfo's ApplicationInfo.
	 */
	public static boolean backupOneApkFile(PackageInfo oneInfo,
			PackageManager pm, boolean backupDifferentVersion, String path) {
		ApplicationInfo applicationInfo = oneInfo.applicationInfo;
		String packageName = applicationInfo.packageName;
		String fromPath = applicationInfo.sourceDir;
		try {
			if (backupDifferentVersion) {
				// get version info
				String versionName = pm.getPackageInfo(packageName, 0).versionName;
				if (TextUtils.isEmpty(versionName)) {
					versionName = "";
				}

				StringBuffer sb = new StringBuffer(100).append(Settings.APK_BACKUP_ROOT).append(path)
						.append(packageName).append(versionName).append(
								".apk");
				String toPath = sb.toString();
				return copyFile(fromPath, toPath);
			} else {
				StringBuffer sb = new StringBuffer(100).append(Settings.APK_BACKUP_ROOT).append(path)
						.append(packageName).append(".apk");
				String toPath = sb.toString();
				return copyFile(fromPath, toPath);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}
	
	/**
	 * Matches the text after the last dot without regard to case: "a.APK" is accepted, "a.apk.bak"
	 * is not. A name with no dot makes lastIndexOf return -1, so substring throws and the catch
	 * leaves the result false.
	 */
	public static boolean isApkFile(File file){
    	 String fileName = file.getName();
	        boolean isApkFile = false;
	        try{
	            String fileSuffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
	            if(fileSuffix.toLowerCase().equalsIgnoreCase(".apk")){
	                isApkFile = true;
	            }
	        }catch (Exception e) {
	        }
	        return isApkFile;
    }

	public static LinkedList<File> getAllAppFile(String filePath) {
		LinkedList<File> fileList = new LinkedList<File>();
		LinkedList<File> list = new LinkedList<File>();
		File dir = new File(filePath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// listFiles gives null when the path is not a readable directory; that case is skipped.
		File file[] = dir.listFiles();
		if(file!=null){
			for(int i=0;i<file.length;i++){
				if(file[i].isDirectory()){
					list.add(file[i]);
				}else{
					if(file[i].isFile() && isApkFile(file[i])){
						fileList.add(file[i]);
						mFileFoundListener.onFileFound(file[i]);
					}
				}
			}
		}

		File tmp;
		// list acts as a FIFO queue of directories still to visit. Files directly in the root are
		// reported first, then those one level down, and so on.
		while(!list.isEmpty()){
			tmp = list.removeFirst();
			if(tmp.isDirectory()){
				file = tmp.listFiles();
				if(file==null) continue;
				for(int i=0;i<file.length;i++){
					if(file[i].isDirectory()){
						list.add(file[i]);
					}else{
						if(file[i].isFile() && isApkFile(file[i])){
							fileList.add(file[i]);
							mFileFoundListener.onFileFound(file[i]);
						}
					}
				}
			}
		}

		return fileList;
	}
	
	/**
	 * Returns false without copying when the source is missing, not a regular file or unreadable.
	 * The target's parent folders are created when absent.
	 */
	private static boolean copyFile(File filefrom, File fileto, boolean rewrite) {
		if (!filefrom.exists()) {
			Log.i(TAG, "filefrom not exist");
			return false;
		}

		if (!filefrom.isFile()) {
			Log.i(TAG, "filefrom is not file ");
			return false;
		}

		if (!filefrom.canRead()) {
			Log.i(TAG, "filefrom can't read");
			return false;
		}

		if (!fileto.getParentFile().exists()) {
			Log.i(TAG, "fileto's parent not exist");
			if (fileto.getParentFile().mkdirs()) {
				Log.i(TAG, "succeed create parent dir");
			}
		}

		if (fileto.exists() && rewrite) {
			Log.i(TAG, "fileto is exist ,need to rewrite");
			boolean deleteSuccess = fileto.delete();
			if (deleteSuccess)
				Log.i(TAG, "delete success");
		}

		try {
			FileInputStream fosfrom = new FileInputStream(filefrom);
			FileOutputStream fosto = new FileOutputStream(fileto);
			byte bt[] = new byte[1024];
			int c;

			// read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
			// bytes is written exactly as read.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();
			return true;

		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage());
			return false;
		}
	}

	private static boolean copyFile(String from, String to) {
		File filefrom = new File(from);
		File fileto = new File(to);
		return copyFile(filefrom, fileto, true);
	}
}
