/*
 * Stand-in for the flip-view library's log helper, which no package registry serves: only the
 * member that the app calls.
 */
package com.aphidmobile.utils;

import android.util.Log;

public class AphidLog {
	private static final String TAG = "AphidLog";

	public static void d( String format, Object... args ) {
		Log.d( TAG, String.format( format, args ) );
	}
}
