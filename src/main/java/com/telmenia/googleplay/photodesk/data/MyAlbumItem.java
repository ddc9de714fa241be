/*
 * Holds an album row as MyAlbumDBHelper stores and reads it: id, title, folder path, music path,
 * cover colour, background and decoded cover thumbnail.
 */
package com.telmenia.googleplay.photodesk.data;

import android.graphics.Bitmap;

/**
 * An album: its folder is the path, the cover colour indexes the ten album covers and the
 * background indexes the background patterns.
 */
public class MyAlbumItem extends MediaObject {
	private String mDisplayName;
	private String mMusicPath;
	private int mCoverColor;
	private int mBackground;
	private Bitmap mCoverThum;

	public MyAlbumItem( long id, String displayName, String path, String musicPath, int coverColor, int background ) {
		super( id, path );
		mDisplayName = displayName;
		mMusicPath = musicPath;
		mCoverColor = coverColor;
		mBackground = background;
	}

	/**
	 * The argument order differs from the main constructor: background comes before music, and the
	 * cover colour is set to 0.
	 */
	public MyAlbumItem( long id, String displayName, String path, int background, String musicPath ) {
		this( id, displayName, path, musicPath, 0, background );
	}

	/**
	 * Lets an item built before it is stored take the row id that insertMyAlbum returns.
	 */
	public void setId( long id ) {
		mId = id;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName( String displayName ) {
		mDisplayName = displayName;
	}

	public String getMusicPath() {
		return mMusicPath;
	}

	public void setMusicPath( String musicPath ) {
		mMusicPath = musicPath;
	}

	public int getCoverColor() {
		return mCoverColor;
	}

	public void setCoverColor( int coverColor ) {
		mCoverColor = coverColor;
	}

	public int getBackground() {
		return mBackground;
	}

	public Bitmap getCoverThum() {
		return mCoverThum;
	}

	/**
	 * MyAlbumDBHelper stores this as PNG bytes; left null, the stored thumbnail is kept on update.
	 */
	public void setCoverThum( Bitmap coverThum ) {
		mCoverThum = coverThum;
	}
}
