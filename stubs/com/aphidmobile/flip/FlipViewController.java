/*
 * Stand-in for the flip-view library's FlipViewController, which no package registry serves. Its
 * 3D page-flip rendering is not rebuilt: this view shows the adapter's view for the selected
 * position and, while flipping is on, turns to the next or previous page on a horizontal swipe.
 * Only the members that the app calls are here.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {
	private final int mTouchSlop;
	private Adapter mAdapter;
	private int mPosition;
	private boolean mFlip = true;
	private int mStateCard;
	private float mDownX;

	public FlipViewController( Context context ) {
		super( context );
		mTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
	}

	public void setAdapter( Adapter adapter, int position ) {
		mAdapter = adapter;
		initSelection( position );
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public int getSelectedItemPosition() {
		return mPosition;
	}

	/** Reloads the adapter's view for this position and shows it. */
	public void initSelection( int position ) {
		mPosition = position;
		removeAllViews();
		if ( position >= 0 && position < mAdapter.getCount() ) {
			addView( mAdapter.getView( position, null, this ) );
		}
	}

	public void setFlip( boolean flip ) {
		mFlip = flip;
	}

	/** 1 while a flip is under way, else 0. */
	public int getStateCard() {
		return mStateCard;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent event ) {
		return track( event );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		boolean swiped = track( event );
		if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
			mStateCard = 0;
			int next = mPosition + ( event.getX() < mDownX ? 1 : -1 );
			if ( swiped && event.getAction() == MotionEvent.ACTION_UP && next >= 0 && next < mAdapter.getCount() ) {
				initSelection( next );
			}
		}
		return true;
	}

	/** Follows a gesture; true once it has become a horizontal swipe while flipping is on. */
	private boolean track( MotionEvent event ) {
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			mDownX = event.getX();
			mStateCard = 0;
		} else if ( mFlip && Math.abs( event.getX() - mDownX ) > mTouchSlop ) {
			mStateCard = 1;
		}
		return mStateCard == 1;
	}
}
