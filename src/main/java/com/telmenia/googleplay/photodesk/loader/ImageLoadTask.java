/*
 * Decodes in two passes, the first reading only the image size and the second the pixels at the
 * chosen sample size; MyAlbumLayout.loadImage runs it directly on its own thread.
 */
package com.telmenia.googleplay.photodesk.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.Callable;

/**
 * Decodes an image file scaled down by a power of two until it fits maxWidth x maxHeight.
 */
public class ImageLoadTask implements Callable<Bitmap> {
	private final String mPath;
	private final int mMaxWidth;
	private final int mMaxHeight;

	public ImageLoadTask( String path, int maxWidth, int maxHeight ) {
		mPath = path;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	@Override
	public Bitmap call() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( mPath, options );

		int sampleSize = 1;
		// Integer division decides fit: a 4000x3000 file with limits 1250x1500 goes 1, 2, 4, since
		// 1000x750 fits. A failed bounds read leaves outWidth -1, so the size stays 1.
		while ( options.outWidth / sampleSize > mMaxWidth || options.outHeight / sampleSize > mMaxHeight ) {
			sampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile( mPath, options );
	}
}
