/*
 * Adapter for a checkable list of installed apps, built from ResolveInfo entries that the caller
 * queues. setLoadingSize must run first: it creates one check flag per queued entry. addQueueData
 * then adds a PackInfoItem row only for apps whose APK file exists, so there can be fewer rows
 * than flags. Rows and flags share indexes; deleteItem removes both, and the sort methods reorder
 * the rows and then put each flag back beside its item. Size and date are kept both as display
 * strings and as raw numbers for sorting.
 */
package BandB.Tool.QuickUninstaller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class UninstallerListAppAdapter extends ArrayAdapter<PackageInfo> {
	
	/**
	 * Shown for size or date when the value is zero, which File.length and File.lastModified
	 * return when they cannot read the file.
	 */
	private static final String UNKNOWN = "unknown";
	
	private static final String TAG = UninstallerListAppAdapter.class.getSimpleName();

	private final PackageManager mPackageManager;

	private final LayoutInflater mLayoutInflater;
	
	// 勾选状态
	private ArrayList<Boolean> mCheckedList;

	// unicode 支持
	public static final Collator sCollator = Collator.getInstance();

	/**
	 * Count of check flags; setLoadingSize sets it and deleteInfo lowers it, so it matches
	 * mCheckedList.size().
	 */
	private int mCurrentSize;
	
	/**
	 * The row items; getCount reads this list, not the ArrayAdapter's own storage, which stays
	 * empty.
	 */
	private final LinkedList<PackInfoItem> mPackageInfoList;

	public UninstallerListAppAdapter(Context context) {
		// Resource id 0 is never inflated, because getView is overridden.
		super(context, 0);
		mPackageManager = context.getPackageManager();
		mLayoutInflater = LayoutInflater.from(context);
		mPackageInfoList = new LinkedList<PackInfoItem>();
	}

	@Override
	public int getCount() {
		return mPackageInfoList.size();
	}

	@Override
	public View getView(int position, View v, ViewGroup group) {
		// Reuses the recycled row view when one is given. The checkbox state is read from
		// mCheckedList each time, so a reused row never keeps another row's check.
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.uninstaller_list_item, null);
		}

		ImageView icon = (ImageView) v.findViewById(R.id.app_icon);
		TextView name = (TextView) v.findViewById(R.id.app_name);
		TextView size = (TextView) v.findViewById(R.id.app_size);
		TextView date = (TextView) v.findViewById(R.id.app_date);
		CheckBox checked = (CheckBox) v.findViewById(R.id.app_check_box);

		final PackInfoItem item = getInfo(position);

		icon.setImageDrawable(item.mIcon);
		name.setText(item.mAppName);
		size.setText(item.mSize);
		date.setText(item.mDate);

		checked.setChecked(mCheckedList.get(position).booleanValue());

		return v;
	}
	
	private File getSourceFile(ApplicationInfo applicationInfo) {
		// Returns null when sourceDir no longer points to an existing file, and addQueueData skips
		// such apps.
		String path = applicationInfo.sourceDir;
		File file = new File(path);

		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}
	
	private String formatSize(long length) {
		String result = null;
		if (length > 0) {
			// Shifting by 10 divides by 1024 and drops the remainder: 1,500,000 bytes gives
			// "1464KB" and 500 bytes gives "0KB".
			result = String.valueOf(length >> 10) + "KB";
		} else {
			result = UNKNOWN;
		}
		return result;
	}

	private String formatDate(long lastModified) {
		String result = null;
		if (lastModified > 0) {
			Date date = new Date(lastModified);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			result = sdf.format(date);
		} else {
			result = UNKNOWN;
		}
		return result;
	}
	
	public void selectAll() {
		// Covers every flag, including those of apps that got no row. No refresh is called, so the
		// caller must update the view.
		for (int i = 0; i < mCurrentSize; i++) {
			mCheckedList.set(i, true);
		}
	}
	
	public void selectNone() {
		for (int i = 0; i < mCurrentSize; i++) {
			mCheckedList.set(i, false);
		}
	}
	
	public LinkedList<PackInfoItem> getCheckedList() {
		final LinkedList<PackInfoItem> result = new LinkedList<PackInfoItem>();
		// apps without an APK file have a flag but no row
		for (int i = 0; i < mPackageInfoList.size(); i++) {
			if (mCheckedList.get(i).booleanValue()) {
				result.add(mPackageInfoList.get(i));
			}
		}
		
		return result;
	}
	
	public void setLoadingSize(int queueSize) {
		mCurrentSize = queueSize;
		// Creates a fresh flag list, so any earlier checks are dropped. Call it before rows are
		// shown or read, since getView and getCheckedList use this list.
		mCheckedList = new ArrayList<Boolean>(queueSize);

		for (int i = 0; i < queueSize; i++) {
			mCheckedList.add(i, Boolean.FALSE);
		}
	}
	
	public PackInfoItem getInfo(int i) {
		return mPackageInfoList.get(i);
	}
	
	public void deleteItem(PackInfoItem item) {
		// indexOf relies on PackInfoItem.equals; an item that is not in the list is only logged.
		int index = mPackageInfoList.indexOf(item);
		
		if (index != -1) {
			deleteInfo(index);
		} else {
			Log.e(TAG, "delete error, file not found.");
		}
		
	}

	private void deleteInfo(int i) {
		// Row and flag are removed at the same index to keep them aligned: deleting index 2 of 5
		// shifts rows and flags 3 and 4 down together.
		mPackageInfoList.remove(i);
		mCheckedList.remove(i);
		mCurrentSize--;
	}

	/**
	 * Drains the queue and adds one row per app whose APK file still exists; apps without one are
	 * skipped, and so is an app whose lookup fails, such as one uninstalled meanwhile. It does not
	 * call notifyDataSetChanged.
	 */
	public void addQueueData(Queue<ResolveInfo> appQueue) {
		ResolveInfo info = appQueue.poll();
		
		while (info != null) {
			try {
				
				String packageName = info.activityInfo.packageName;
				final ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
				
				File file = getSourceFile(applicationInfo);
				
				if (file != null) {
					// 文件大小
					long length = file.length();
					long lastModified = file.lastModified();
					
					PackInfoItem item = new PackInfoItem();
					
					item.mResolveInfo = info;
					item.mAppName = info.loadLabel(mPackageManager).toString();
					item.mIcon = info.activityInfo.loadIcon(mPackageManager);
					// The raw length and time go into the compare fields because the strings would
					// sort as text, putting "20KB" after "1464KB".
					item.mSizeCompare = length;
					item.mSize = formatSize(length);
					item.mDateCompare = lastModified;
					item.mDate = formatDate(lastModified);
					// 加入列表
					mPackageInfoList.add(item);
				}
			} catch (Exception e) {
				Log.e(TAG, "error occurred when add item to the list.");
			}
			
			info = appQueue.poll();
		}
	}

	public void setCheckedAt(int position) {
		// Only toggles the flag; no notifyDataSetChanged is called here.
		boolean oldState = mCheckedList.get(position);
		mCheckedList.set(position, !oldState);
	}

	public void setAllSelected() {
		// Unlike selectAll, this method refreshes the view.
		int size = mCheckedList.size();

		for (int i = 0; i < size; i++) {
			mCheckedList.set(i, true);
		}

		notifyDataSetChanged();
	}

	public void setNoneSelected() {
		int size = mCheckedList.size();

		for (int i = 0; i < size; i++) {
			mCheckedList.set(i, false);
		}

		notifyDataSetChanged();
	}

	/**
	 * Check flags go with their items to their new places.
	 */
	private void keepChecks(LinkedList<PackInfoItem> checked) {
		for (int i = 0; i < mPackageInfoList.size(); i++) {
			// contains relies on PackInfoItem.equals; flags past the last row stay as they were.
			mCheckedList.set(i, checked.contains(mPackageInfoList.get(i)));
		}
	}

	// 进行排序工作
	public void sortBySize() {
		// Checked items are collected before sorting because the flags are tied to positions, and
		// the sort changes positions.
		LinkedList<PackInfoItem> checked = getCheckedList();
		Collections.sort(mPackageInfoList, new Comparator<PackInfoItem>() {

			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				// Sorts ascending, smallest first; sortByDate likewise puts the oldest first.
				return object1.mSizeCompare.compareTo(object2.mSizeCompare);
			}
		});
		keepChecks(checked);
	}

	public void sortByName() {
		LinkedList<PackInfoItem> checked = getCheckedList();
		Collections.sort(mPackageInfoList, new Comparator<PackInfoItem>() {

			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				// sCollator compares names by the rules of the default locale rather than by char
				// codes.
				return sCollator.compare(object1.mAppName, object2.mAppName);
			}
		});
		keepChecks(checked);
	}

	public void sortByDate() {
		LinkedList<PackInfoItem> checked = getCheckedList();
		Collections.sort(mPackageInfoList, new Comparator<PackInfoItem>() {

			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				return object1.mDateCompare.compareTo(object2.mDateCompare);
			}
		});
		keepChecks(checked);
	}

}
