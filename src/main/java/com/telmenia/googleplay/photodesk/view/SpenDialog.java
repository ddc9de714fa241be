package com.telmenia.googleplay.photodesk.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmenia.googleplay.photodesk.R;

/**
 * The app's dialog: a title, a content view and up to two buttons. A button given no listener
 * just dismisses the dialog.
 */
public class SpenDialog extends Dialog {

	public SpenDialog( Context context ) {
		super( context );
		super.setContentView( R.layout.spen_dialog );
	}

	@Override
	public void setContentView( View view ) {
		FrameLayout content = (FrameLayout)findViewById( R.id.dialog_content );
		content.removeAllViews();
		content.addView( view );
	}

	/** A text as the content; the size is in pixels. */
	public void setContentView( String text, float textSize ) {
		TextView textView = new TextView( getContext() );
		textView.setText( text );
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
		setContentView( textView );
	}

	public void setLeftBtn( int textRes, View.OnClickListener listener ) {
		setButton( R.id.dialog_left_btn, textRes, listener );
	}

	public void setRightBtn( int textRes, View.OnClickListener listener ) {
		setButton( R.id.dialog_right_btn, textRes, listener );
	}

	private void setButton( int id, int textRes, View.OnClickListener listener ) {
		Button button = (Button)findViewById( id );
		button.setText( textRes );
		button.setVisibility( View.VISIBLE );
		button.setOnClickListener( listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				dismiss();
			}
		} );
	}
}
