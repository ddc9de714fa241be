/*
 * An image MediaItem; built from a path alone, its id is -1.
 */
package com.telmenia.googleplay.photodesk.data;

public class ImageItem extends MediaItem {

	public ImageItem( String path ) {
		this( -1, path );
	}

	public ImageItem( long id, String path ) {
		super( id, path );
	}
}
