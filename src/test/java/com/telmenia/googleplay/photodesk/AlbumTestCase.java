/*
 * Base for the Robolectric tests, acting as the device. Before each test it clears the static
 * image, audio and player lists, records each MediaPlayer as it is created, and registers
 * MediaProvider so the app's MediaStore queries read those lists. The helpers write picture, song
 * and album files under external storage and add the matching rows; album also writes the database
 * rows. waitFor alternates main-looper runs with polling, and chooser, editor, pick, tap and
 * clickText drive the activities. The lists are static because Robolectric creates the provider
 * from its class, so the provider has no other way to reach them.
 */
package com.telmenia.googleplay.photodesk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.myalbum.ChooseLayoutForAlbum;
import com.telmenia.googleplay.photodesk.myalbum.ChoosePictureForAlbum;
import com.telmenia.googleplay.photodesk.myalbum.MyAlbumLayout;
import com.telmenia.googleplay.photodesk.myalbum.PickPictureActivity;
import com.telmenia.googleplay.photodesk.myalbum.MyAlbumDBHelper;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Does the host's part for the tests: the device's media library (MediaStore images and audio),
 * picture and song files, albums on storage, and waiting for the app's background work.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public abstract class AlbumTestCase {
	/**
	 * Each row maps MediaStore column names to values.
	 */
	static final List<Map<String, Object>> sImages = new ArrayList<>();
	static final List<Map<String, Object>> sAudio = new ArrayList<>();
	/** The media players that the app has made, in order. */
	protected static final List<android.media.MediaPlayer> sPlayers = new ArrayList<>();

	/** Answers MediaStore queries with the rows that the test has added. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order ) {
			MatrixCursor cursor = new MatrixCursor( projection );
			// A URI whose path contains "audio" reads sAudio and any other URI reads sImages;
			// selection, arguments and order are ignored, so every row comes back in the order it
			// was added.
			for ( Map<String, Object> row : uri.getPath().contains( "audio" ) ? sAudio : sImages ) {
				Object[] values = new Object[projection.length];
				for ( int i = 0; i < projection.length; i++ ) {
					// A column that a row lacks comes out null.
					values[i] = row.get( projection[i] );
				}
				cursor.addRow( values );
			}
			return cursor;
		}

		/**
		 * Returning true reports that the provider loaded; the write methods change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType( Uri uri ) { return null; }
		@Override public Uri insert( Uri uri, ContentValues values ) { return null; }
		@Override public int delete( Uri uri, String selection, String[] args ) { return 0; }
		@Override public int update( Uri uri, ContentValues values, String selection, String[] args ) { return 0; }
	}

	@Before
	public void setUpMedia() {
		sImages.clear();
		sAudio.clear();
		sPlayers.clear();
		// Appends each player the app creates, so tests see them in creation order.
		ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> sPlayers.add( player ) );
		// "media" is the authority that MediaStore URIs use, so the app's queries reach this
		// provider.
		Robolectric.setupContentProvider( MediaProvider.class, "media" );
	}

	protected static String writePng( File file, int width, int height, int color ) throws Exception {
		// Creates any missing parent folders; if they already exist, mkdirs returns false and that
		// is ignored.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		bitmap.eraseColor( color );
		try ( FileOutputStream out = new FileOutputStream( file ) ) {
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		return file.getPath();
	}

	/** A picture in the device's media library. */
	protected String picture( String name, int color ) throws Exception {
		// A 400 x 300 picture in DCIM; fitted into 200 x 200 it keeps its 4:3 shape as 200 x 150.
		String path = writePng( new File( Environment.getExternalStorageDirectory(), "DCIM/" + name + ".png" ), 400, 300, color );
		Map<String, Object> row = new HashMap<>();
		// Ids run 1, 2, 3 in the order pictures are added, so the first picture is row 0 of a
		// query and cell 0 of the picker grid.
		row.put( "_id", (long)sImages.size() + 1 );
		row.put( "_data", path );
		sImages.add( row );
		return path;
	}

	/** A song in the device's media library, that the media player can play. */
	protected String song( String title ) throws Exception {
		File file = new File( Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3" );
		file.getParentFile().mkdirs();
		// An empty file is enough, since the shadow player takes the song's details from the
		// MediaInfo registered below.
		file.createNewFile();
		Map<String, Object> row = new HashMap<>();
		row.put( "_id", (long)sAudio.size() + 1 );
		row.put( "title", title );
		row.put( "_data", file.getPath() );
		row.put( "mime_type", "audio/mpeg" );
		sAudio.add( row );
		// Registers the file as 60000 ms long with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( file.getPath() ), new ShadowMediaPlayer.MediaInfo( 60000, 0 ) );
		return file.getPath();
	}

	/** An album on storage with its pages 0001.FM, 0002.FM, ... in the app's folder. */
	protected MyAlbumItem album( String title, int color, String music, int pages ) throws Exception {
		// The leading dot hides the album's folder, which sits under "my album" in the app's
		// folder.
		String path = PhotoDeskUtils.getDefualtFodler() + "my album/." + title;
		MyAlbumItem item = new MyAlbumItem( -1, title, path, music, color, 1 );
		MyAlbumDBHelper db = new MyAlbumDBHelper( RuntimeEnvironment.getApplication() );
		// The item takes the id from insertMyAlbum so that the page rows below point to it.
		item.setId( db.insertMyAlbum( item ) );
		for ( int i = 1; i <= pages; i++ ) {
			// %04d pads the page number, so page 7 becomes "0007".
			String name = String.format( "%04d", i );
			// Each page gets its own opaque shade: page 1 is 0xff00003f and page 2 is 0xff00007e.
			writePng( new File( path, name + ".FM" ), 300, 200, 0xff000000 | ( i * 0x3f ) );
			db.insertPage( item.getId(), i, name );
		}
		return item;
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	protected static void waitFor( Callable<Boolean> condition ) throws Exception {
		// Up to 500 rounds with a 20 ms sleep each, about ten seconds in all; idle runs the
		// main-thread callbacks that background work has posted.
		for ( int i = 0; i < 500; i++ ) {
			shadowOf( Looper.getMainLooper() ).idle();
			if ( condition.call() ) {
				return;
			}
			Thread.sleep( 20 );
		}
		// One last check after the loop; if it still fails, the test fails with "timed out".
		assertTrue( "timed out", condition.call() );
	}

	protected static ChooseLayoutForAlbum chooser( String title, int type ) {
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), ChooseLayoutForAlbum.class );
		// Opens the chooser for a new album at page 0 with colour 3 and the given type.
		intent.putExtra( "album_title", title ).putExtra( "album_page", 0 ).putExtra( "album_color", 3 ).putExtra( "album_type", type );
		return Robolectric.buildActivity( ChooseLayoutForAlbum.class, intent ).setup().get();
	}

	/** Taps the chooser's layout and starts the page editor it asks for. */
	protected static ActivityController<ChoosePictureForAlbum> editor( ChooseLayoutForAlbum chooser, int layout ) {
		// The content root's first child holds rows of two layouts each, so layout n is column n %
		// 2 of row n / 2; layout 3 is row 1, column 1.
		ViewGroup rows = (ViewGroup)( (ViewGroup)chooser.findViewById( android.R.id.content ) ).getChildAt( 0 );
		( (ViewGroup)rows.getChildAt( layout / 2 ) ).getChildAt( layout % 2 ).performClick();
		Intent intent = shadowOf( chooser ).getNextStartedActivity();
		// Checks that the chooser passed the tapped index as "frame_layout", then starts the
		// editor with that same intent.
		org.junit.Assert.assertEquals( layout, intent.getIntExtra( "frame_layout", -1 ) );
		return Robolectric.buildActivity( ChoosePictureForAlbum.class, intent ).setup();
	}

	protected static void tap( MyAlbumLayout layout, float x, float y ) {
		touch( layout, MotionEvent.ACTION_DOWN, x, y );
		touch( layout, MotionEvent.ACTION_UP, x, y );
	}

	/** Taps an empty cell and picks the device's image in the picker that opens. */
	protected static void pick( ChoosePictureForAlbum editor, float x, float y, int image ) {
		tap( editor.mLayoutView, x, y );
		// The tap must have started the picker for a result; the picker is built from that intent,
		// so it sees the editor's "index".
		ShadowActivity.IntentForResult request = shadowOf( editor ).getNextStartedActivityForResult();
		PickPictureActivity picker = Robolectric.buildActivity( PickPictureActivity.class, request.intent ).setup().get();
		// image is a grid position, which matches the order pictures were added with picture.
		shadowOf( (GridView)( (ViewGroup)picker.findViewById( android.R.id.content ) ).getChildAt( 0 ) ).performItemClick( image );
		// Passes the picker's result code and data back to the editor as the result of its
		// request.
		shadowOf( editor ).receiveResult( request.intent, shadowOf( picker ).getResultCode(), shadowOf( picker ).getResultIntent() );
	}

	protected static void touch( View view, int action, float x, float y ) {
		// Down time and event time are the same, with meta state 0.
		view.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0 ) );
	}

	/** Clicks the view that shows this text, as in an action mode's bar. */
	protected static void clickText( Activity activity, String text ) {
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText( views, text, View.FIND_VIEWS_WITH_TEXT );
		assertTrue( "no view shows " + text, views.size() > 0 );
		// Clicks the first match, then idles the looper so anything the click posted runs.
		views.get( 0 ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}
}
