/*
 * Supplies a title and four pattern drawables to DrawableChoiceDialogFragment and, when it calls
 * onChosen, forwards the chosen position to the listener set through setOnPatternSelectedListener.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import com.telmenia.googleplay.photodesk.R;

/**
 * The background patterns of a page and of its album.
 */
public class MyAlbumPatternDialogFragment extends DrawableChoiceDialogFragment {
	/**
	 * The position handed to the listener indexes this array, so pattern1 is 0 and pattern4 is 3.
	 */
	public static final int[] itemRes = {
			R.drawable.pattern1, R.drawable.pattern2, R.drawable.pattern3, R.drawable.pattern4,
	};

	PatternSelectedListener mPatternSelectedListener;

	public static MyAlbumPatternDialogFragment newInstance( int type ) {
		return withType( new MyAlbumPatternDialogFragment(), type );
	}

	@Override
	int getTitle() {
		return R.string.pattern;
	}

	@Override
	int[] getDrawables() {
		return itemRes;
	}

	@Override
	void onChosen( int position ) {
		// A choice made before any listener is set is dropped.
		if ( mPatternSelectedListener != null ) {
			mPatternSelectedListener.onPatternSelected( position );
		}
	}

	public interface PatternSelectedListener {
		public void onPatternSelected( int position );
	}

	public void setOnPatternSelectedListener( PatternSelectedListener listener ) {
		mPatternSelectedListener = listener;
	}
}
