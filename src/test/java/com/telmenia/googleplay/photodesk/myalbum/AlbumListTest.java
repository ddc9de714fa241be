/*
 * Before each test, three albums are stored: Sea with colour 1, two pages and a 40 x 30 cover,
 * then Hill with colour 5 and City with colour 9, one page each. The list activity is then started
 * over them. The tests read the grid in that order, 0 Sea, 1 Hill, 2 City, and cover showing and
 * opening an album, selection by long press, editing, deleting, changing music and confirming
 * before leaving.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenia.googleplay.photodesk.AlbumTestCase;
import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class AlbumListTest extends AlbumTestCase {
	private MyAlbumItem mSea;
	private MyAlbumItem mHill;
	private MyAlbumItem mCity;
	private MyAlbumListActivity mList;
	private GridView mGrid;
	private MyAlbumDBHelper mDb;

	@Before
	public void setUpAlbums() throws Exception {
		mSea = album( "Sea", 1, null, 2 );
		Bitmap cover = Bitmap.createBitmap( 40, 30, Bitmap.Config.ARGB_8888 );
		// album inserts without a cover, so the cover is saved afterwards with updateAlbum.
		mSea.setCoverThum( cover );
		mDb = new MyAlbumDBHelper( RuntimeEnvironment.getApplication() );
		mDb.updateAlbum( mSea );
		mHill = album( "Hill", 5, null, 1 );
		mCity = album( "City", 9, null, 1 );
		mList = Robolectric.setupActivity( MyAlbumListActivity.class );
		mGrid = (GridView)mList.findViewById( R.id.gVAlbumGrid );
	}

	/**
	 * A grid child index equals the item position only while no rows are scrolled off, which holds
	 * for three albums.
	 */
	private View row( int position ) {
		return mGrid.getChildAt( position );
	}

	private void longPress( int position ) {
		// Calls the grid's long-click listener directly, passing the position as the id too, and
		// then idles the looper.
		mGrid.getOnItemLongClickListener().onItemLongClick( mGrid, row( position ), position, position );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void showsEachAlbumAndATapOpensIt() {
		assertEquals( 3, mGrid.getCount() );
		View sea = row( 0 );
		assertEquals( "Sea", ( (TextView)sea.findViewById( R.id.tVTitle ) ).getText().toString() );
		assertEquals( 40, ( (BitmapDrawable)( (ImageView)sea.findViewById( R.id.iVImage ) ).getDrawable() ).getBitmap().getWidth() );
		// Sea has colour 1 and is drawn with album_cover2.
		assertEquals( R.drawable.album_cover2, shadowOf( ( (ImageView)sea.findViewById( R.id.iVAlbumCover ) ).getDrawable() ).getCreatedFromResId() );
		assertEquals( "City", ( (TextView)row( 2 ).findViewById( R.id.tVTitle ) ).getText().toString() );

		shadowOf( mGrid ).performItemClick( 1 );
		Intent open = shadowOf( mList ).getNextStartedActivity();
		assertEquals( MyAlbumPageActivity.class.getName(), open.getComponent().getClassName() );
		// A tap on position 1 opens Hill, passing its id and its path.
		assertEquals( mHill.getId(), open.getLongExtra( "album_id", -1 ) );
		assertEquals( mHill.getPath(), open.getStringExtra( "album_path" ) );
	}

	@Test
	public void longPressSelectsAndClearingTheLastSelectionLeavesTheMode() {
		longPress( 0 );
		assertTrue( mList.isSelectedMode() );
		assertEquals( View.VISIBLE, row( 0 ).findViewById( R.id.iVCheck ).getVisibility() );
		// In selection mode a tap toggles an item: tapping 2 adds City, then tapping 0 and 2
		// clears both, and with nothing selected the mode ends.
		shadowOf( mGrid ).performItemClick( 2 );
		assertEquals( 2, mList.getSelectedItemCount() );
		shadowOf( mGrid ).performItemClick( 0 );
		shadowOf( mGrid ).performItemClick( 2 );
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( mList.isSelectedMode() );
		assertEquals( View.GONE, row( 0 ).findViewById( R.id.iVCheck ).getVisibility() );
	}

	@Test
	public void editRenamesAndRecoloursTheAlbum() {
		longPress( 1 );
		// Edit works on the one selected album, so the dialog opens with Hill's title.
		clickText( mList, mList.getString( R.string.edit ) );
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText title = (EditText)dialog.findViewById( R.id.album_title_edit );
		assertEquals( "Hill", title.getText().toString() );
		title.setText( "Mountain" );
		// Colour position 7 is saved as cover colour 7.
		shadowOf( (GridView)dialog.findViewById( R.id.album_color_grid ) ).performItemClick( 7 );
		dialog.findViewById( R.id.dialog_right_btn ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();

		MyAlbumItem stored = mDb.getMyAlbumItem( mHill.getId() );
		assertEquals( "Mountain", stored.getDisplayName() );
		assertEquals( 7, stored.getCoverColor() );
		assertEquals( "Mountain", ( (TextView)row( 1 ).findViewById( R.id.tVTitle ) ).getText().toString() );
		assertFalse( mList.isSelectedMode() );
	}

	@Test
	public void deleteRemovesTheSelectedAlbumsRowsPagesAndFolders() throws Exception {
		longPress( 0 );
		// Sea and City are selected, while Hill is not.
		shadowOf( mGrid ).performItemClick( 2 );
		clickText( mList, mList.getString( R.string.delete ) );
		// The test waits for the grid to drop to a single album.
		waitFor( () -> mGrid.getCount() == 1 );

		assertEquals( "Hill", ( (TextView)row( 0 ).findViewById( R.id.tVTitle ) ).getText().toString() );
		assertNull( mDb.getMyAlbumItem( mSea.getId() ) );
		assertNull( mDb.getMyAlbumItem( mCity.getId() ) );
		// Sea's page rows are gone as well as its album row.
		assertTrue( mDb.getMyAlbumPageItem( mSea.getId() ).isEmpty() );
		assertFalse( new File( mSea.getPath() ).exists() );
		assertFalse( new File( mCity.getPath() ).exists() );
		assertNotNull( mDb.getMyAlbumItem( mHill.getId() ) );
		// Hill's page file is still there, so only the selected albums' folders are removed.
		assertTrue( new File( mHill.getPath(), "0001.FM" ).exists() );
	}

	@Test
	public void musicChangeSavesTheChosenSong() throws Exception {
		String song = song( "Rain" );
		longPress( 2 );
		clickText( mList, mList.getString( R.string.music_change ) );
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Picks position 1 of the dialog's list, which the assertion shows is the Rain song.
		shadowOf( (ListView)dialog.findViewById( R.id.folder_list ) ).performItemClick( 1 );
		dialog.findViewById( R.id.dialog_right_btn ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( song, mDb.getMyAlbumItem( mCity.getId() ).getMusicPath() );
		assertFalse( mList.isSelectedMode() );
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Back and the home button both ask first in a warning dialog: the left button keeps the
		// activity, and the right one finishes it.
		mList.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals( mList.getString( R.string.warning ), shadowOf( dialog ).getTitle() );
		dialog.findViewById( R.id.dialog_left_btn ).performClick();
		assertFalse( dialog.isShowing() );
		assertFalse( mList.isFinishing() );

		shadowOf( mList ).clickMenuItem( android.R.id.home );
		ShadowDialog.getLatestDialog().findViewById( R.id.dialog_right_btn ).performClick();
		assertTrue( mList.isFinishing() );
	}
}
