/*
 * Gives the app's folder on external storage, maps a path's extension to one of three type codes,
 * and writes a bitmap out as a PNG file.
 */
package com.telmenia.googleplay.photodesk.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PhotoDeskUtils {
	public static final int FILE_TYPE_PNG = 0;
	public static final int FILE_TYPE_JPG = 1;
	public static final int FILE_TYPE_OTHER = -1;

	/** The app's folder on external storage, ending in "/". */
	public static String getDefualtFodler() {
		return Environment.getExternalStorageDirectory().getPath() + "/PhotoAlbum/";
	}

	public static int getFileTypeFromPath( String path ) {
		// Locale.US makes lowercasing independent of the device locale, so "A.PNG" gives
		// FILE_TYPE_PNG and "b.Jpeg" gives FILE_TYPE_JPG, while a path with no extension gives
		// FILE_TYPE_OTHER.
		String lower = path.toLowerCase( Locale.US );
		if ( lower.endsWith( ".png" ) ) {
			return FILE_TYPE_PNG;
		}
		if ( lower.endsWith( ".jpg" ) || lower.endsWith( ".jpeg" ) ) {
			return FILE_TYPE_JPG;
		}
		return FILE_TYPE_OTHER;
	}

	/** Writes the bitmap as PNG over the file at the path. */
	public static void writePng( Bitmap bitmap, String path ) throws IOException {
		FileOutputStream out = new FileOutputStream( path );
		try {
			// PNG is lossless, so the quality of 100 has no effect; the finally block closes the
			// stream even if compress throws.
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		} finally {
			out.close();
		}
	}
}
