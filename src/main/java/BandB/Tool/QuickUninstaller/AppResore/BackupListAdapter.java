/*
 * Backs a checkable list of backup entries, one row per BackupItem. Items enter only through
 * addFileInfo, which works out each item's icon, date and size text once and stores them in maps
 * keyed by the item. getView then only reads those maps. The row list and the maps are changed
 * together on add and delete. Check-state changes call notifyDataSetChanged so the visible rows
 * redraw.
 */
package BandB.Tool.QuickUninstaller.AppResore;

import BandB.Tool.QuickUninstaller.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BackupListAdapter extends ArrayAdapter<BackupItem>{
	private static final String TAG = BackupListAdapter.class.getSimpleName();
	
	private static final String UNKNOWN = "Unkown";
	
	/**
	 * Rows in display order. getCount and getInfo index this list rather than the ArrayAdapter's
	 * own storage, which the constructor leaves empty.
	 */
	private final LinkedList<BackupItem> mBackupItemsList;
	/**
	 * Values computed once in addFileInfo, so scrolling never reloads icons or reads the file
	 * system.
	 */
	private final HashMap<BackupItem, Drawable> mIconCache;
	private final HashMap<BackupItem, String> mSizeCache;
	private final HashMap<BackupItem, String> mDateCache;
	private final HashMap<BackupItem, String> mVersionCache;
	
	private final PackageManager mPackageManager;
	private final LayoutInflater mInflater;
	private final Context mContext;
	
	public BackupListAdapter(Context context) {
		super(context, 0);
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPackageManager = context.getPackageManager();
		
		mBackupItemsList = new LinkedList<BackupItem>();
		mIconCache = new HashMap<BackupItem, Drawable>();
		mSizeCache = new HashMap<BackupItem, String>();
		mDateCache = new HashMap<BackupItem, String>();
		mVersionCache = new HashMap<BackupItem, String>();
	}
	
	@Override
	public int getCount() {
		return mBackupItemsList.size();
	}

	public BackupItem getInfo(int position) {
		return mBackupItemsList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a fresh one is inflated. Every field below is
		// overwritten, so nothing from the row's previous item is left showing.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.backup_list_item, parent, false);
		}
		
		ImageView appIcon = (ImageView) convertView.findViewById(R.id.imgViewBackUpList);
		TextView appNameTextView = (TextView) convertView.findViewById(R.id.app_name);
		TextView appVersionTextView = (TextView) convertView.findViewById(R.id.app_version);
		TextView backupSizeTextView = (TextView) convertView.findViewById(R.id.apk_size);
		TextView backupDateTextView = (TextView) convertView.findViewById(R.id.backup_date);
		CheckBox recoverCheckbox = (CheckBox) convertView.findViewById(R.id.recover_checkbox);
		
		BackupItem item = getInfo(position);
		PackageInfo packageInfo = item.getPackageInfo();
		
		appIcon.setImageDrawable(mIconCache.get(item));
		// a file that is no package shows its file name and no version
		appNameTextView.setText(packageInfo == null ? item.getBackupFile().getName()
				: packageInfo.applicationInfo.loadLabel(mPackageManager).toString());
		// Gives empty text when there is no package or no version name.
		appVersionTextView.setText(formatVersion(packageInfo == null ? null : packageInfo.versionName));
		backupSizeTextView.setText(mSizeCache.get(item));
		backupDateTextView.setText(mDateCache.get(item));
		recoverCheckbox.setChecked(item.isChecked());
		return convertView;
	}
	
	/**
	 * Null items are ignored. The icon load throws when the item has no PackageInfo, and such
	 * entries fall back to the app's default drawable.
	 */
	public void addFileInfo(BackupItem item){
		if(item != null){
			mBackupItemsList.add(item);
			
			try{
				Drawable icon = item.getPackageInfo().applicationInfo.loadIcon(mPackageManager);
				mIconCache.put(item, icon);
			}catch(Exception e){
				//loading icon failed, use default icon
				mIconCache.put(item, mContext.getResources().getDrawable(R.drawable.icon));
			}
			
			// Size and date are read from the file on disk at the moment the item is added.
			File file = item.getBackupFile();
			mDateCache.put(item, formatDate(file));
			mSizeCache.put(item, formatSize(file));
			mVersionCache.put(item, item.getPackageInfo() == null ? null : item.getPackageInfo().versionName);
		}
	}
	
	public void checkAll() {
		int size = getCount();
		for(int i = 0; i < size; i++){
			getInfo(i).setChecked(true);
		}
		notifyDataSetChanged();
	}
	
	public void checkNothing() {
		int size = getCount();
		for(int i = 0; i < size; i++){
			getInfo(i).setChecked(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list of the checked items in display order, or an empty list when none is
	 * checked.
	 */
	public List<BackupItem> getCheckedItem() {
		List<BackupItem> checkList = new ArrayList<BackupItem>();
		int size = getCount();
		for(int i = 0; i < size; i++){
			BackupItem item = getInfo(i);
			if(item.isChecked()) {
				checkList.add(item);
			}
		}
		return checkList;
	}
	
	/**
	 * Clears the in-memory list and caches only; no file on disk is touched.
	 */
	public void deleteAllFiles() {
		mBackupItemsList.clear();
		mIconCache.clear();
		mDateCache.clear();
		mSizeCache.clear();
		mVersionCache.clear();
	}
	
	/**
	 * For each given item, the item is dropped from the list and caches if present. Its backup
	 * file is then deleted from disk if it exists, even when the item was not in the list. A
	 * failed delete is only logged.
	 */
	public void deleteFile(List<BackupItem> backupFileList) {
		int size = backupFileList.size();
		for(int i = 0; i < size; i++){
			BackupItem item = backupFileList.get(i);
			if(mBackupItemsList.contains(item)) {
				mBackupItemsList.remove(item);
				mIconCache.remove(item);
				mDateCache.remove(item);
				mSizeCache.remove(item);
				mVersionCache.remove(item);
			}
			
			File oneFile = item.getBackupFile();
			if (oneFile.exists()) {
				if (oneFile.delete()) {
					Log.i(TAG, oneFile.getName() + "delete successfully!");
				} else {
					Log.e(TAG, oneFile.getName() + "delete failed!");
				}
			}
		}
	}
	
	/**
	 * Turns "1.2" into "Version 1.2"; null or empty input gives an empty string.
	 */
	private String formatVersion(String versionName){
		String formattedVersion = "";
		if(!TextUtils.isEmpty(versionName)){
			formattedVersion = "Version " + versionName;
		}
		return formattedVersion;
	}
	
	private String formatSize(File file){
		String s;
		if(file != null){
			// Shifting right by 10 divides by 1024 and drops the remainder, so 5000 bytes shows as
			// 4KB and anything under 1024 bytes as 0KB.
			String sizeString = String.valueOf(file.length() >> 10);
			s = sizeString + "KB";
		}else{
			s = UNKNOWN;
		}
		return s;
	}
	
	private String formatDate(File file){
		String s;
		if(file != null){
			// Milliseconds since the epoch, formatted as year-month-day in the device's default
			// time zone.
			long longDate = file.lastModified(); 
			Date date = new Date(longDate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			s = sdf.format(date);
		}else{
			s = UNKNOWN;
		}
		return s;
	}

	/**
	 * Flips the check state at the position and redraws.
	 */
	public void setCheckedAt(int position) {
		getInfo(position).setChecked(!getInfo(position).isChecked());
		notifyDataSetChanged();
	}
}
