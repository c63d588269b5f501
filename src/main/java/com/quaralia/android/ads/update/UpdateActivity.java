/*
 * Shows one update offer built from intent extras: a scrollable, link-detecting note above an
 * Update button and a second button. That button reads Exit for forced updates and Ignore
 * otherwise. The layout is built in code before the extras are read, since onCreate fills the
 * views created there. Forced updates also swallow the Back key, so the screen can be left only
 * through its buttons.
 */
package com.quaralia.android.ads.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class UpdateActivity extends Activity {
	/**
	 * Public and mutable so a host app can change the labels. They are read when the layout is
	 * built, so any change must happen before the activity starts.
	 */
	public static String UPDATE_BUTTON_TEXT = "Update";
	public static String IGNORE_BUTTON_TEXT = "Ignore";
	public static String EXIT_BUTTON_TEXT = "Exit";


    /**
     * Keys shared by the server JSON and the intent: CheckUpdateService reads each field under the
     * same name it puts into the intent.
     */
    final public static String EXTRA_FORCE_UPDATE = "ForceUpdate";
    final public static String EXTRA_UPDATETO_PACKAGENAME = "UpdateToPackageName";
    final public static String EXTRA_NOTIFICATION_TITLE = "NotificationTitle";
    final public static String EXTRA_PACKAGENAME = "PackageName";
    final public static String EXTRA_NOTIFICATION_TEXT = "NotificationText";
    final public static String EXTRA_UPDATE_NOTE = "UpdateNote";
    final public static String EXTRA_VERSIONCODE = "VersionCode";
    final public static String EXTRA_UPDATETO_VERSIONCODE = "UpdateToVersionCode";
    final public static String EXTRA_URL = "DownloadUrl";
    final public static String EXTRA_TITLE = "Title";
    
	private TextView noteView;
	private Button updateButton;
	private Button secondaryButton;
	/**
	 * Read by ExitClickListener and onKeyDown; set in onCreate from the extra, false when the
	 * extra is absent.
	 */
	boolean forceUpdate;
	
	private View createLayout()
	{
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		// Sizes here are raw pixels (280 wide, padding 5, margins 20 and 30) and are not scaled by
		// density.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(280, ViewGroup.LayoutParams.WRAP_CONTENT);
		l.setPadding(5, 5, 5, 5);
		l.setLayoutParams(p);
		
		ScrollView note = new ScrollView(this);
		noteView = new TextView(this);
		noteView.setAutoLinkMask(Linkify.ALL);
		note.addView(noteView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams noteParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the note take the spare height so the buttons stay below it.
		noteParams.weight = 1;
		noteParams.leftMargin = 5;
		l.addView(note, noteParams);
		
		LinearLayout buttonsLayout = new LinearLayout(this);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams buttonsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonsParams.topMargin = 20;
		buttonsParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		
		updateButton = new Button(this);
		updateButton.setText(UPDATE_BUTTON_TEXT);
		buttonsLayout.addView(updateButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		
		secondaryButton = new Button(this);
		LayoutParams secondaryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		secondaryParams.leftMargin = 30;
		buttonsLayout.addView(secondaryButton, secondaryParams);
		
		
		l.addView(buttonsLayout, buttonsParams);
		
		return l;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = createLayout();
        
        this.setContentView(layout);
        
        Intent intent = getIntent();
        String updateNote = intent.getStringExtra(EXTRA_UPDATE_NOTE);
        if (!TextUtils.isEmpty(updateNote)) {
        	// Carriage returns become spaces, so "a\r\nb" shows as "a \nb"; a null or empty note
        	// passes to setText unchanged.
        	updateNote = updateNote.replace('\r', ' ');
        }
		noteView.setText(updateNote);
		
		String title = intent.getStringExtra(EXTRA_TITLE);
		this.setTitle(title);
		
		final String downloadUrl = intent.getStringExtra(EXTRA_URL);
		// The URL goes to UpdateClickListener as read; a missing extra gives null.
		updateButton.setOnClickListener(new UpdateClickListener(this, downloadUrl));
		
		forceUpdate = intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false);
		if (forceUpdate) {
			secondaryButton.setText(EXIT_BUTTON_TEXT);
		} else {
			secondaryButton.setText(IGNORE_BUTTON_TEXT);
		}
		secondaryButton.setOnClickListener(new ExitClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed only for forced updates; every other key, and Back otherwise, takes the
    	// default path.
    	if (keyCode == KeyEvent.KEYCODE_BACK
                && forceUpdate) {
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
