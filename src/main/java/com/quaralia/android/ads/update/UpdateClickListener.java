/*
 * A click opens the url with whatever app handles ACTION_VIEW. The UpdateActivity then closes
 * unless its forceUpdate flag is set, so a forced update keeps its screen up.
 */
package com.quaralia.android.ads.update;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UpdateClickListener implements View.OnClickListener {
	final UpdateActivity activity;
	private final String url;

	UpdateClickListener(UpdateActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		if (!activity.forceUpdate) {
			activity.finish();
		}
	}
}
