package com.telmenia.googleplay.photodesk.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while an album page is saved: title, message and progress.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog( Context context ) {
		super( context );
		setCancelable( false );
	}
}
