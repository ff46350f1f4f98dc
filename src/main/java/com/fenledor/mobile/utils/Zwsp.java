/*
 * Static helpers that read and write string values in a named SharedPreferences file in private
 * mode.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Zwsp {

	public static String GetString(Context context, String XMLName, String key) {
		// A missing key returns the sentinel "_default_" rather than null, so callers compare
		// against that string.
		return GetString(context, XMLName, key, "_default_");
	}

	public static String GetString(Context context, String XMLName, String key, String deault) {
		SharedPreferences _mySharPreferences = context.getSharedPreferences(XMLName, Activity.MODE_PRIVATE);
		return _mySharPreferences.getString(key, deault);
	}

	public static boolean AddString(Context context, String XMLName, String Key, String value) {
		SharedPreferences _mySharPreferences = context.getSharedPreferences(XMLName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor _myeditor = _mySharPreferences.edit();
		_myeditor.putString(Key, value);
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded.
		return _myeditor.commit();
	}


}
