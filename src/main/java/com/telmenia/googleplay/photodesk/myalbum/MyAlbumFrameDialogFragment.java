/*
 * Lets the user pick a cell frame and forwards the chosen index to one listener.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import com.telmenia.googleplay.photodesk.R;

/**
 * The cell frames: position 0 is LayoutCell's plain border, the others nine-patches.
 */
public class MyAlbumFrameDialogFragment extends DrawableChoiceDialogFragment {
	/**
	 * MyAlbumLayout indexes this array with its current frame, so a reported position is used
	 * there as that index.
	 */
	public static final int[] itemRes = {
			R.drawable.frame1, R.drawable.frame2, R.drawable.frame3,
	};

	/**
	 * Set by the caller after newInstance; a fragment rebuilt by the system starts without it, and
	 * a choice is then dropped.
	 */
	FrameSelectedListener mFrameSelectedListener;

	public static MyAlbumFrameDialogFragment newInstance( int type ) {
		return withType( new MyAlbumFrameDialogFragment(), type );
	}

	@Override
	int getTitle() {
		return R.string.frame;
	}

	@Override
	int[] getDrawables() {
		return itemRes;
	}

	@Override
	void onChosen( int position ) {
		if ( mFrameSelectedListener != null ) {
			mFrameSelectedListener.onFrameSelected( position );
		}
	}

	public interface FrameSelectedListener {
		public void onFrameSelected( int position );
	}

	public void setOnFrameSelectedListener( FrameSelectedListener listener ) {
		mFrameSelectedListener = listener;
	}
}
