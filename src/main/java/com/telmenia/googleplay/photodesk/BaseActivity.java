package com.telmenia.googleplay.photodesk;

import android.app.ActionBar;
import android.app.Activity;
import android.view.ActionMode;

/**
 * The app's activities: the action bar with Home shown as Up, and one selection action mode.
 */
public class BaseActivity extends Activity {
	private ActionMode mSelectionMode;

	public ActionBar getPhotoDeskActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled( true );
		return bar;
	}

	public void startSelectionMode( ActionMode.Callback callback ) {
		mSelectionMode = startActionMode( callback );
	}

	public boolean isSelectedMode() {
		return mSelectionMode != null;
	}

	public void invalidateActionMode() {
		if ( mSelectionMode != null ) {
			mSelectionMode.invalidate();
		}
	}

	/**
	 * The mode is forgotten before it is finished, so a callback's onDestroyActionMode may call this
	 * again.
	 */
	public void leaveSelectionMode() {
		ActionMode mode = mSelectionMode;
		mSelectionMode = null;
		if ( mode != null ) {
			mode.finish();
		}
	}
}
