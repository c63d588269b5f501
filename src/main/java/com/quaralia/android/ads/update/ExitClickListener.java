/*
 * Handles the second button of UpdateActivity. For a forced update it asks the system to restart
 * the app's package and sends the task to the background; otherwise it only closes the screen.
 */
package com.quaralia.android.ads.update;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

class ExitClickListener implements View.OnClickListener
{
	final UpdateActivity activity;
	ExitClickListener(UpdateActivity activity)
	{
		this.activity = activity;
		
	}
	@Override
	public void onClick(View v) {
		if (activity.forceUpdate)
		{
	    	ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
	    	am.restartPackage(activity.getPackageName());
	    	// restartPackage no longer closes a foreground app: leave it as Home would
	    	activity.moveTaskToBack(true);
		} 
		else 
		{
			activity.finish();
		}
	}
}
