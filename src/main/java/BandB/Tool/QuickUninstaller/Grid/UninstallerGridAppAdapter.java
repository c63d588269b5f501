/*
 * Turns a queue of launchable activities into grid cells, each showing the activity's label and
 * icon. addQueueData drains the queue, drops entries whose owning app's source file is missing,
 * and caches label, icon, file size and modified time in PackInfoItem entries. getCount and
 * getView read those entries by position, and the sort methods reorder them in place, so indexes
 * given to getInfo or deleteInfo follow the current order. The grid is not notified of changes
 * here; the caller must refresh it.
 */
package BandB.Tool.QuickUninstaller.Grid;

import BandB.Tool.QuickUninstaller.PackInfoItem;
import BandB.Tool.QuickUninstaller.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

public class UninstallerGridAppAdapter extends ArrayAdapter<ResolveInfo>{

	/**
	 * Only source of cells; the superclass list stays empty because nothing is ever added to it.
	 */
	private final LinkedList<PackInfoItem> mPackInfoList = new LinkedList<PackInfoItem>();
	private final LayoutInflater mInflater;
	private final PackageManager mPackageManager;
	/**
	 * Shared default-locale collator used by sortByName.
	 */
	private static final Collator sCollator = Collator.getInstance();
    
	public UninstallerGridAppAdapter( Context context ){
	    		// Layout id 0 is unused because getView inflates uninstaller_grid_item itself.
	    		super(context,0); 
	    		mInflater = LayoutInflater.from (context); 
	    		mPackageManager = context.getPackageManager();
	    	  }

	@Override
	public int getCount() {
		// Without this override the count would come from the empty superclass list and the grid
		// would show nothing.
		return mPackInfoList.size();
	}
	
	public View getView ( int position, View convertView, ViewGroup parent ){
		  // Inflate only when no recycled view is offered; fields are reset every time so a reused
		  // cell never shows a stale entry.
		  if(convertView == null){  
              convertView = mInflater.inflate(R.layout.uninstaller_grid_item, null);  
		  }		
		  TextView tv = (TextView)convertView.findViewById(R.id.uninstaller_name);
		  ImageView iv = (ImageView)convertView.findViewById(R.id.uninstaller_icon);
		  
		  PackInfoItem infoTmp = getInfo(position);
		  tv.setText(infoTmp.getAppName() );
		  iv.setImageDrawable(infoTmp.getIcon() );
	      return convertView;
	}
	
	public PackInfoItem getInfo(int position){
		return mPackInfoList.get(position);
	}
	
	public void deleteInfo(int position){
		mPackInfoList.remove(position);
	}
	
	/**
	 * Consumes the caller's queue entirely and appends to the existing entries without checking
	 * for duplicates.
	 */
	public void addQueueData( Queue<ResolveInfo> resolveInfoSet ){
		
		ResolveInfo resolveInfo = resolveInfoSet.poll();		
		
		while( resolveInfo != null ){
			// The file checked is the owning application's source file, so several activities of
			// one app share the same size and date.
			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
			File sourceFile = getSourceFile(applicationInfo);
			// Skipped entries are never added; polling before continue keeps the loop from
			// spinning on the same element.
			if( sourceFile == null ){
				resolveInfo = resolveInfoSet.poll();
				continue;
			}
			long lSize = sourceFile.length();
			long lDate = sourceFile.lastModified();
			
			PackInfoItem infoTmp = new PackInfoItem();
			infoTmp.setResolveInfo(resolveInfo);
			// Label and icon come from the ResolveInfo, so they can be the activity's own rather
			// than the application's.
			infoTmp.setAppName(resolveInfo.loadLabel(mPackageManager).toString() );
			infoTmp.setIcon(resolveInfo.loadIcon(mPackageManager));
			infoTmp.setSizeLong(lSize);
			infoTmp.setDateLong(lDate);
			
			mPackInfoList.add(infoTmp);
			
			resolveInfo = resolveInfoSet.poll();
		}
	}
	
	/**
	 * Ascending by source file size in bytes, smallest first; the stable sort keeps ties in their
	 * prior order.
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
	 * Ascending by last-modified milliseconds, oldest first.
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
     * A missing source file yields null, which makes addQueueData skip that entry.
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
