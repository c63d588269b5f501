/*
 * Every part of the ad code reaches the same private preferences file, alp_ad_config, through this
 * one method.
 */
package com.quaralia.android.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad library's own preferences: the stored config and when it expires.
 */
class PreferencesHelper {
	static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("alp_ad_config", Context.MODE_PRIVATE);
	}
}
