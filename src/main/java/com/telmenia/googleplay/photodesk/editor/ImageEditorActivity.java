/*
 * A single ImageView shows mBitmap, the working copy: each rotation replaces it with a rotated
 * copy, and only Save touches the file, so leaving without saving leaves the file as it was.
 */
package com.telmenia.googleplay.photodesk.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.myalbum.MyAlbumPageActivity;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;

import java.io.IOException;

/**
 * Edits the picture at "path": Rotate turns it by 90 degrees; Save writes it as PNG over the file
 * and answers RESULT_OK with the page's folder + name + ".png". Back changes nothing.
 */
public class ImageEditorActivity extends Activity {
	private static final float ROTATE_DEGREES = 90;

	private String mPath;
	private Bitmap mBitmap;
	private ImageView mImageView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mPath = getIntent().getStringExtra( "path" );
		mBitmap = BitmapFactory.decodeFile( mPath );
		mImageView = new ImageView( this );
		mImageView.setImageBitmap( mBitmap );
		setContentView( mImageView );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.image_editor_menu, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
			case R.id.rotate:
				Matrix matrix = new Matrix();
				matrix.postRotate( ROTATE_DEGREES );
				// Positive degrees turn clockwise and the copy swaps width and height, so 800x600
				// becomes 600x800; four turns restore the original orientation. Filtering smooths
				// the resampled pixels.
				mBitmap = Bitmap.createBitmap( mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true );
				mImageView.setImageBitmap( mBitmap );
				break;
			case R.id.save:
				save();
				break;
		}
		// Every item, known or not, is reported as handled.
		return true;
	}

	private void save() {
		try {
			PhotoDeskUtils.writePng( mBitmap, mPath );
		} catch ( IOException e ) {
			// On a write failure the activity stays open with no result set, so the user can retry
			// or leave.
			Toast.makeText( this, R.string.image_save_fail, Toast.LENGTH_SHORT ).show();
			return;
		}
		Intent data = new Intent();
		// The reported path replaces the text after the last dot with png, so /albums/a/p1.jpg
		// gives /albums/a/p1.png, while the PNG itself went to mPath.
		data.putExtra( MyAlbumPageActivity.KEY_RESULT_DATA, mPath.substring( 0, mPath.lastIndexOf( '.' ) ) + ".png" );
		setResult( RESULT_OK, data );
		finish();
	}
}
