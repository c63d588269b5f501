/*
 * Turns a queue of installed packages into grid cells, each showing an app label and icon.
 * addQueueData drains the queue, skips packages whose source file is missing, and caches label,
 * icon, file size and modified time in PackInfoItem entries. getCount and getView read those
 * entries by position, and the sort methods reorder them in place, so positions passed to getInfo
 * or deleteInfo refer to the current order. None of the methods that change the list call
 * notifyDataSetChanged, so refreshing the grid is left to the caller.
 */
package BandB.Tool.QuickUninstaller.Grid;

import BandB.Tool.QuickUninstaller.PackInfoItem;
import BandB.Tool.QuickUninstaller.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;

public class UninstallerGridAdapter extends ArrayAdapter<PackageInfo>{

	/**
	 * Backing list for every cell; the superclass's own item list is never filled, so getCount and
	 * getView read only this list.
	 */
	private final LinkedList<PackInfoItem> mPackInfoList = new LinkedList<PackInfoItem>();
	private final LayoutInflater mInflater;
	private final PackageManager mPackageManager;
	/**
	 * Locale-aware comparator shared by all instances, so sortByName follows the default locale's
	 * collation rather than raw character codes.
	 */
	private static final Collator sCollator = Collator.getInstance();
    
	public UninstallerGridAdapter( Context context ){
	    		// Resource id 0 is passed because getView inflates its own layout and never relies
	    		// on the superclass's view creation.
	    		super(context,0); 
	    		mInflater = LayoutInflater.from (context); 
	    		mPackageManager = context.getPackageManager();
	    	  }

	@Override
	public int getCount() {
		// Overridden so the grid's size follows mPackInfoList; the superclass count would come
		// from its empty list and show no cells.
		return mPackInfoList.size();
	}
	
	public View getView ( int position, View convertView, ViewGroup parent ){
		  // A recycled cell already holds the inflated layout, so only a null convertView is
		  // inflated; text and icon are always reset below because a recycled cell still shows its
		  // previous item.
		  if(convertView == null){  
              convertView = mInflater.inflate(R.layout.uninstaller_grid_item, null);  
		  }		
		  TextView tv = (TextView)convertView.findViewById(R.id.uninstaller_name);
		  ImageView iv = (ImageView)convertView.findViewById(R.id.uninstaller_icon);
		  
		  PackInfoItem infoTmp = mPackInfoList.get(position);
		  tv.setText(infoTmp.getAppName() );
		  iv.setImageDrawable(infoTmp.getIcon() );
	      return convertView;
	}
	
	/**
	 * poll removes each element, so the caller's queue is empty afterwards. Entries are appended
	 * after existing ones, so passing the same package twice adds it twice.
	 */
	public void addQueueData( Queue<PackageInfo> packageInfoSet ){
		
		PackageInfo packageItem = packageInfoSet.poll();		
		
		while( packageItem != null ){
			ApplicationInfo applicationInfo = packageItem.applicationInfo;
			File sourceFile = getSourceFile(applicationInfo);
			// A package whose source file no longer exists never reaches the grid; the next
			// element is polled before continue so the loop still advances.
			if( sourceFile == null ){
				packageItem = packageInfoSet.poll();
				continue;
			}
			// Size in bytes and last-modified time in milliseconds are read once here and serve
			// later as sort keys; they are not refreshed.
			long lSize = sourceFile.length();
			long lDate = sourceFile.lastModified();
			
			PackInfoItem infoTmp = new PackInfoItem();
			infoTmp.setPackageInfo(packageItem);
			// Label and icon are loaded once here, so getView does no PackageManager work while
			// scrolling.
			infoTmp.setAppName(applicationInfo.loadLabel(mPackageManager).toString() );
			infoTmp.setIcon(applicationInfo.loadIcon(mPackageManager));
			infoTmp.setSizeLong(lSize);
			infoTmp.setDateLong(lDate);
			
			mPackInfoList.add(infoTmp);
			
			packageItem = packageInfoSet.poll();
		}
	}
	
	public PackInfoItem getInfo(int position){
		return mPackInfoList.get(position);
	}
	
	/**
	 * Index-based removal, so position must match the current order after any sort; an
	 * out-of-range index throws.
	 */
	public void deleteInfo(int position){
		mPackInfoList.remove(position);
	}

	/**
	 * Ascending by size, e.g. 300, 100, 200 become 100, 200, 300; Collections.sort is stable, so
	 * equal sizes keep their previous order.
	 */
	public void sortBySize(){
		Collections.sort(mPackInfoList, new Comparator<PackInfoItem>(){
			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				return object1.getSizeLong().compareTo( object2.getSizeLong() );
			}
		});
	}

	public void sortByName(){
		Collections.sort(mPackInfoList, new Comparator<PackInfoItem>(){
			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				return sCollator.compare( object1.getAppName() , object2.getAppName() );
			}
		});
	}

	/**
	 * Ascending by last-modified time, oldest source file first.
	 */
	public void sortByDate(){
		Collections.sort(mPackInfoList, new Comparator<PackInfoItem>(){
			@Override
			public int compare(PackInfoItem object1, PackInfoItem object2) {
				return object1.getDateLong().compareTo( object2.getDateLong() );
			}
		});
	}
	
    /**
     * Returns null when the path does not exist, which addQueueData treats as a signal to skip the
     * package.
     */
    private File getSourceFile(ApplicationInfo info) {
        String sourceDir = info.sourceDir;
        File source = new File(sourceDir);
        if (source.exists()) {
            return source;
        } else {
            return null;
        }
    }
}
