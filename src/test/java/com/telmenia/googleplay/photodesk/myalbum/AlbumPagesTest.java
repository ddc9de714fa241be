/*
 * Drives the album page viewer under Robolectric, starting each test from an album named Trip with
 * a song. The viewer is opened by clicking the first cell of the album list grid and building the
 * activity from the intent that click started. Tests exercise it through swipes and taps, the
 * long-press menu, options menu items, and results from the editor, layout chooser and slide show.
 * Those activities are each built by hand from the intents the viewer started. Checks read the
 * page label, the shown bitmap, the database helper, files in the album folder and the newest
 * player in the base class's player list.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.googleplay.photodesk.AlbumTestCase;
import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.SlideShowActivity;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.editor.ImageEditorActivity;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class AlbumPagesTest extends AlbumTestCase {
	private String mSong;
	private MyAlbumItem mAlbum;
	private MyAlbumPageActivity mViewer;
	private MyAlbumDBHelper mDb;

	/**
	 * Runs before every test, so each test starts on the first page. The viewer gets exactly the
	 * extras that the grid click put in its intent.
	 */
	@Before
	public void openAlbum() throws Exception {
		mSong = song( "Waves" );
		mAlbum = album( "Trip", 2, mSong, 3 );
		mDb = new MyAlbumDBHelper( RuntimeEnvironment.getApplication() );
		MyAlbumListActivity list = Robolectric.setupActivity( MyAlbumListActivity.class );
		shadowOf( (GridView)list.findViewById( R.id.gVAlbumGrid ) ).performItemClick( 0 );
		mViewer = Robolectric.buildActivity( MyAlbumPageActivity.class, shadowOf( list ).getNextStartedActivity() ).setup().get();
	}

	/**
	 * The tests read this label as the two-digit, one-based number of the current page. For
	 * example, it is "01" on the first page and "04" after a fourth page is added.
	 */
	private String section() {
		return ( (TextView)mViewer.findViewById( R.id.pageSection ) ).getText().toString();
	}

	/**
	 * Expects the photo view to hold a BitmapDrawable; any other drawable type makes the cast
	 * throw ClassCastException.
	 */
	private Bitmap shownPage() {
		return ( (BitmapDrawable)( (ImageView)mViewer.findViewById( R.id.photo ) ).getDrawable() ).getBitmap();
	}

	/**
	 * The looper is advanced one second after the long press so the main-thread work the press
	 * posted has run before the option with this text is clicked.
	 */
	private void longPressAndChoose( int textRes ) {
		mViewer.findViewById( R.id.photo ).performLongClick();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
		clickText( mViewer, mViewer.getString( textRes ) );
	}

	/**
	 * Takes the newest player; with an empty list the index is -1 and get throws.
	 */
	private MediaPlayer lastPlayer() {
		return sPlayers.get( sPlayers.size() - 1 );
	}

	@Test
	public void showsThePagesInOrderWithMusicAndFlips() {
		assertEquals( "01", section() );
		assertEquals( R.drawable.pattern2, shadowOf( mViewer.findViewById( R.id.rlPage ).getBackground() ).getCreatedFromResId() );
		assertTrue( lastPlayer().isPlaying() );
		assertTrue( lastPlayer().isLooping() );

		// A leftward drag of 150 pixels, from x 250 to 100, counts as a swipe to the next page, so
		// the label goes from "01" to "02".
		touch( mViewer.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 250, 300 );
		touch( mViewer.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 100, 300 );
		touch( mViewer.getWindow().getDecorView(), MotionEvent.ACTION_UP, 100, 300 );
		assertEquals( "02", section() );

		// A tap shows the action bar and the next one hides it.
		assertFalse( mViewer.getActionBar().isShowing() );
		// Down and up land on the same point with no movement, so this pair counts as a tap rather
		// than a swipe.
		mViewer.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0 ) );
		mViewer.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 150, 300, 0 ) );
		assertTrue( mViewer.getActionBar().isShowing() );
		mViewer.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0 ) );
		mViewer.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 150, 300, 0 ) );
		assertFalse( mViewer.getActionBar().isShowing() );

		// Leaving the viewer must release the music, leaving its player in the END state.
		mViewer.onBackPressed();
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( lastPlayer() ).getState() );
	}

	@Test
	public void deleteRemovesPagesAndTheLastOneRemovesTheAlbum() throws Exception {
		// The album starts with three pages, so each delete leaves left pages, counting 2, 1, 0.
		// The viewer is back on page "01" after each delete.
		for ( int left = 2; left >= 0; left-- ) {
			longPressAndChoose( R.string.delete );
			// Copied into a final local because the lambda cannot capture the changing loop
			// variable.
			final int pages = left;
			waitFor( () -> mDb.getMyAlbumPageItem( mAlbum.getId() ).size() == pages );
			assertEquals( "01", section() );
		}
		// After the last delete, the page files, the album row and the viewer itself must all be
		// gone.
		assertFalse( new File( mAlbum.getPath(), "0001.FM" ).exists() );
		assertFalse( new File( mAlbum.getPath(), "0003.FM" ).exists() );
		assertNull( mDb.getMyAlbumItem( mAlbum.getId() ) );
		assertTrue( mViewer.isFinishing() );
	}

	@Test
	public void editRotatesThePageAndBackChangesNothing() {
		String page = mAlbum.getPath() + "/0001.FM";
		// The first pass backs out of the editor and the second rotates and saves. The page is 300
		// wide before and 200 wide after, so the width shows which of the two happened, both on
		// disk and on screen.
		for ( boolean save : new boolean[] { false, true } ) {
			longPressAndChoose( R.string.edit );
			ShadowActivity.IntentForResult request = shadowOf( mViewer ).getNextStartedActivityForResult();
			assertEquals( page, request.intent.getStringExtra( "path" ) );
			ImageEditorActivity editor = Robolectric.buildActivity( ImageEditorActivity.class, request.intent ).setup().get();
			if ( save ) {
				shadowOf( editor ).clickMenuItem( R.id.rotate );
				shadowOf( editor ).clickMenuItem( R.id.save );
			} else {
				editor.onBackPressed();
			}
			// Hands the editor's result code and data back to the viewer, which must then reload
			// the edited page while staying on "01".
			shadowOf( mViewer ).receiveResult( request.intent, shadowOf( editor ).getResultCode(), shadowOf( editor ).getResultIntent() );
			assertEquals( save ? 200 : 300, BitmapFactory.decodeFile( page ).getWidth() );
			assertEquals( save ? 200 : 300, shownPage().getWidth() );
			assertEquals( "01", section() );
		}
	}

	@Test
	public void screenshotWritesAJpegOfThePage() throws Exception {
		longPressAndChoose( R.string.screenshot );
		waitFor( () -> ShadowToast.getTextOfLatestToast() != null );
		String message = ShadowToast.getTextOfLatestToast();
		String saved = mViewer.getString( R.string.save_sucess_filename_is );
		// The toast is the success text followed directly by the saved path, which must lie under
		// the default folder. Cutting off the text prefix leaves the path, which must decode as a
		// JPEG.
		assertTrue( message, message.startsWith( saved + PhotoDeskUtils.getDefualtFodler() ) );
		BitmapFactory.Options options = new BitmapFactory.Options();
		assertNotNull( BitmapFactory.decodeFile( message.substring( saved.length() ), options ) );
		assertEquals( "image/jpeg", options.outMimeType );
	}

	@Test
	public void addPageSavesItWithoutMusicDialogAndShowsItLast() throws Exception {
		picture( "sea", 0xff2060c0 );
		shadowOf( mViewer ).clickMenuItem( R.id.page_add );
		ShadowActivity.IntentForResult request = shadowOf( mViewer ).getNextStartedActivityForResult();
		assertEquals( 2, request.intent.getIntExtra( "album_type", -1 ) );
		ChooseLayoutForAlbum chooser = Robolectric.buildActivity( ChooseLayoutForAlbum.class, request.intent ).setup().get();
		// One picture is picked at the centre of layout 0 and the page is completed. Unlike a new
		// album, no music dialog has to be confirmed before the editor finishes, and the page is
		// written as 0004.FM after the three existing ones.
		ChoosePictureForAlbum editor = editor( chooser, 0 ).get();
		pick( editor, editor.mLayoutView.getWidth() / 2f, editor.mLayoutView.getHeight() / 2f, 0 );
		shadowOf( editor ).clickMenuItem( R.id.album_complete );
		waitFor( editor::isFinishing );
		assertTrue( new File( mAlbum.getPath(), "0004.FM" ).isFile() );

		// Results are passed back by hand, first from the editor to the chooser, then from the
		// chooser to the viewer. The viewer must then show the new page as "04".
		shadowOf( chooser ).receiveResult( shadowOf( chooser ).getNextStartedActivity(), shadowOf( editor ).getResultCode(), null );
		shadowOf( mViewer ).receiveResult( request.intent, shadowOf( chooser ).getResultCode(), null );
		assertEquals( "04", section() );
	}

	@Test
	public void slideShowPlaysThePagesAndTheViewerResumesWhereItEnded() {
		shadowOf( mViewer ).clickMenuItem( R.id.slide );
		ShadowActivity.IntentForResult request = shadowOf( mViewer ).getNextStartedActivityForResult();
		ActivityController<SlideShowActivity> controller = Robolectric.buildActivity( SlideShowActivity.class, request.intent ).setup();
		SlideShowActivity show = controller.get();
		ImageView shown = (ImageView)( (ViewGroup)show.findViewById( android.R.id.content ) ).getChildAt( 0 );
		assertEquals( R.drawable.pattern2, shadowOf( shown.getBackground() ).getCreatedFromResId() );
		MediaPlayer music = lastPlayer();
		assertTrue( music.isPlaying() && music.isLooping() );
		assertEquals( DataSource.toDataSource( mSong ), shadowOf( music ).getDataSource() );

		// Three seconds of looper time must move the show on; the expected corner pixel is the
		// opaque alpha ORed with 2 * 0x3f, that is 0xff00007e.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 3000 ) );
		assertEquals( 0xff000000 | 2 * 0x3f, ( (BitmapDrawable)shown.getDrawable() ).getBitmap().getPixel( 0, 0 ) );
		show.onBackPressed();
		assertTrue( show.isFinishing() );
		// Finishing alone does not run the teardown, so the controller drives pause, stop and
		// destroy; only then must the show's player be in END.
		controller.pause().stop().destroy();
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( music ).getState() );

		// The show's result carries where it stopped, so the viewer must reopen on page "02"
		// rather than "01".
		shadowOf( mViewer ).receiveResult( request.intent, shadowOf( show ).getResultCode(), shadowOf( show ).getResultIntent() );
		assertEquals( "02", section() );
	}
}
