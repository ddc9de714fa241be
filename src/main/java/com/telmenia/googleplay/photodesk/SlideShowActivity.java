package com.telmenia.googleplay.photodesk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.telmenia.googleplay.photodesk.myalbum.MyAlbumPageActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the "myalbum_page_path" pages one after another on the "background" drawable, with the
 * "myalbum_music_path" music looped. It answers RESULT_OK with the page it shows, so leaving, by
 * Back or past the last page, reports the page it ended on; the music stops when it closes.
 */
public class SlideShowActivity extends Activity {
	private static final long PAGE_DURATION_MS = 3000;

	private ArrayList<String> mPagePaths;
	private int mPosition;
	private ImageView mPageView;
	private MediaPlayer mMediaPlayer;
	private final Handler mHandler = new Handler();
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			showPage( mPosition + 1 );
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mPagePaths = getIntent().getStringArrayListExtra( "myalbum_page_path" );
		mPageView = new ImageView( this );
		mPageView.setBackgroundResource( getIntent().getIntExtra( "background", 0 ) );
		setContentView( mPageView );

		String musicPath = getIntent().getStringExtra( "myalbum_music_path" );
		if ( musicPath != null && !musicPath.isEmpty() ) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource( musicPath );
				mMediaPlayer.setLooping( true );
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		showPage( 0 );
	}

	private void showPage( int position ) {
		if ( position >= mPagePaths.size() ) {
			finish();
			return;
		}
		mPosition = position;
		Intent data = new Intent();
		data.putExtra( MyAlbumPageActivity.KEY_FLIP_COUNT, position );
		setResult( RESULT_OK, data );
		mPageView.setImageBitmap( BitmapFactory.decodeFile( mPagePaths.get( position ) ) );
		mHandler.postDelayed( mNextPage, PAGE_DURATION_MS );
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks( mNextPage );
		if ( mMediaPlayer != null ) {
			mMediaPlayer.release();
		}
		super.onDestroy();
	}
}
