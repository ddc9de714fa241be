/*
 * Reads the id and path of each external MediaStore image into mImages once, in onCreate, and
 * shows them in a three-column grid. Each cell takes its thumbnail from ThumbnailCache or decodes
 * it with ImageLoadTask and caches it. A tap finishes the activity with RESULT_OK, returning the
 * tapped ImageItem together with the index the caller passed in.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telmenia.googleplay.photodesk.cache.ThumbnailCache;
import com.telmenia.googleplay.photodesk.data.ImageItem;
import com.telmenia.googleplay.photodesk.loader.ImageLoadTask;

import java.util.ArrayList;

/**
 * The device's images in a grid of thumbnails. A pick answers RESULT_OK with the "index" it was
 * given and the picked "item".
 */
public class PickPictureActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final int COLUMNS = 3;
	private static final int THUMBNAIL_SIZE = 200;

	private final ArrayList<ImageItem> mImages = new ArrayList<ImageItem>();

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// With no selection and no sort order, the grid keeps the provider's row order; column 0
		// is _ID and column 1 is DATA, as in the projection.
		Cursor cursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null, null );
		// A null cursor leaves mImages empty, so the grid shows nothing.
		if ( cursor != null ) {
			while ( cursor.moveToNext() ) {
				mImages.add( new ImageItem( cursor.getLong( 0 ), cursor.getString( 1 ) ) );
			}
			cursor.close();
		}

		GridView grid = new GridView( this );
		grid.setNumColumns( COLUMNS );
		grid.setAdapter( new ThumbnailAdapter() );
		grid.setOnItemClickListener( this );
		setContentView( grid );
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		Intent data = new Intent();
		// The caller's "index" is sent back unchanged, or 0 if it sent none, so the caller can
		// match the result to its request.
		data.putExtra( "index", getIntent().getIntExtra( "index", 0 ) );
		data.putExtra( "item", mImages.get( position ) );
		setResult( RESULT_OK, data );
		finish();
	}

	private class ThumbnailAdapter extends ArrayAdapter<ImageItem> {

		ThumbnailAdapter() {
			super( PickPictureActivity.this, 0, mImages );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			// A recycled view already has its size and scale type, so only a new view is set up.
			ImageView view = (ImageView)convertView;
			if ( view == null ) {
				view = new ImageView( getContext() );
				view.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, THUMBNAIL_SIZE ) );
				view.setScaleType( ImageView.ScaleType.CENTER_CROP );
			}
			ImageItem item = getItem( position );
			// The cache is keyed by the MediaStore id. On a miss, call() runs the decode directly
			// inside getView, bounded to 200 x 200 pixels.
			Bitmap thumbnail = ThumbnailCache.INSTANCE.getBitmap( item.getId() );
			if ( thumbnail == null ) {
				thumbnail = new ImageLoadTask( item.getPath(), THUMBNAIL_SIZE, THUMBNAIL_SIZE ).call();
				// A failed decode is not cached, so it is tried again the next time the cell is
				// bound, and the cell is left with no image.
				if ( thumbnail != null ) {
					ThumbnailCache.INSTANCE.putBitmap( item.getId(), thumbnail );
				}
			}
			view.setImageBitmap( thumbnail );
			return view;
		}
	}
}
