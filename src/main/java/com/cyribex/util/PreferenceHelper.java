/*
 * Keeps three string values in a private SharedPreferences file named "shared", with one put and
 * get pair for each key.
 */
package com.cyribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceHelper {

	private SharedPreferences app_prefs;
	private Context context;
	
	private final String INTRO = "intro";
	private final String HOTSPOT = "hotspot";
	private final String IP = "ip";

	public PreferenceHelper(Context context) {
		// MODE_PRIVATE limits the file to this app's own user ID.
		app_prefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
		this.context = context;
	}

	public void putIntro(String value) {
		Editor edit = app_prefs.edit();
		edit.putString(INTRO, value);
		// commit writes synchronously and blocks the caller until the value is on disk.
		edit.commit();
	}
	
	public String getIntro() {
		// The empty default means a caller cannot tell an unset key from a stored empty string.
		return app_prefs.getString(INTRO, "");
	}
	
	public void putHotspot(String value) {
		Editor edit = app_prefs.edit();
		edit.putString(HOTSPOT, value);
		edit.commit();
	}
	
	public String getHotspot() {
		return app_prefs.getString(HOTSPOT, "");
	}
	
	public void putIp(String value) {
		Editor edit = app_prefs.edit();
		edit.putString(IP, value);
		edit.commit();
	}
	
	public String getIp() {
		return app_prefs.getString(IP, "");
	}
	
}
