/*
 * Stand-in for the flip-view library's view helper, which no package registry serves: only the
 * member that the app calls.
 */
package com.aphidmobile.utils;

import android.view.View;

public class UI {

	public static View findViewById( View parent, int id ) {
		return parent.findViewById( id );
	}
}
