/*
 * Builds a SpenDialog around a title field and a colour grid. newInstance stores the type and, for
 * an existing album, its name and colour in the arguments, and onCreateDialog reads them back to
 * fill the fields. The OK button checks the title and passes the result to one of two listeners
 * held in fields. Those fields are set by the setters, not kept in the arguments, so each must be
 * set before OK is tapped or that result is lost.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.view.SpenDialog;

/**
 * Asks for an album's title and cover colour. An empty title is refused and the dialog stays.
 * Type 2 edits an album and reports through CoverColorSelectedListener; the other types make a
 * new album and report it, with the type, through MakeMyAlbumTitleConfirmListener.
 */
public class MyAlbumTitleDialogFragment extends DialogFragment {
	MakeMyAlbumTitleConfirmListener mMakeMyAlbumTitleConfirmListener;
	CoverColorSelectedListener mCoverColorSelectedListener;

	public static MyAlbumTitleDialogFragment newInstance( int type ) {
		MyAlbumTitleDialogFragment frag = new MyAlbumTitleDialogFragment();
		Bundle args = new Bundle();
		args.putInt( "type", type );
		frag.setArguments( args );
		return frag;
	}

	/**
	 * The type-only overload stores no name or colour, so the title field gets no text and getInt
	 * falls back to colour position 0.
	 */
	public static MyAlbumTitleDialogFragment newInstance( int type, MyAlbumItem myalbum ) {
		MyAlbumTitleDialogFragment frag = newInstance( type );
		frag.getArguments().putString( "album_name", myalbum.getDisplayName() );
		frag.getArguments().putInt( "album_color", myalbum.getCoverColor() );
		return frag;
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		final int type = getArguments().getInt( "type" );

		View v = LayoutInflater.from( getActivity() ).inflate( R.layout.myalbum_title_dialog, null );
		final EditText titleEdit = (EditText)v.findViewById( R.id.album_title_edit );
		titleEdit.setText( getArguments().getString( "album_name" ) );
		final GridView colorGrid = (GridView)v.findViewById( R.id.album_color_grid );
		colorGrid.setAdapter( DrawableChoiceDialogFragment.drawableAdapter( getActivity(), MyAlbumListActivity.itemRes ) );
		// The stored colour is a position in MyAlbumListActivity.itemRes, and that item is shown
		// checked when the dialog opens.
		colorGrid.setItemChecked( getArguments().getInt( "album_color" ), true );

		final SpenDialog dialog = new SpenDialog( getActivity() );
		dialog.setTitle( R.string.album_title );
		dialog.setContentView( v );
		dialog.setLeftBtn( R.string.cancel, null );
		// This listener replaces SpenDialog's default dismiss, so the dialog stays open unless the
		// code below calls dismiss.
		dialog.setRightBtn( R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				String title = titleEdit.getText().toString();
				// Only an empty string is refused; a title made of spaces passes.
				if ( title.isEmpty() ) {
					Toast.makeText( getActivity(), R.string.input_title, Toast.LENGTH_SHORT ).show();
					return;
				}
				// The checked grid position is the colour reported to either listener, or
				// AbsListView.INVALID_POSITION when no item is checked.
				int color = colorGrid.getCheckedItemPosition();
				if ( type == 2 ) {
					if ( mCoverColorSelectedListener != null ) {
						mCoverColorSelectedListener.onCoverColorSelected( title, color );
					}
				} else if ( mMakeMyAlbumTitleConfirmListener != null ) {
					// The new item carries id -1 and null path and music, so only its title and
					// colour come from the dialog.
					mMakeMyAlbumTitleConfirmListener.onMakeMyAlbumTitleConfirm( new MyAlbumItem( -1, title, null, null, color, 0 ), type );
				}
				// The dialog closes after a valid title even when the matching listener is null.
				dialog.dismiss();
			}
		} );
		return dialog;
	}

	public interface MakeMyAlbumTitleConfirmListener {
		public void onMakeMyAlbumTitleConfirm( MyAlbumItem myalbum, int type );
	}

	public interface CoverColorSelectedListener {
		public void onCoverColorSelected( String albumName, int albumColor );
	}

	public void setOnMakeMyAlbumTitleConfirmListener( MakeMyAlbumTitleConfirmListener listener ) {
		mMakeMyAlbumTitleConfirmListener = listener;
	}

	public void setOnCoverColorSelectedListener( CoverColorSelectedListener listener ) {
		mCoverColorSelectedListener = listener;
	}
}
