package com.telmenia.googleplay.photodesk.data;

/**
 * A page of an album; its file is the page name plus ".FM" in the album's folder.
 */
public class MyAlbumPageItem {
	private final long mPageId;
	private final String mPageName;

	public MyAlbumPageItem( long pageId, String pageName ) {
		mPageId = pageId;
		mPageName = pageName;
	}

	public long getPageId() {
		return mPageId;
	}

	public String getPageName() {
		return mPageName;
	}
}
