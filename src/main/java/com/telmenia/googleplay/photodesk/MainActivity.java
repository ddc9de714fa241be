/*
 * Two buttons on the main layout start the app's flows: the album button opens
 * MyAlbumListActivity, and the new album button shows MyAlbumTitleDialogFragment, whose confirm
 * listener opens ChooseLayoutForAlbum with the new album's extras.
 */
package com.telmenia.googleplay.photodesk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.myalbum.ChooseLayoutForAlbum;
import com.telmenia.googleplay.photodesk.myalbum.MyAlbumListActivity;
import com.telmenia.googleplay.photodesk.myalbum.MyAlbumTitleDialogFragment;

/**
 * The launcher: opens the album list, or starts a new album.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main );

		findViewById( R.id.my_album_btn ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivity( new Intent( MainActivity.this, MyAlbumListActivity.class ) );
			}
		} );
		findViewById( R.id.new_album_btn ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				showNewAlbumTitleFragDialog();
			}
		} );
	}

	private void showNewAlbumTitleFragDialog() {
		// The dialog is made with type 0 and hands a type back to the listener, which forwards it
		// as album_type.
		MyAlbumTitleDialogFragment newFragment = MyAlbumTitleDialogFragment.newInstance( 0 );
		newFragment.show( getFragmentManager(), "dialog" );
		// The listener is set after show(), but confirming needs user input after the dialog is
		// up, so it is in place by then.
		newFragment.setOnMakeMyAlbumTitleConfirmListener( new MyAlbumTitleDialogFragment.MakeMyAlbumTitleConfirmListener() {
			@Override
			public void onMakeMyAlbumTitleConfirm( MyAlbumItem myalbum, int type ) {
				Intent intent = new Intent( MainActivity.this, ChooseLayoutForAlbum.class );
				intent.putExtra( "album_title", myalbum.getDisplayName() );
				// A new album starts at page 0; ChooseLayoutForAlbum copies these extras on to the
				// next screen.
				intent.putExtra( "album_page", 0 );
				intent.putExtra( "album_color", myalbum.getCoverColor() );
				intent.putExtra( "album_type", type );
				startActivity( intent );
			}
		} );
	}
}
