package com.telmenia.googleplay.photodesk.data;

/**
 * A folder; its path ends in "/".
 */
public class FolderItem extends MediaObject {

	public FolderItem( String path ) {
		super( -1, path.endsWith( "/" ) ? path : path + "/" );
	}
}
