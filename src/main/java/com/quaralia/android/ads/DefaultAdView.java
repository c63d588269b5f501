/*
 * A plain TextView that shows the house ad's text and hands clicks to a BrowseClickListener built
 * with the link.
 */
package com.quaralia.android.ads;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

/**
 * The house ad: the config's text, opening the config's link when clicked.
 */
class DefaultAdView extends TextView {
	DefaultAdView(Context context, String text, Uri link) {
		super(context);
		setText(text);
		setOnClickListener(new BrowseClickListener(this, link, context, context));
	}
}
