/*
 * Backs the uninstaller list with its own list of PackInfoItem rows and a parallel list of check
 * flags, instead of the ArrayAdapter's built-in storage. setLoadingSize creates the flag list and
 * must run before rows are bound. addQueueData then drains a queue of packages into rows.
 * Deletion, selection and the three sorts all work by position: flag i belongs to row i.
 */
package BandB.Tool.QuickUninstaller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class UninstallerListAdapter extends
		ArrayAdapter<PackageInfo> {
	private static final String UNKNOWN = "Unkown";
	// TAG for Log
	private static final String TAG = UninstallerListAdapter.class
			.getSimpleName();
	// the real data
	private final LinkedList<PackInfoItem> mPackInfoList = new LinkedList<PackInfoItem>();
	private final LayoutInflater mInflater;
	private final PackageManager mPackageManager;
	/**
	 * One flag per row, indexed like mPackInfoList; it is null until setLoadingSize runs.
	 */
	private ArrayList<Boolean> mCheckedList;

	public UninstallerListAdapter(Context c) {
		super(c, 0);
		mInflater = LayoutInflater.from(c);
		mPackageManager = c.getPackageManager();
	}

	/**
	 * Counts mPackInfoList, because the superclass's own array is never filled.
	 */
	public int getCount() {
		return mPackInfoList.size();
	}

	/**
	 * Inflates only when convertView is null, and sets every field on each bind so a recycled row
	 * does not show another package's data.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// creating an application information list item view
		// to present the icon,name,date,size and check state.
		if (convertView == null) {
			// initial the view as a inflate resource.
			convertView = mInflater.inflate(R.layout.uninstaller_list_item, null);
		}

		// Initialize the views in the layout
		ImageView iconView = (ImageView) convertView.findViewById(R.id.app_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.app_name);
		TextView sizeView = (TextView) convertView.findViewById(R.id.app_size);
		TextView dateView = (TextView) convertView.findViewById(R.id.app_date);
		CheckBox checkView = (CheckBox) convertView.findViewById(R.id.app_check_box);

		// set value into the view
		PackInfoItem info = getInfo(position);
		iconView.setImageDrawable(info.mIcon);
		nameView.setText(info.mAppName);
		sizeView.setText(info.mSize);
		dateView.setText(info.mDate);
		// Throws if setLoadingSize has not created a flag for this position.
		checkView.setChecked(mCheckedList.get(position));

		return convertView;

	}

	/**
	 * Builds size false flags, so size 3 gives [false, false, false]; this replaces any earlier
	 * selection.
	 */
	public void setLoadingSize(int size) {
		// init the boolean list
		mCheckedList = new ArrayList<Boolean>(size);

		for (int i = 0; i < size; i++) {
			mCheckedList.add(i, false);
		}
	}

	/**
	 * Fill the detailed info into the adapter.
	 * */
	public void addQueueData(Queue<PackageInfo> packs) {
		// poll empties the caller's queue. A package whose sourceDir file is missing is dropped
		// and gets no row.
		PackInfoItem currentItem;
		// only packages whose source file exists are added
		for (PackageInfo p = packs.poll(); p != null; p = packs.poll()) {
			ApplicationInfo ai = p.applicationInfo;
			File sourceFile = getSourceFile(ai);
			if (sourceFile != null) {
				currentItem = new PackInfoItem();
				
				// length and lastModified both give 0 when the file cannot be read, and the
				// formatters turn 0 into the unknown text.
				long size = sourceFile.length();
				long date = sourceFile.lastModified();

				currentItem.mPackageInfo = p;
				currentItem.mAppName = ai.loadLabel(mPackageManager).toString();
				currentItem.mIcon = ai.loadIcon(mPackageManager);
				currentItem.mSizeCompare = size;
				currentItem.mSize = formatSize(size);
				currentItem.mDateCompare = date;
				currentItem.mDate = formatDate(date);

				mPackInfoList.add(currentItem);
			}
		}
	}

	/**
	 * remove the package after uninstall
	 * */
	public void deleteItem(PackInfoItem item) {
		// indexOf matches by reference, since PackInfoItem keeps Object's equals, so the item must
		// be one taken from this adapter.
		int index = mPackInfoList.indexOf(item);
		if (index != -1) {
			deleteInfo(index);
		} else
			Log.e(TAG, "delete error,item not found.");
	}

	/**
	 * Removes from both lists at the same index so later flags stay paired with their rows.
	 */
	private void deleteInfo(int index) {
		mPackInfoList.remove(index);
		mCheckedList.remove(index);
	}

	/**
	 * Toggles the flag; unlike the select-all and select-none methods, it does not call
	 * notifyDataSetChanged.
	 */
	public void setCheckedAt(int position) {
		boolean val = mCheckedList.get(position);
		mCheckedList.set(position, !val);
	}

	public void setAllSelected() {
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

	public PackInfoItem getInfo(int position) {
		return mPackInfoList.get(position);
	}

	/**
	 * Returns the checked rows in their current order as a new list; the row objects themselves
	 * are shared with the adapter.
	 */
	public LinkedList<PackInfoItem> getCheckedList() {
		LinkedList<PackInfoItem> checked = new LinkedList<PackInfoItem>();
		int size = mPackInfoList.size();
		for (int i = 0; i < size; i++) {
			if (mCheckedList.get(i)) {
				checked.add(mPackInfoList.get(i));
			}
		}
		return checked;
	}

	private File getSourceFile(ApplicationInfo info) {
		String sourceDir = info.sourceDir;
		File sourceFile = new File(sourceDir);
		if (sourceFile.exists()) {
			return sourceFile;
		} else
			return null;
	}

	private String formatSize(long size) {
		if (size > 0) {
			// Shifting right by 10 divides by 1024 and drops the remainder: 5000000 bytes gives
			// 4882KB, and anything from 1 to 1023 bytes gives 0KB.
			String str = String.valueOf(size >> 10);
			return str + "KB";
		} else
			 return UNKNOWN;
	}

	/**
	 * Formats as yyyy-MM-dd in the default time zone; a date of 0 or less yields the unknown text.
	 */
	private String formatDate(long date) {
		if (date > 0) {
			Date time = new Date(date);
			SimpleDateFormat simDate = new SimpleDateFormat("yyyy-MM-dd");
			return simDate.format(time);
		} else
			return UNKNOWN;

	}

	/**
	 * Check flags go with their items to their new places.
	 */
	private void keepChecks(LinkedList<PackInfoItem> checked) {
		// contains compares by reference, so each row regains the flag it had before the sort; the
		// checked list is scanned once for every row.
		for (int i = 0; i < mPackInfoList.size(); i++) {
			mCheckedList.set(i, checked.contains(mPackInfoList.get(i)));
		}
	}

	/**
	 * Each sort snapshots the checked rows first, sorts ascending, then reapplies the flags; none
	 * of the sorts calls notifyDataSetChanged.
	 */
	public void sortBySize() {
		LinkedList<PackInfoItem> checked = getCheckedList();
		Collections.sort(mPackInfoList, new Comparator<PackInfoItem>() {

			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				// Unboxes mSizeCompare, so every row must have been filled by addQueueData.
				return object1.mSizeCompare.compareTo(object2.mSizeCompare);
			}
		});
		keepChecks(checked);
	}
	
	public void sortByName(){
		LinkedList<PackInfoItem> checked = getCheckedList();
		Collections.sort(mPackInfoList, new Comparator<PackInfoItem>() {

			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				// Orders names with the static sCollator of UninstallerListAppAdapter instead of
				// String.compareTo.
				return UninstallerListAppAdapter.sCollator.compare(object1.mAppName, 
						object2.mAppName);
			}
		});
		keepChecks(checked);
	}
	
	public void sortByDate(){
		LinkedList<PackInfoItem> checked = getCheckedList();
		Collections.sort(mPackInfoList, new Comparator<PackInfoItem>() {

			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				// Ascending by last-modified time, so the oldest file comes first.
				return object1.mDateCompare.compareTo(object2.mDateCompare);
			}
		});
		keepChecks(checked);
	}

}
