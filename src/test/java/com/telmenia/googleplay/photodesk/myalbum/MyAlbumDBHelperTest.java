/*
 * Tests the album database helper directly, using the Robolectric application context and native
 * graphics mode. One test round-trips an album row through insert, read, update and remove,
 * thumbnail included. The other stores pages for two albums and checks per-album filtering, index
 * order, the highest index and removal by page and by album.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.data.MyAlbumPageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class MyAlbumDBHelperTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own helper.
	 */
	private final MyAlbumDBHelper mDb = new MyAlbumDBHelper( RuntimeEnvironment.getApplication() );

	@Test
	public void albumRowsRoundTrip() {
		// -1 is the helper's answer for a name with no row, checked before any insert.
		assertEquals( -1, mDb.getAlbumId( "Trip" ) );
		MyAlbumItem trip = new MyAlbumItem( -1, "Trip", "/sd/my album/.Trip", "/sd/Music/a.mp3", 4, 3 );
		trip.setCoverThum( Bitmap.createBitmap( 20, 10, Bitmap.Config.ARGB_8888 ) );
		long id = mDb.insertMyAlbum( trip );
		assertEquals( id, mDb.getAlbumId( "Trip" ) );

		MyAlbumItem stored = mDb.getMyAlbumItem( id );
		assertEquals( "/sd/my album/.Trip", stored.getPath() );
		assertEquals( "/sd/Music/a.mp3", stored.getMusicPath() );
		assertEquals( 4, stored.getCoverColor() );
		assertEquals( 3, stored.getBackground() );
		assertEquals( 20, stored.getCoverThum().getWidth() );

		// An update without a thumbnail keeps the stored one; a null music path clears the music.
		MyAlbumItem renamed = new MyAlbumItem( id, "Journey", stored.getPath(), null, 6, 0 );
		mDb.updateAlbum( renamed );
		stored = mDb.getMyAlbumAllItem().get( 0 );
		assertEquals( "Journey", stored.getDisplayName() );
		assertNull( stored.getMusicPath() );
		assertEquals( 20, stored.getCoverThum().getWidth() );

		mDb.removeAlbum( id );
		assertNull( mDb.getMyAlbumItem( id ) );
		assertTrue( mDb.getMyAlbumAllItem().isEmpty() );
	}

	@Test
	public void pagesComeInIndexOrderAndTheNextIndexFollowsTheHighest() {
		// With no pages stored, the highest index is 0.
		assertEquals( 0, mDb.getMaxPageIndex( 7 ) );
		// Pages are inserted out of order, with one going to album 8. The read for album 7 must be
		// filtered by album and sorted by index, so "0001" comes first and the index-3 row second.
		long third = mDb.insertPage( 7, 3, "0003" );
		mDb.insertPage( 7, 1, "0001" );
		mDb.insertPage( 8, 9, "0009" );
		assertEquals( 3, mDb.getMaxPageIndex( 7 ) );

		ArrayList<MyAlbumPageItem> pages = mDb.getMyAlbumPageItem( 7 );
		assertEquals( "0001", pages.get( 0 ).getPageName() );
		assertEquals( third, pages.get( 1 ).getPageId() );

		mDb.removeAlbumPage( third );
		// Once page 3 is removed, the highest index falls back to 1. Removing album 7's pages
		// leaves album 8's single page untouched.
		assertEquals( 1, mDb.getMaxPageIndex( 7 ) );
		mDb.removeAlbumPages( 7 );
		assertTrue( mDb.getMyAlbumPageItem( 7 ).isEmpty() );
		assertEquals( 1, mDb.getMyAlbumPageItem( 8 ).size() );
	}
}
