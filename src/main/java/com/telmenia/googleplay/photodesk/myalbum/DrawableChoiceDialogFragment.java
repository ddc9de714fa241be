/*
 * Base for drawable pickers: a subclass supplies the title, the drawable ids and the handling of
 * the chosen position, and onCreateDialog builds an AlertDialog list from them.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.telmenia.googleplay.photodesk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A dialog listing drawables; a tap reports the position and closes it.
 */
abstract class DrawableChoiceDialogFragment extends DialogFragment {
	private static final String KEY_DRAWABLE = "drawable";

	/**
	 * Generic so a subclass's newInstance gets its own type back; the type goes under "type" in
	 * the arguments, which survive fragment recreation.
	 */
	static <T extends DrawableChoiceDialogFragment> T withType( T frag, int type ) {
		Bundle args = new Bundle();
		args.putInt( "type", type );
		frag.setArguments( args );
		return frag;
	}

	abstract int getTitle();

	abstract int[] getDrawables();

	abstract void onChosen( int position );

	/**
	 * One row per drawable id, each a map with the single key "drawable", bound to the
	 * drawable_item view of the row layout.
	 */
	static ListAdapter drawableAdapter( Context context, int[] drawables ) {
		List<Map<String, Integer>> rows = new ArrayList<Map<String, Integer>>();
		for ( int drawable : drawables ) {
			rows.add( Collections.singletonMap( KEY_DRAWABLE, drawable ) );
		}
		return new SimpleAdapter( context, rows, R.layout.myalbum_drawable_item, new String[] { KEY_DRAWABLE },
				new int[] { R.id.drawable_item } );
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		return new AlertDialog.Builder( getActivity() )
				.setTitle( getTitle() )
				.setAdapter( drawableAdapter( getActivity(), getDrawables() ), new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// which is the row position, and so an index into getDrawables().
						onChosen( which );
					}
				} )
				.create();
	}
}
