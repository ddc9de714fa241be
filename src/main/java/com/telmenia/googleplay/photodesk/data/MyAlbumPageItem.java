package com.telmenia.googleplay.photodesk.data;

/**
 * A page of an album; its file is the page name plus ".FM" in the album's folder.
 */
public class MyAlbumPageItem {
	private final long mPageId;
	private final long mAlbumId;
	private final int mPageIndex;
	private final String mPageName;

	public MyAlbumPageItem( long pageId, long albumId, int pageIndex, String pageName ) {
		mPageId = pageId;
		mAlbumId = albumId;
		mPageIndex = pageIndex;
		mPageName = pageName;
	}

	public long getPageId() {
		return mPageId;
	}

	public String getPageName() {
		return mPageName;
	}
}
