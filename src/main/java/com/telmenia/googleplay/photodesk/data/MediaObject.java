package com.telmenia.googleplay.photodesk.data;

/**
 * Something on storage that the menus act on: its id, its path and whether it is selected.
 */
public class MediaObject {
	protected long mId;
	protected String mPath;
	private boolean mSelected;

	public MediaObject( long id, String path ) {
		mId = id;
		mPath = path;
	}

	public long getId() {
		return mId;
	}

	public String getPath() {
		return mPath;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected( boolean selected ) {
		mSelected = selected;
	}
}
