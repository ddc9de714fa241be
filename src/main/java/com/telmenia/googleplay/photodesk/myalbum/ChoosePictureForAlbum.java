/*
 * Hosts the page editor for one album. It fills a MyAlbumLayout with cells, which come either from
 * the saved state or from MyAlbumLayoutCollection by the intent's "frame_layout" index, and its
 * action bar menu changes the frame, the background pattern and the music. Finishing, or starting
 * a next page, runs OperationTask on the serial executor. The task's background step finds or
 * creates the album's folder and database row, adds a page numbered one past the highest, and
 * writes the layout bitmap there. Pattern and frame choices sit in static fields, so they outlive
 * one instance and are shared by every instance in the process.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telmenia.googleplay.photodesk.BaseActivity;
import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.cache.ThumbnailCache;
import com.telmenia.googleplay.photodesk.data.MediaItem;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.util.FileControlUtil;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;
import com.telmenia.googleplay.photodesk.view.CustomProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChoosePictureForAlbum extends BaseActivity {

    /**
     * Static handle to the live instance, set in onCreate. onDestroy clears it only while it still
     * points to this activity, so an older instance being destroyed does not wipe a newer one.
     */
    public  static ChoosePictureForAlbum   mChoosePictureForAlbum;
    
    public  MyAlbumLayout       mLayoutView;
    
    private View       mCustomView;
    
    String      mAlbumTitle ;
    
    int         mAlbumColor ;
    
    /**
     * Read from the "album_type" extra: 2 skips the music dialog, and 0 opens MyAlbumListActivity
     * after completion.
     */
    int         mAlbumType ;
    
    /**
     * Static, so the last chosen pattern index carries into the next instance's background in
     * onCreate; makeAlbumFolder also stores it in the album row.
     */
    static int   mCurrentPattern = 0;
    static int   mCurrentFrame   = 0;
    static int   mCurrentPage    = 0;
    
    /**
     * Folder of the album, filled by makeAlbumFolder on the worker thread before getImagePath uses
     * it; null until then.
     */
    String  mAlbumPath = null;

    LinearLayout mLLBackground;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mChoosePictureForAlbum = this;
        setContentView( R.layout.myalbum_choose_picture );
        
        Intent intent = getIntent();
        mLayoutView = (MyAlbumLayout)this.findViewById( R.id.layoutView );
        mLayoutView.setMode( 1 );
        // On recreation the cells come back from the bundle written by onSaveInstanceState, with
        // their picked items and pan offsets. The collection is not rebuilt and the image cache is
        // kept.
        if ( savedInstanceState != null ) {
            ArrayList<LayoutCell> items = new ArrayList<LayoutCell>();
            ArrayList<Parcelable> parcels = savedInstanceState.getParcelableArrayList( "frame_layout" ) ;
            for ( Parcelable item : parcels ) {
                items.add( (LayoutCell)item );  
            } 
            mLayoutView.setCell( items );
        }
        else {
            // A fresh start empties AlbumImageCache so that no cached image from an earlier page
            // shows up in the new cells.
            AlbumImageCache.INSTANCE.clear();
            
            MyAlbumLayoutCollection layoutItems = new MyAlbumLayoutCollection();
            layoutItems.initialize(); 
            // Index 0 is the fallback layout when the caller passed no "frame_layout" extra.
            mLayoutView.setCell( layoutItems.getLayout().get( intent.getIntExtra( "frame_layout", 0 ) ));
        }
        
        mAlbumTitle  = intent.getStringExtra( "album_title" );
        mAlbumColor  = intent.getIntExtra( "album_color", 0 );
        mAlbumType   = intent.getIntExtra( "album_type", 0 );
        
        mCustomView = getLayoutInflater().inflate( R.layout.myalbum_choose_style_action_bar, null );
        // Get ActionBar and configure it to show a custom view
        ActionBar bar = getActionBar();
        bar.setTitle( getResources().getText( R.string.my_album ) );
        // The mask limits the change to the custom-view bit, and the XOR sets that bit to the
        // opposite of its current state, so the custom view is turned on when it was off.
        bar.setDisplayOptions( bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM );
        bar.setCustomView( mCustomView, new ActionBar.LayoutParams( ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT ) );
        
        // getLayoutParams returns the params the first setCustomView attached. Their horizontal
        // gravity bits are cleared and replaced by centre, keeping any vertical gravity, and the
        // second setCustomView applies them.
        ActionBar.LayoutParams lp = (ActionBar.LayoutParams)mCustomView.getLayoutParams();
       
        lp.gravity = lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
        bar.setCustomView( mCustomView, lp );
        
        bar.setDisplayHomeAsUpEnabled( true );
        
        setTitle( mAlbumTitle );
        
        findViewById( R.id.llCollage ).setBackgroundResource( MyAlbumPatternDialogFragment.itemRes[mCurrentPattern] );

        
        Button title_btn = (Button)mCustomView.findViewById( R.id.myalbum_title );
        title_btn.setText( mAlbumTitle );
    }
    
    @Override
    public void onBackPressed() {
        
        // Back always reports a cancel, so the caller can tell that no page was saved through this
        // path.
        setResult( RESULT_CANCELED );
        super.onBackPressed();
    }
    
    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // Uses the same key that onCreate reads when savedInstanceState is not null.
        outState.putParcelableArrayList( "frame_layout", mLayoutView.getCell() );
        super.onSaveInstanceState( outState );
    }
    
    @Override
    protected void onDestroy() {
        if ( mChoosePictureForAlbum == this ) {
            mChoosePictureForAlbum = null;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.myalbum_makepage_actions, menu );
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        switch ( item.getItemId() ) {
            case android.R.id.home:
                // Up is treated like back, including the cancel result.
                setResult( RESULT_CANCELED ); 
                super.onBackPressed();
                break;
            case R.id.frame_item:
                // show frame dialog
                showFrameFragDialog();
                break;
            case R.id.pattern_item:
                // show pattern dialog
                showPatternFragDialog();
                break;
            case R.id.album_complete:
                // save bitmap file
                showAlbumMusicFragDialog();
                break;
            case R.id.next_page:
                // create new album page 
                startNextPageForAlbum();
                break;
            default:
                break;
        }
        
        return true;
    }

    /**
     * Example: name "0003" gives the album folder plus "/0003.FM". mAlbumPath must already be set
     * by makeAlbumFolder.
     */
    private String getImagePath( String index )
    {
        return mAlbumPath + "/" + index + ".FM";
    }
    
    /**
     * Builds a dot, the given head, an underscore, then the current yyMMdd and hhmmss; for
     * example, head "Trip" gives ".Trip_" followed by twelve digits. hh is the 12-hour field, so a
     * morning time and an evening time give the same digits.
     */
    public static String createFolderName( String fileHeadName )
    {

        Date date = new Date();

        SimpleDateFormat dataForm = new SimpleDateFormat( "yyMMdd" );
        StringBuilder curDate = new StringBuilder( dataForm.format( date ) );

        dataForm = new SimpleDateFormat( "hhmmss" );
        curDate.append( dataForm.format( date ) );

        // Inserting at 0 puts the prefix in front of the date digits already in the builder.
        curDate.insert( 0, "." + fileHeadName + "_" );

        return curDate.toString();
    }
    
    /**
     * Runs on the OperationTask worker thread. An unknown title (id -1) gets a new timestamped
     * folder under "my album/" in the default folder, while a known title reuses its stored path.
     * The database is written only when the layout has a first item, and that item also supplies
     * the cover thumbnail if ThumbnailCache holds it.
     */
    private void makeAlbumFolder( String musicPath )
    {
        MyAlbumDBHelper db = new MyAlbumDBHelper( this );
        long albumId = db.getAlbumId( mAlbumTitle );
        if ( albumId == -1 ) {
            mAlbumPath = PhotoDeskUtils.getDefualtFodler() + "my album/" + createFolderName( mAlbumTitle );
            File directoryRoot = new File( mAlbumPath );
            if ( !directoryRoot.isDirectory() )
                directoryRoot.mkdirs();
            
        }
        else {
            mAlbumPath = db.getMyAlbumItem( albumId ).getPath();
        }

        // Id -1 marks a new row; on update the id is set below, and the music path and pattern
        // replace the stored ones.
        MyAlbumItem albumItem = new MyAlbumItem( -1, mAlbumTitle, mAlbumPath, musicPath, mAlbumColor, mCurrentPattern );

        MediaItem item = mLayoutView.getFirstItem();
        if ( item != null ) {
            Bitmap bm = ThumbnailCache.INSTANCE.getBitmap( item.getId() );
            if ( bm != null )
                albumItem.setCoverThum( bm );

            if ( albumId == -1 ) {
                // When the insert returns -1, the page step below is skipped.
                albumId = db.insertMyAlbum( albumItem );
            }
            else {
                albumItem.setId( albumId );
                db.updateAlbum( albumItem );
            }

            if ( albumId != -1 ) {
                // Pages are numbered one past the highest stored index and named with four
                // zero-padded digits; for example, max 2 gives index 3 and name "0003". The bitmap
                // is written only if the page row was inserted.
                int index = db.getMaxPageIndex( albumId ) + 1;
                String name = String.format( "%04d", index );
                if ( db.insertPage( albumId, index, name ) != -1 ) {
                    mLayoutView.saveBitmapFile( getImagePath( name ) );
                }
            }
        }
    }

    void showPatternFragDialog(  )
    {
        final MyAlbumPatternDialogFragment newFragment = MyAlbumPatternDialogFragment.newInstance( 0 );
        
        newFragment.show( getFragmentManager(), "dialog" );
        
        newFragment.setOnPatternSelectedListener( 
                new MyAlbumPatternDialogFragment.PatternSelectedListener() {
                    @Override
                    public void onPatternSelected( int position ) {
                        Log.d( "ChoosePicture", "itemRes = " + position );
                        // Kept in the static field so that later instances open with the same
                        // background.
                        mCurrentPattern = position;
                        findViewById( R.id.llCollage ).setBackgroundResource( MyAlbumPatternDialogFragment.itemRes[mCurrentPattern] );
                    }
                } );
    }
    
    void showFrameFragDialog( )
    {
        FragmentManager fm = getFragmentManager();
        final MyAlbumFrameDialogFragment newFragment = MyAlbumFrameDialogFragment.newInstance( 0 );
        
        newFragment.show( fm, "dialog" );
        
        newFragment.setOnFrameSelectedListener( 
                new MyAlbumFrameDialogFragment.FrameSelectedListener() {
                    @Override
                    public void onFrameSelected( int position ) {
                        mCurrentFrame = position;
                        
                        // The layout draws with the new frame only after invalidate forces a
                        // redraw.
                        mLayoutView.setCurrentFrame( mCurrentFrame );
                        mLayoutView.invalidate();
                        
                    } } );
        
    }
    void showAlbumMusicFragDialog( )
    {
        // album type 2 is saved without background music
        if ( mAlbumType == 2 ) {
            // For type 2 the album row is stored with a null music path.
            String musicPath = null;
            OperationTask t = new OperationTask( true );
            t.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, musicPath );
        }
        else {
            FragmentManager fm = getFragmentManager();

            final MyAlbumMusicDialogFragment newFragment = MyAlbumMusicDialogFragment.newInstance( 0 );

            newFragment.show( fm, "dialog" );

            newFragment.setOnMusicSelectedListener(
                    new MyAlbumMusicDialogFragment.MusicSelectedListener() {
                        @Override
                        public void onMusicSelected( String musicPath ) {
                            // The dialog is dismissed before the task starts, so only the progress
                            // dialog is left on screen.
                            newFragment.dismiss();
                            OperationTask t = new OperationTask( true );
                            t.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, musicPath );
                        }
                    } );
        }  
        
    }

    /**
     * Holds parallel lists of audio titles and paths. Entry 0 is a placeholder with a null path
     * and the "not exist" title, followed by each MediaStore audio track outside the recording
     * folder. The selected index starts at 0, which is the placeholder.
     */
    class MyAlbumMediaDatas {
        private ArrayList<String>    mMediaTitles = new ArrayList<String>();
        private ArrayList<String>       mMediaPaths     = new ArrayList<String>();
        private String                  mVoicePath;
        private int                     mSelectedMediaIdx = 0;

        public MyAlbumMediaDatas() {
            initAudioData();
        }

        public void initAudioData() {

            // setPath and setTitle each append, so they are called in pairs to keep the two lists
            // aligned index for index.
            setPath( null );
            setTitle( getResources().getString(
                    R.string.not_exist ) );

            String[] cursorCols = new String[] {
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE
            };

            Cursor cur;
            // If the query throws or returns null, only the placeholder entry remains.
            try {
                cur = getContentResolver()
                        .query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                cursorCols, null, null, null );
            } catch ( Exception e ) {
                Log.e( "",
                        e.getLocalizedMessage() );
                return;
            }
            if ( cur == null ) {
                return;
            }

            int titleColumn = cur.getColumnIndex( MediaStore.Audio.Media.TITLE );
            int dataColumn = cur.getColumnIndex( MediaStore.Audio.Media.DATA );

            String recordDirPath = FileControlUtil
                    .getFileDirPath( FileControlUtil
                            .getRecordFilePath() );

            while ( cur.moveToNext() ) {
                String path = cur.getString( dataColumn );
                // Substring match: any track whose file path contains the recording folder path is
                // skipped.
                if ( !path.contains( recordDirPath ) ) {
                    setPath( cur.getString( dataColumn ) );
                    setTitle( cur.getString(
                                    titleColumn ) );
                }
            }
            cur.close();
        }
        /**
         * Appends rather than replaces; the title at index i belongs to the path at index i only
         * because every call is paired with setPath.
         */
        public void setTitle( String title )
        {
            mMediaTitles.add( title );
        }
        public String getTitle( int idx )
        {
            return mMediaTitles.get( idx );
        }
        public ArrayList<String> getTitles(  )
        {
            return mMediaTitles;
        }
        public void setPath( String path )
        {
            mMediaPaths.add( path );
        }
        public String getPath( int idx )
        {
            return mMediaPaths.get( idx );
        }
        public String getVoicePath( )
        {
            return mVoicePath;
        }
        public void setVoicePath( String voicePath )
        {
            mVoicePath = voicePath;
        }
        public void setIdx( int idx )
        {
            mSelectedMediaIdx = idx;
        }
        
        public int getIdx( )
        {
            return mSelectedMediaIdx;
        }
        
    }

    /**
     * Shows a progress dialog on the UI thread and runs makeAlbumFolder with params[0] as the
     * music path on a background thread. It then empties AlbumImageCache. Back on the UI thread it
     * either calls complete() or only finishes the activity, depending on the constructor flag.
     */
    public class OperationTask extends AsyncTask<String, Integer, Boolean> {

        private CustomProgressDialog  mLodingProgress;

        private boolean       mIsComplete = false;
        
        public OperationTask( boolean isComplete )
        {
            mIsComplete = isComplete;
        }
        
        @Override
        protected void onPreExecute() {
            mLodingProgress = new CustomProgressDialog( ChoosePictureForAlbum.this );
            mLodingProgress.setTitle( R.string.creating_album );
            mLodingProgress.setMessage( getResources().getText( R.string.creating_album_page ) );
            mLodingProgress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground( String... params ) {
            makeAlbumFolder( params[0] );
            // The cell images are dropped from the cache once the page bitmap has been written.
            AlbumImageCache.INSTANCE.clear();
            return null;
        }

        @Override
        protected void onProgressUpdate( Integer... progress ) {

            mLodingProgress.setProgress( progress[0] );
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            // Dismissed here on the UI thread, before the activity finishes, so the dialog does
            // not outlive its window.
            mLodingProgress.dismiss();
            if ( mIsComplete ) {
                complete();
            }
            else {
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            // Without this, a cancelled task would leave the progress dialog showing.
            mLodingProgress.dismiss();
        }
    }
    
    /**
     * Sets RESULT_OK and finishes; only album type 0 also starts MyAlbumListActivity.
     */
    public void complete()
    {
        setResult( RESULT_OK );
        finish();

        if ( mAlbumType == 0 ){
            Intent intent = new Intent( this, MyAlbumListActivity.class );
            startActivityForResult( intent, 0 );
        }
    }
    
    public void startNextPageForAlbum()
    {
        // Saves the current page with an empty string as music path, then finishes without setting
        // a result here.
        OperationTask t = new OperationTask( false );
        t.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, "" );
    }

    @Override
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data ) {

        // Only RESULT_OK is handled, and then data must carry "item" and "index" (default 0). The
        // cell at that index gets the item and loads its image.
        if ( resultCode == RESULT_OK ) {
            int index = data.getIntExtra( "index", 0 );
            
            mLayoutView.setItem( index, data.getParcelableExtra( "item" ) );
            
            mLayoutView.loadImage( index );
        }
    }
}
