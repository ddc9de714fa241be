/*
 * Walks through making an album under Robolectric: a layout chooser for an album name starts the
 * picture editor. In the editor, cells are filled by picks, emptied by their cancel mark and
 * panned by drags. Menu items set the pattern and frame, save a page and go on, or complete the
 * album through a music dialog. Tests then read the database helper and album folder and hand
 * activity results back to the chooser by hand. Further tests cover a failing song, a missing
 * media library, rotating the editor, and completing an empty layout.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.telmenia.googleplay.photodesk.AlbumTestCase;
import com.telmenia.googleplay.photodesk.MainActivity;
import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.data.MyAlbumPageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NewAlbumTest extends AlbumTestCase {

	/**
	 * Clicks the menu item and idles the looper so its dialog is shown, then clicks a row. The
	 * latest dialog must be an AlertDialog with a list.
	 */
	private static void chooseInList( Activity activity, int menuId, int position ) {
		shadowOf( activity ).clickMenuItem( menuId );
		shadowOf( Looper.getMainLooper() ).idle();
		shadowOf( ( (AlertDialog)ShadowDialog.getLatestDialog() ).getListView() ).performItemClick( position );
	}

	@Test
	public void makesAnAlbumWithPicturesPatternFrameAndMusic() throws Exception {
		String first = picture( "sea", 0xff2060c0 );
		picture( "hill", 0xff20a040 );
		String song = song( "Waves" );
		ChooseLayoutForAlbum chooser = chooser( "Trip", 0 );
		ChoosePictureForAlbum editor = editor( chooser, 1 ).get();
		MyAlbumLayout layout = editor.mLayoutView;
		float w = layout.getWidth(), h = layout.getHeight();

		// Layout 1 has two cells, as the rotation test checks. Picks at a quarter and three
		// quarters of the width, at mid-height, fill cell 0 and cell 1, and cell 0 must then hold
		// the first picture.
		pick( editor, w / 4, h / 2, 0 );
		pick( editor, 3 * w / 4, h / 2, 1 );
		ArrayList<LayoutCell> cells = layout.getCell();
		assertEquals( first, cells.get( 0 ).mItem.getPath() );

		// The cancel mark empties a cell, and the cell can be filled again.
		Rect cancel = cells.get( 1 ).getCancelRect();
		// Tapping the centre of cell 1's cancel rectangle clears both its item and image cache
		// entry 1; picking again must refill that entry.
		tap( layout, cancel.exactCenterX(), cancel.exactCenterY() );
		assertNull( cells.get( 1 ).mItem );
		assertNull( AlbumImageCache.INSTANCE.get( 1 ) );
		pick( editor, 3 * w / 4, h / 2, 1 );
		assertNotNull( AlbumImageCache.INSTANCE.get( 1 ) );

		// A drag pans the picture, and the release keeps the new place.
		int before = cells.get( 0 ).mCurrentX;
		// A drag of 30 pixels to the right inside cell 0 must shift its mCurrentX by exactly 30
		// and keep it after release.
		touch( layout, MotionEvent.ACTION_DOWN, w / 4, h / 2 );
		touch( layout, MotionEvent.ACTION_MOVE, w / 4 + 30, h / 2 );
		touch( layout, MotionEvent.ACTION_UP, w / 4 + 30, h / 2 );
		assertEquals( before + 30, cells.get( 0 ).mCurrentX );

		// The chosen pattern and frame are held in static fields of the editor, read right after
		// each list click.
		chooseInList( editor, R.id.pattern_item, 2 );
		assertEquals( 2, ChoosePictureForAlbum.mCurrentPattern );
		chooseInList( editor, R.id.frame_item, 1 );
		assertEquals( 1, ChoosePictureForAlbum.mCurrentFrame );

		// Completing opens the music dialog. Row 0 is the "not exist" entry, so row 1 is the first
		// song, and clicking it starts a preview player.
		shadowOf( editor ).clickMenuItem( R.id.album_complete );
		shadowOf( Looper.getMainLooper() ).idle();
		Dialog music = ShadowDialog.getLatestDialog();
		ListView songs = (ListView)music.findViewById( R.id.folder_list );
		assertEquals( editor.getString( R.string.not_exist ), songs.getItemAtPosition( 0 ) );
		shadowOf( songs ).performItemClick( 1 );
		MediaPlayer preview = sPlayers.get( sPlayers.size() - 1 );
		assertTrue( preview.isPlaying() );
		// The right button confirms; by the time the editor finishes, the preview player must be
		// released to END.
		music.findViewById( R.id.dialog_right_btn ).performClick();
		waitFor( editor::isFinishing );
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( preview ).getState() );

		// The stored row must keep the chosen song and pattern 2 and have a cover thumbnail. It
		// must have exactly one page, named 0001, whose file decodes.
		MyAlbumDBHelper db = new MyAlbumDBHelper( editor );
		MyAlbumItem album = db.getMyAlbumItem( db.getAlbumId( "Trip" ) );
		assertEquals( song, album.getMusicPath() );
		assertEquals( 3, album.getCoverColor() );
		assertEquals( 2, album.getBackground() );
		assertNotNull( album.getCoverThum() );
		ArrayList<MyAlbumPageItem> pages = db.getMyAlbumPageItem( album.getId() );
		assertEquals( 1, pages.size() );
		assertEquals( "0001", pages.get( 0 ).getPageName() );
		assertNotNull( BitmapFactory.decodeFile( album.getPath() + "/0001.FM" ) );

		// The editor returns RESULT_OK and starts the album list. Passing OK on to the chooser
		// must make it finish too.
		assertEquals( Activity.RESULT_OK, shadowOf( editor ).getResultCode() );
		assertEquals( MyAlbumListActivity.class.getName(), shadowOf( editor ).getNextStartedActivity().getComponent().getClassName() );
		shadowOf( chooser ).receiveResult( shadowOf( chooser ).peekNextStartedActivity(), Activity.RESULT_OK, null );
		assertTrue( chooser.isFinishing() );
	}

	/**
	 * Every query on this provider returns null, so registering it under the "media" authority
	 * stands for a device with no media library.
	 */
	public static class NoMedia extends MediaProvider {
		@Override
		public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order ) {
			return null;
		}
	}

	/**
	 * Shows the music dialog fragment over any activity and returns its song list once the looper
	 * has been idled.
	 */
	private static ListView musicList( Activity activity ) {
		MyAlbumMusicDialogFragment.newInstance( 0 ).show( activity.getFragmentManager(), null );
		shadowOf( Looper.getMainLooper() ).idle();
		return ShadowDialog.getLatestDialog().findViewById( R.id.folder_list );
	}

	@Test
	public void theMusicDialogPlaysNoSongThatFailsAndListsNoneWithoutTheLibrary() throws Exception {
		Activity activity = Robolectric.setupActivity( MainActivity.class );
		// Opening the Broken song throws IOException, so clicking it at row 1, after the "not
		// exist" row, must leave the player stopped. ASSERT makes any call in an invalid state
		// fail the test.
		ShadowMediaPlayer.addException( DataSource.toDataSource( song( "Broken" ) ), new IOException() );
		ListView songs = musicList( activity );
		shadowOf( sPlayers.get( 0 ) ).setInvalidStateBehavior( ShadowMediaPlayer.InvalidStateBehavior.ASSERT );
		shadowOf( songs ).performItemClick( 1 );
		assertFalse( sPlayers.get( 0 ).isPlaying() );

		Robolectric.setupContentProvider( NoMedia.class, "media" );
		// With the null-returning provider, the list holds only its one fixed entry.
		assertEquals( 1, musicList( activity ).getCount() );
	}

	@Test
	public void nextPageSavesThePageAndGoesBackToTheLayoutChooser() throws Exception {
		picture( "sea", 0xff2060c0 );
		ChooseLayoutForAlbum chooser = chooser( "Trip", 1 );
		// Each pass fills one page and presses next page. The editor finishes with
		// RESULT_CANCELED, which must leave the chooser open for the next page.
		for ( int page = 1; page <= 2; page++ ) {
			ChoosePictureForAlbum editor = editor( chooser, 0 ).get();
			pick( editor, editor.mLayoutView.getWidth() / 2f, editor.mLayoutView.getHeight() / 2f, 0 );
			shadowOf( editor ).clickMenuItem( R.id.next_page );
			waitFor( editor::isFinishing );
			assertEquals( Activity.RESULT_CANCELED, shadowOf( editor ).getResultCode() );
			shadowOf( chooser ).receiveResult( new Intent( editor, ChoosePictureForAlbum.class ), Activity.RESULT_CANCELED, null );
			assertFalse( chooser.isFinishing() );
		}
		MyAlbumDBHelper db = new MyAlbumDBHelper( chooser );
		MyAlbumItem album = db.getMyAlbumItem( db.getAlbumId( "Trip" ) );
		ArrayList<MyAlbumPageItem> pages = db.getMyAlbumPageItem( album.getId() );
		// The second pass's page is stored as 0002 and has its own file.
		assertEquals( "0002", pages.get( 1 ).getPageName() );
		assertTrue( new File( album.getPath(), "0002.FM" ).isFile() );
	}

	@Test
	public void rotatingTheEditorKeepsThePictures() throws Exception {
		String sea = picture( "sea", 0xff2060c0 );
		ActivityController<ChoosePictureForAlbum> controller = editor( chooser( "Trip", 0 ), 1 );
		MyAlbumLayout layout = controller.get().mLayoutView;
		pick( controller.get(), layout.getWidth() / 4f, layout.getHeight() / 2f, 0 );

		// recreate() destroys and rebuilds the editor. The picked picture, its cache entry and the
		// two-cell layout must all survive.
		controller.recreate();
		LayoutCell cell = controller.get().mLayoutView.getCell().get( 0 );
		assertEquals( sea, cell.mItem.getPath() );
		assertNotNull( AlbumImageCache.INSTANCE.get( 0 ) );
		assertEquals( 2, controller.get().mLayoutView.getCell().size() );
	}

	@Test
	public void completeWithNoPictureWritesNothing() throws Exception {
		ChoosePictureForAlbum editor = editor( chooser( "Trip", 0 ), 0 ).get();
		// Completing an empty layout and confirming the dialog still finishes the editor, but no
		// album row is written.
		shadowOf( editor ).clickMenuItem( R.id.album_complete );
		shadowOf( Looper.getMainLooper() ).idle();
		ShadowDialog.getLatestDialog().findViewById( R.id.dialog_right_btn ).performClick();
		waitFor( editor::isFinishing );
		assertEquals( -1, new MyAlbumDBHelper( editor ).getAlbumId( "Trip" ) );
	}
}
