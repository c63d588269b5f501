/*
 * Holds one installed package's row data for the uninstaller list: the package record, a display
 * label and icon, and the size and date each kept twice, as text for showing and as a number for
 * sorting. The adapter fills the public fields directly, and the accessors read and write those
 * same fields.
 */
package BandB.Tool.QuickUninstaller;

import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * The class that keep the data for the list item
 * */
public class PackInfoItem {
	
	// essential info
	public PackageInfo mPackageInfo;
	public ResolveInfo mResolveInfo;
	
	// needed info
	public String mAppName;
	public Drawable mIcon;
	public String mSize;
	public String mDate;
	// add for comparation
	public Long mSizeCompare;
	public Long mDateCompare;
	
	public PackInfoItem() {
		super();
	}

	// boring getters and setters
	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}
	
	public void setPackageInfo(PackageInfo info) {
		mPackageInfo = info;
	}
	
	public ResolveInfo getResolveInfo() {
		return mResolveInfo;
	}
	
	public void setResolveInfo(ResolveInfo info) {
		mResolveInfo = info;
	}
	
	public String getAppName() {
		return mAppName;
	}
	
	public void setAppName(String name) {
		mAppName = name;
	}
	
	public Drawable getIcon() {
		return mIcon;
	}
	
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}
	
	/**
	 * Returns null if setDateLong was never called, because the field is a boxed Long; the same
	 * holds for getSizeLong. The adapter's sort comparators unbox these values, so both must be
	 * set first.
	 */
	public Long getDateLong() {
		return mDateCompare;
	}
	
	public void setDateLong(long date) {
		mDateCompare = date;
	}
	
	public String getDateString() {
		return mDate;
	}
	
	public void setDateString(String date) {
		mDate = date;
	}
	
	public Long getSizeLong() {
		return mSizeCompare;
	}
	
	public void setSizeLong(long size) {
		mSizeCompare = size;
	}
	
	public String getSizeString() {
		return mSize;
	}
	
	public void setSizeString(String size) {
		mSize = size;
	}
}
