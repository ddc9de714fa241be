package com.telmenia.googleplay.photodesk.util;

import android.os.Environment;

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
		String lower = path.toLowerCase( Locale.US );
		if ( lower.endsWith( ".png" ) ) {
			return FILE_TYPE_PNG;
		}
		if ( lower.endsWith( ".jpg" ) || lower.endsWith( ".jpeg" ) ) {
			return FILE_TYPE_JPG;
		}
		return FILE_TYPE_OTHER;
	}
}
