package com.telmenia.googleplay.photodesk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileControlUtil {

	/** The voice recording file, in a folder of its own under the app's folder. */
	public static String getRecordFilePath() {
		return PhotoDeskUtils.getDefualtFodler() + "record/record.3gp";
	}

	/** The folder of a path, ending in "/". */
	public static String getFileDirPath( String path ) {
		return path.substring( 0, path.lastIndexOf( '/' ) + 1 );
	}

	/** head + "_" + yyyyMMdd_HHmmss */
	public static String createFileName( String head ) {
		return head + "_" + new SimpleDateFormat( "yyyyMMdd_HHmmss", Locale.US ).format( new Date() );
	}
}
