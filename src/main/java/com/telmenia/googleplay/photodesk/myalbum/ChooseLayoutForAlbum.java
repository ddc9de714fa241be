/*
 * Builds a grid of MyAlbumLayout previews from MyAlbumLayoutCollection and starts
 * ChoosePictureForAlbum for a result; a RESULT_OK answer is passed up and closes this screen.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmenia.googleplay.photodesk.BaseActivity;
import com.telmenia.googleplay.photodesk.R;

import java.util.ArrayList;

/**
 * Shows the page layouts, two a row. A pick opens the page editor with that layout and the album
 * extras this was started with. When the editor completes the album this finishes too; otherwise
 * (Next page, Back) it stays for the next page's layout.
 */
public class ChooseLayoutForAlbum extends BaseActivity {
	private static final int LAYOUTS_PER_ROW = 2;
	private static final int LAYOUT_MARGIN = 12;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Called for its side effect of showing Home as Up, which onOptionsItemSelected turns into
		// finish().
		getPhotoDeskActionBar();

		LinearLayout rows = new LinearLayout( this );
		rows.setOrientation( LinearLayout.VERTICAL );
		rows.setBackgroundResource( R.color.layout_background );

		MyAlbumLayoutCollection collection = new MyAlbumLayoutCollection();
		collection.initialize();
		ArrayList<ArrayList<LayoutCell>> layouts = collection.getLayout();
		LinearLayout row = null;
		for ( int i = 0; i < layouts.size(); i++ ) {
			// Indexes 0, 2, 4 and so on start a row; rows have height 0 and weight 1, so they
			// share the height evenly.
			if ( i % LAYOUTS_PER_ROW == 0 ) {
				row = new LinearLayout( this );
				rows.addView( row, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1 ) );
			}
			final int layoutIndex = i;
			// No mode is set, so the preview stays in mode 0 and its taps reach the click listener
			// below.
			MyAlbumLayout layoutView = new MyAlbumLayout( this, null );
			layoutView.setCell( layouts.get( i ) );
			layoutView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					// Copying this activity's intent carries the extras it was started with, such
					// as album_title and album_type, into the next screen.
					Intent intent = new Intent( getIntent() );
					intent.setClass( ChooseLayoutForAlbum.this, ChoosePictureForAlbum.class );
					intent.putExtra( "frame_layout", layoutIndex );
					startActivityForResult( intent, 0 );
				}
			} );
			// Width 0 with weight 1 splits a row evenly; with five layouts the last row holds one,
			// which then takes the whole width. Margins are raw pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1 );
			lp.setMargins( LAYOUT_MARGIN, LAYOUT_MARGIN, LAYOUT_MARGIN, LAYOUT_MARGIN );
			row.addView( layoutView, lp );
		}
		setContentView( rows );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		if ( item.getItemId() == android.R.id.home ) {
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( resultCode == RESULT_OK ) {
			setResult( RESULT_OK );
			finish();
		}
	}
}
