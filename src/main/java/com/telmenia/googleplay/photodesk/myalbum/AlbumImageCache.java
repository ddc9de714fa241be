package com.telmenia.googleplay.photodesk.myalbum;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * The decoded pictures of the page being made, by cell index.
 */
public enum AlbumImageCache {
	INSTANCE;

	private final SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();

	public synchronized Bitmap get( int index ) {
		return mBitmaps.get( index );
	}

	public synchronized void put( int index, Bitmap bitmap ) {
		mBitmaps.put( index, bitmap );
	}

	public synchronized void clear() {
		mBitmaps.clear();
	}
}
