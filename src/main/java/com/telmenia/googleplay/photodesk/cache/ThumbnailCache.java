/*
 * One process-wide LruCache maps media ids to bitmaps; each entry counts as one, so it holds up to
 * 200 thumbnails and evicts the least recently used.
 */
package com.telmenia.googleplay.photodesk.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails kept in memory by media id.
 */
public enum ThumbnailCache {
	INSTANCE;

	private static final int MAX_THUMBNAILS = 200;

	private final LruCache<Long, Bitmap> mThumbnails = new LruCache<Long, Bitmap>( MAX_THUMBNAILS );

	public Bitmap getBitmap( long id ) {
		return mThumbnails.get( id );
	}

	public void putBitmap( long id, Bitmap bitmap ) {
		mThumbnails.put( id, bitmap );
	}
}
