/*
 * One test walks through MainActivity: the album button starts the album list, and the new-album
 * button opens the title dialog. There an empty title is refused, and a title with a colour starts
 * ChooseLayoutForAlbum with the album's extras.
 */
package com.telmenia.googleplay.photodesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.telmenia.googleplay.photodesk.myalbum.ChooseLayoutForAlbum;
import com.telmenia.googleplay.photodesk.myalbum.MyAlbumListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AlbumTestCase {

	@Test
	public void opensTheAlbumListAndStartsANewAlbum() {
		MainActivity main = Robolectric.setupActivity( MainActivity.class );

		main.findViewById( R.id.my_album_btn ).performClick();
		// getNextStartedActivity removes the intent it returns, so the later null check sees only
		// what the OK tap starts.
		assertEquals( MyAlbumListActivity.class.getName(), shadowOf( main ).getNextStartedActivity().getComponent().getClassName() );

		main.findViewById( R.id.new_album_btn ).performClick();
		// Runs posted main-thread work so the dialog is shown before it is looked up.
		shadowOf( Looper.getMainLooper() ).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();

		// An empty title is refused and the dialog stays.
		dialog.findViewById( R.id.dialog_right_btn ).performClick();
		assertTrue( dialog.isShowing() );
		assertEquals( main.getString( R.string.input_title ), ShadowToast.getTextOfLatestToast() );
		assertNull( shadowOf( main ).getNextStartedActivity() );

		( (EditText)dialog.findViewById( R.id.album_title_edit ) ).setText( "Trip" );
		GridView colors = (GridView)dialog.findViewById( R.id.album_color_grid );
		// Colour position 4 comes back below as "album_color" 4.
		shadowOf( colors ).performItemClick( 4 );
		dialog.findViewById( R.id.dialog_right_btn ).performClick();

		Intent next = shadowOf( main ).getNextStartedActivity();
		assertEquals( ChooseLayoutForAlbum.class.getName(), next.getComponent().getClassName() );
		assertEquals( "Trip", next.getStringExtra( "album_title" ) );
		assertEquals( 4, next.getIntExtra( "album_color", -1 ) );
		// An album started from the main screen is type 0 and begins at page 0.
		assertEquals( 0, next.getIntExtra( "album_type", -1 ) );
		assertEquals( 0, next.getIntExtra( "album_page", -1 ) );
	}
}
