/*
 * Displays one album's pages in a flip view, plays the album's music on a loop, and lets the user
 * long-press a page to delete it, edit it or take a screenshot of it. The album is built from the
 * launching intent's extras, and its pages come from database rows that have a matching ".FM" file
 * in the album folder. The inner adapter owns that page list, and mFolderPath, which getPagePath
 * uses, is set when the adapter loads. Page deletion, editor results, slide show results and new
 * pages all reload the adapter through initItem and then reselect a position that fits the new
 * count.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aphidmobile.flip.FlipViewController;
import com.aphidmobile.utils.AphidLog;
import com.aphidmobile.utils.UI;
import com.telmenia.googleplay.photodesk.BaseActivity;
import com.telmenia.googleplay.photodesk.MenuTask;
import com.telmenia.googleplay.photodesk.PhotoDeskApplication;
import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.SlideShowActivity;
import com.telmenia.googleplay.photodesk.data.FolderItem;
import com.telmenia.googleplay.photodesk.data.ImageItem;
import com.telmenia.googleplay.photodesk.data.MediaObject;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.data.MyAlbumPageItem;
import com.telmenia.googleplay.photodesk.editor.ImageEditorActivity;
import com.telmenia.googleplay.photodesk.loader.Future;
import com.telmenia.googleplay.photodesk.loader.FutureListener;
import com.telmenia.googleplay.photodesk.loader.ImageLoadTask;
import com.telmenia.googleplay.photodesk.loader.ThreadPool;
import com.telmenia.googleplay.photodesk.util.FileControlUtil;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The action bar is visible by default only on XHDPI portrait devices; in other cases
 * dispatchTouchEvent shows and hides it on taps.
 */
public class MyAlbumPageActivity extends BaseActivity {
	
	private FlipViewController mFlipView;
	private boolean mOrientationLand;
	/**
	 * Read from a resource integer in onCreate; compared only against DPI_TYPE_XHDPI.
	 */
	private int mDpiType = DPI_TYPE_MDPI;
	public static final int DPI_TYPE_MDPI = 0;
	public static final int DPI_TYPE_XHDPI = 1;
	private Context mContext;
	private MyAlbumItem mMyAlbumItem;
	private MediaPlayer mMediaPlayer;
	/**
	 * Playback offset in milliseconds, restored from the saved state so the music resumes where it
	 * stopped.
	 */
	private int mMusicPosition;
	private ActionMode mCurrentActionMode;
	public static final int REQUEST_SLIDE = 20;
	public static final int REQUEST_EDITOR = 21;
	public static final String KEY_RESULT_DATA = "result_data";
	public static final String KEY_FLIP_COUNT = "page_position";
	public static final int REQUST_ADD_PAGE = 22;
	/**
	 * A 14-pixel square around the last ACTION_DOWN; an ACTION_UP inside it counts as a tap.
	 */
	private RectF mTouchRect = new RectF();
	/**
	 * Set by a long press so that the ACTION_UP ending that press does not also toggle the action
	 * bar.
	 */
	private boolean mIsLongClick = false;
	/**
	 * Album path plus a trailing "/", set in initItem; getPagePath and validatePageItem depend on
	 * it being set first.
	 */
	private String mFolderPath;
	/**
	 * Adapter position of the long-pressed page, taken from its view tag; -1 means nothing is
	 * selected.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Parent of the long-pressed image view, drawn into the bitmap when a screenshot is requested.
	 */
	private View mSelectedView;
	static final String EXTENSION = ".FM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myalbum_page_view);

        // The dpi type and orientation both come from resources, so they follow the resource
        // qualifiers and not the live screen.
        mDpiType = getResources().getInteger(R.integer.device_dpi);
		mOrientationLand = getResources().getBoolean(
				R.bool.device_orientation);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        if (!isXHDpiAndPortrait()) {
			getActionBar().hide();
		}
        
        int position = 0;
        // The saved index was already converted for the other orientation in onSaveInstanceState.
        if (savedInstanceState != null) {
        	position = savedInstanceState.getInt("adapter_index", 0);
        }
        mContext = this;
        
        if (savedInstanceState != null) {
        	mMusicPosition = savedInstanceState.getInt("music_msec", 0);
        }
        init(position);
    }

	private void init(int position) {
		// Constructing the adapter loads the page list and may call finish when the album has no
		// pages.
		mFlipView = new FlipViewController(this);
        
        MyAlbumPageItemAdapter adapter = new MyAlbumPageItemAdapter(this, R.layout.myalbum_page_item);
        mFlipView.setAdapter(adapter, position);

		RelativeLayout viewLayout = (RelativeLayout) findViewById(R.id.rlPage);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT,
		        RelativeLayout.LayoutParams.MATCH_PARENT
		);
		// Index 0 places the flip view beneath the layout's other children, which include the
		// blackout overlays.
		viewLayout.addView(mFlipView, 0, lp);
		
		musicPlay(getIntent().getExtras().getString("music_path"));
		MyAlbumItem item = getAlbumItem();
		// The album's background index selects an entry in the pattern dialog's resource table.
		viewLayout.setBackgroundResource(MyAlbumPatternDialogFragment.itemRes[item.getBackground()]);
	}
	
	/**
	 * Keeps only the database pages whose file exists, in sorted file name order. For example,
	 * with files "a.FM" and "b.FM" and rows b, c and a, the result is a then b; row c has no file
	 * and is dropped. A file with no row is also dropped, and if two rows share a page name, only
	 * the first is kept.
	 */
	private ArrayList<MyAlbumPageItem> validatePageItem(ArrayList<MyAlbumPageItem> arrPageItem) {
		ArrayList<String> arrRealFilePath = searchImage(mFolderPath);
		ArrayList<MyAlbumPageItem> arrPage = new ArrayList<MyAlbumPageItem>();
		for (int i=0; i <arrRealFilePath.size(); i++) {
			String filePath = arrRealFilePath.get(i);
			for (MyAlbumPageItem item : arrPageItem) {
				if (filePath.equals(item.getPageName() + EXTENSION)) {
					arrPage.add(item);
					break;
				}
			}
		}
		
		return arrPage;
	}
	
	
	/**
	 * Returns the names, not paths, of regular files whose name contains ".FM" anywhere; the match
	 * is case-sensitive. Directories are skipped, and a missing folder, where list returns null,
	 * gives an empty list.
	 */
	private ArrayList<String> searchImage(String targetPath) {
        String[] file;
        String path;
        ArrayList<String> fileList = new ArrayList<String>();
        File fileSdcard = new File(targetPath);
        int icnt;

        fileList.clear();

        file = fileSdcard.list();
        if(file != null)
        {
            // add page files (.FM) to list
            for(int count=0;count<file.length;count++)
            {
            		icnt = 0;
                path = targetPath + "/" + file[count];
                File f = new File(path);
                if(f.isFile())
                {
                		icnt = f.getName().indexOf(EXTENSION);
                		if (icnt != -1) {
	                		fileList.add(file[count]);
                		}
                }
            }
        }
        
        // The sort is by string order, so "10.FM" comes before "2.FM".
        Collections.sort(fileList);
        return fileList;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        final int adapterFlipIndex = mFlipView.getSelectedItemPosition();
        // convert the flip index for the other orientation (landscape shows two pages per flip)
        int adapterIndex = mOrientationLand ? adapterFlipIndex * 2 : adapterFlipIndex / 2;
        state.putInt("adapter_index", adapterIndex);
        if(mMediaPlayer != null) {
        	state.putInt("music_msec", mMediaPlayer.getCurrentPosition());
        }
        // Saving state also ends playback; onActivityResult for the slide show calls musicPlay to
        // start it again.
        musicStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if (!isXHDpiAndPortrait()) {
            // When the action bar floats over the pages, it takes its background from the theme's
            // actionbarBackground attribute.
            TypedArray actionbarStyle = obtainStyledAttributes(R.styleable.AppTheme);
            ActionBar actionbar = getActionBar();
            Drawable actionbarDrawable = actionbarStyle
                    .getDrawable(R.styleable.AppTheme_actionbarBackground);
            actionbar.setBackgroundDrawable(actionbarDrawable);
            actionbarStyle.recycle();
    	}
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.myalbum_flippage_menu, menu);
        getActionBar().setTitle(getAlbumItem().getDisplayName());
        return true;
    }

    @Override
	protected void onResume() {
		super.onResume();
		mFlipView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFlipView.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		musicStop();
	}
	
	/**
	 * The player is released only when it is playing; if it is not playing, the player object is
	 * kept.
	 */
	private void musicStop() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
	
	/**
	 * A null path means the album has no music and nothing happens. Any failure in setting up or
	 * starting playback is printed and ends the attempt without playing.
	 */
	private void musicPlay(String path) {
		if (path != null) {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			try {
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setLooping(true);		// mp3파일을 반복적으로 재생
				mMediaPlayer.prepare();
				mMediaPlayer.seekTo(mMusicPosition);
				mMediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Built once from the intent extras and cached, so later calls return the same object.
	 */
	private MyAlbumItem getAlbumItem() {
		if (mMyAlbumItem == null) {
			Bundle b = getIntent().getExtras();
			
			mMyAlbumItem = new MyAlbumItem(b.getLong("album_id"),
					b.getString("album_name"),
					b.getString("album_path"),
					b.getInt("background"),
					b.getString("music_path"));
		}
		
		return mMyAlbumItem;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
    	boolean bFlag = false;
    	
    	if (isXHDpiAndPortrait()) {
        	bFlag = super.dispatchTouchEvent(me);
		} else {
	        // A card state of 1 forces the action bar to hide.
	        int stateCard = mFlipView.getStateCard();
			if (stateCard == 1) {
				if (getActionBar().isShowing()) {
					getActionBar().hide();
				}
			}
	        
	        float current_height = me.getY();
	        float minus_height = getResources().getDimension(R.dimen.actionbar_size);
	        
	        // Touches within the action bar's height from the top go straight through, so its
	        // buttons keep working.
	        if (current_height <= minus_height) {
	        	bFlag = super.dispatchTouchEvent(me);
	        } else {
		        // While the selection action mode is active, taps do not toggle the action bar.
		        if(mCurrentActionMode != null) {
		        	bFlag = super.dispatchTouchEvent(me);
		        } else {
			        switch (me.getAction()) {
			        case MotionEvent.ACTION_DOWN:
				        float x = me.getX();
				        float y = me.getY();
				        float slop = 7;
				        // For example, a down at (100, 200) gives x 93 to 107 and y 193 to 207; an
				        // up at (105, 210) falls outside, so the action bar does not toggle.
				        mTouchRect = new RectF(x - slop, y - slop, x + slop, y + slop);
			        	break;
			        case MotionEvent.ACTION_UP:
					    // a tap (not a long click) toggles the action bar
					    if(mTouchRect.contains(me.getX(), me.getY())) {
					        if (!mIsLongClick) {
					        	ActionBar ab = getActionBar();
								if (ab.isShowing()) {
									ab.hide();
								} else {
									ab.show();
								}
					        }
					    }
					    
					    // The flag is cleared on every up, so only the up that ends the long press
					    // is skipped.
					    if (mIsLongClick) {
					        mIsLongClick = false;
					    }
				        break;
		        	}
			        
			        // Every event still reaches the flip view after this bookkeeping.
			        bFlag = super.dispatchTouchEvent(me);
		        }
	        }
		}
        
        return bFlag;
    }
    
	/**
	 * Wraps an index past the end back to 0. For example, with a count of 4, position 4 becomes 0,
	 * and position 3 stays 3.
	 */
	private int getValiPosition(int position) {
		if (position >= mFlipView.getAdapter().getCount())
			position = 0;
		
		return position;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    		break;
    	case R.id.slide:
    		startSlide();
    		break;
    	case R.id.page_add:
    		MyAlbumItem myAlbum = getAlbumItem();
    		// Opens the layout chooser in mode 2 at page 0; onActivityResult handles
    		// REQUST_ADD_PAGE when it returns.
    		addMyAlbum(2, myAlbum, 0);
    		break;
    	}
        
        return true;
    }
    
	private void addMyAlbum(int requestFrom, MyAlbumItem album, int page) {
		Intent in = new Intent(MyAlbumPageActivity.this, ChooseLayoutForAlbum.class);
		in.putExtra("album_title", album.getDisplayName());
		in.putExtra("album_page", page);
		in.putExtra("album_color", album.getCoverColor());
		in.putExtra("album_type", requestFrom);
		startActivityForResult(in, REQUST_ADD_PAGE);
	}
    
    /**
     * Serves pages to the flip view. In landscape, getCount reports flips of two pages, while
     * getItem, getItemId and getView index the page list directly.
     */
    public class MyAlbumPageItemAdapter extends BaseAdapter {
        private ArrayList<MyAlbumPageItem> mArrPageItem;
        private Context mCtx;
        private LayoutInflater mInflater;
        private int mResource;
        private int mBackgroundResource;
        private ThreadPool mThreadPool;
        private static final int IMAGE_LOAD = 0;

        public MyAlbumPageItemAdapter(Context context, int textViewResourceId) {
            mCtx = context;
            mResource = textViewResourceId;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Background image loads run on the application's shared thread pool.
            mThreadPool = ((PhotoDeskApplication)getApplication()).getThreadPool();
            
            initItem();
        }
        
        /**
         * Reloads the pages from the database, drops those without files, and returns how many
         * remain. It finishes the activity when the album id is -1 or no pages remain, so callers
         * must handle a count of 0.
         */
        public int initItem() {
            MyAlbumDBHelper myAlbumDBHelper = new MyAlbumDBHelper(mCtx);
            MyAlbumItem parentItem = getAlbumItem();
            
            mFolderPath = parentItem.getPath() + "/";
            mArrPageItem = validatePageItem(myAlbumDBHelper.getMyAlbumPageItem(parentItem.getId()));
            
            mBackgroundResource = MyAlbumPatternDialogFragment.itemRes[parentItem.getBackground()];

            if ((parentItem.getId() == -1) || (mArrPageItem.size() == 0)) {
            	finish();
            }
            return mArrPageItem.size();
        }

        @Override
        public int getCount() {
        	int n = mArrPageItem.size();
          
            if (mOrientationLand) {
                // Landscape: two pages per flip, so the count is halved
            	n = Math.round(n/2f);
            }
            
            return n;
        }

        @Override
        public Object getItem(int position) {
            return mArrPageItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mArrPageItem.get(position).getPageId();
        }
        
        public ArrayList<MyAlbumPageItem> getArrPageItem() {
        	return mArrPageItem;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
        	if(view == null)
            {
                view = mInflater.inflate(R.layout.myalbum_page, null);
                    AphidLog.d("created new view from adapter: %d", position);
            }
            
            MyAlbumPageItem pageItem = mArrPageItem.get(position);

            LinearLayout llPageLayout = (LinearLayout) UI.findViewById(view,R.id.backlayout);
            llPageLayout.setBackgroundResource(mBackgroundResource);

            ImageView leftImageView = (ImageView) UI.findViewById(view, R.id.photo);
        	// The page file is decoded in full on the calling thread each time a view is bound.
        	leftImageView.setImageBitmap(BitmapFactory.decodeFile(getPagePath(pageItem.getPageName())));
        	// The tag holds the adapter position, which the long-click handler reads into
        	// mSelectedPosition.
        	leftImageView.setTag(position);
        	leftImageView.setOnLongClickListener(mOnLongClick);
        	
            TextView tvSectionLeft = (TextView) UI.findViewById(view, R.id.pageSection);
           
            setSection(position, tvSectionLeft);
            
            return view;
        }
        
        /**
         * Loads the page asynchronously when the tag differs from the page name or the view has no
         * image. It recycles the old bitmap first, so nothing may still draw it.
         */
        private void setImage(int position, ImageView imageView, boolean isLeft, Future<Bitmap> future) {
        	MyAlbumPageItem myAlbumPageItem = mArrPageItem.get(position);
        	Object holderTag = imageView.getTag();
        	if ((holderTag == null) || (!holderTag.equals(myAlbumPageItem.getPageName())) || (imageView.getDrawable() == null)) {

        		if (imageView.getDrawable() != null) {
            		recycleBitmap(imageView);
            	}
            	
            	imageView.setImageDrawable(null);
            	
            	loadImage(getPagePath(myAlbumPageItem.getPageName()), imageView, isLeft, future);
            	imageView.setTag(position);
            }
        }
        
        
        private void setSection(int position, TextView view) {
        	view.setVisibility(View.VISIBLE);
        
        	// One-based and at least two digits: position 0 shows "01", position 11 shows "12",
        	// and position 99 shows "100".
        	String strSection = String.format("%02d", position + 1);
        	view.setText(strSection);
        }
        
        /**
         * Requires a non-null drawable, because setCallback is called on it unconditionally;
         * callers check for this first.
         */
        private void recycleBitmap(ImageView iv) {
        	Drawable d = iv.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable)d).getBitmap();
                b.recycle();
            }

            d.setCallback(null);
        }
       
        private void loadImage(String path, ImageView imageView, boolean isLeft, Future<Bitmap> future) {
        	// Cancels a pending load for the same slot, so a slower earlier result cannot
        	// overwrite a newer request.
        	if ((future != null) && (!future.isDone())) {
        		future.cancel();
        	}
        	mThreadPool.submit(new ImageLoadTask(path, 1250, 1500),
	        		new FutureListener<Bitmap>() {
						
						@Override
						public void onFutureDone(Future<Bitmap> future) {
							ImageData imageData = new ImageData(imageView, future.get());
							// A null bitmap is not posted, so the view keeps its cleared image.
							if(imageData.getBitmap() != null) {
								// Hands the result to a Handler, so the ImageView is updated on
								// the thread that created the adapter, which is the main thread
								// from onCreate.
								mHandler.sendMessage(mHandler.obtainMessage(IMAGE_LOAD, imageData));
							}
						}
					});
        }
        
        private Handler mHandler = new Handler() {
            
        	@Override
        	public void handleMessage(Message msg) {
        		switch(msg.what) {
        		case IMAGE_LOAD:
        			ImageData attachedData = (ImageData)msg.obj;
        			if ((attachedData != null) && (attachedData.getImageView() != null)) {
        				if (attachedData.getBitmap() != null) {
        					// Re-attaches the long-click listener after setting the image, because
        					// this path sets the bitmap outside getView.
        					final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(attachedData.getImageView());
        					imageViewReference.get().setImageBitmap(attachedData.getBitmap());
        					imageViewReference.get().setOnLongClickListener(mOnLongClick);
        				} else {
        					attachedData.getImageView().setOnLongClickListener(null);
        				}
        			}
        			break;
        		}
        	}
        };
        
        /**
         * Carries the target view and its decoded bitmap together in a single Message object.
         */
        private class ImageData {
        	private ImageView mImageView;
        	private Bitmap mBitmap;
        	
        	public ImageData(ImageView imageView, Bitmap bitmap) {
        		mImageView = imageView;
        		mBitmap = bitmap;
        	}
        	
        	public ImageView getImageView() { return mImageView; }
        	public Bitmap getBitmap() { return mBitmap; }
        }
        
        /**
         * Holds the left and right views and the pending loads for a two-page spread.
         */
        private class ViewHolder {
            ImageView mLeftView;
            ImageView mRightView;
            TextView mLeftSection;
            TextView mRightSection;
            Future<Bitmap> leftFuture;
            Future<Bitmap> rightFuture;
           
            
            public ViewHolder(ImageView leftView, ImageView rightView, TextView leftSection, TextView rightSection) {
            	mLeftView = leftView;
            	mRightView = rightView;
            	mLeftSection = leftSection;
                mRightSection = rightSection;
            }
        }
    }
    
    public View.OnLongClickListener mOnLongClick = new View.OnLongClickListener() {
        
		@Override
		public boolean onLongClick(View view) {

			// Only one selection can be active at a time; a long press during action mode is not
			// consumed.
			if (mCurrentActionMode == null) {
				// Flipping is disabled while a page is selected, so the selection cannot scroll
				// away; onDestroyActionMode enables it again.
				mFlipView.setFlip(false);
				mCurrentActionMode = startActionMode(mContentSelectionActionModeCallback);
				mIsLongClick = true;
				// Dims the opposite page in landscape, based on which image view was pressed.
				visibleBlackOut(view.getId());
				
				mSelectedView = (View)view.getParent();
				mSelectedPosition = Integer.valueOf(view.getTag().toString());
				
				return true;
			} else {
				return false;
			}
		}
	};
	
	private ActionMode.Callback mContentSelectionActionModeCallback = new ActionMode.Callback() {

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.myalbum_flippage_selection_menu, menu);
            return true;
        }

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The page is looked up before the switch, so every action uses mSelectedPosition set
			// by the long press.
			MyAlbumPageItem myAlbumPageItem = (MyAlbumPageItem) mFlipView.getAdapter().getItem(mSelectedPosition);
			ImageItem iItem = new ImageItem(getPagePath(myAlbumPageItem.getPageName()));
			switch(item.getItemId())
			{
			case R.id.delete:
				if (mSelectedPosition != -1) {
					// Delete goes through MenuTask with just this page's file; the database row is
					// removed later in mOperationListener.onDone.
					MenuTask menuTask = new MenuTask(mContext, mOperationListener);
					menuTask.setSelectedItems(iItem);
					menuTask.onItemClicked(item.getItemId());
				} else
					return true;
				break;
			case R.id.edit:
		        Intent intent = new Intent(MyAlbumPageActivity.this, ImageEditorActivity.class);
		        intent.putExtra("myAlbum", true);
				intent.putExtra("path", getPagePath(myAlbumPageItem.getPageName()));
				// The editor's result returns under REQUEST_EDITOR, where the edited page is found
				// by name and reselected.
				startActivityForResult(intent, REQUEST_EDITOR);
				
				mode.finish();
				return true;
			default:
				// Other actions, such as screenshot, run through MenuTask without selected items
				// and report back through onDone.
				MenuTask menuTask = new MenuTask(mContext, mOperationListener);
				menuTask.onItemClicked(item.getItemId());
			}
			
			mode.finish();
            return true;
		}

		// An id of -1 matches neither case in visibleBlackOut, so both overlays are hidden.
		public void onDestroyActionMode(ActionMode mode) {
			mCurrentActionMode = null;
			mFlipView.setFlip(true);
			visibleBlackOut(-1);
		}
	};
	
	MenuTask.OnOperationListener mOperationListener = new MenuTask.OnOperationListener () {

		@Override
		public void onDone(long menuId, FolderItem currentFolder, ArrayList<MediaObject> selectedItems, ArrayList<MediaObject> doneItems, boolean warning) {
			// Runs only when a page was long-pressed, and clears the selection afterwards either
			// way.
			if (mSelectedView != null) {
				if (menuId == R.id.screenshot) {
					// The screenshot is saved in the folder MenuTask reports, under a name from
					// createFileName with a ".jpeg" suffix.
					String saveFullPath = currentFolder.getPath() + FileControlUtil.createFileName("PhothDesk") + ".jpeg";
					String message = getResources().getString(R.string.image_save_fail);
					if(saveBitmapFile(saveFullPath, mSelectedView)) {
						message = getResources().getString(R.string.save_sucess_filename_is) + saveFullPath;
					}
					
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} else if(menuId == R.id.delete) {
					MyAlbumPageItemAdapter adapter = (MyAlbumPageItemAdapter)mFlipView.getAdapter();
					// The page id is read before the reload, while mSelectedPosition still refers
					// to the old list.
					long pageId = adapter.getItemId(mSelectedPosition);
					deletePage(pageId);
					int count = updateView(mSelectedPosition);
					// Removing the last page also deletes the album row and closes the screen.
					if (count == 0) {
						deleteAlbum(getAlbumItem().getId());
					}
				}
				
				mSelectedView = null;
				mSelectedPosition = -1;
			}
		}
	};
    
	/**
	 * Only in landscape: pressing the left view shows the right overlay, pressing the right view
	 * shows the left overlay, and any other id hides both.
	 */
	private void visibleBlackOut(int viewId) {
		if (mOrientationLand) {
			View iVLeftBlackOut = findViewById(R.id.iVLeftBlackout);
			View iVRightBlackOut = findViewById(R.id.iVRightBlackout);
			
			if ((iVLeftBlackOut != null) && (iVRightBlackOut != null)) {
				int leftBlackOutVisible = View.INVISIBLE;
				int rightBlackOutVisible = View.INVISIBLE;
				
				switch(viewId) {
				case R.id.iVLeftView:
					rightBlackOutVisible = View.VISIBLE;
					break;
				case R.id.iVRightView:
					leftBlackOutVisible = View.VISIBLE;
					break;
				}
				
				iVLeftBlackOut.setVisibility(leftBlackOutVisible);
				iVRightBlackOut.setVisibility(rightBlackOutVisible);
			}
		}
	}
	
    /**
     * Returns null for a null view or one not yet laid out (zero width or height). Otherwise it
     * draws the view into an ARGB_8888 bitmap of the view's size.
     */
    private Bitmap takeScreenshot(View view) {
		Bitmap bitmap = null;
		if (view != null) {
			if ((view.getWidth() > 0) && (view.getHeight() > 0))
			{
				Bitmap.Config config = Bitmap.Config.ARGB_8888;
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);

	    		Canvas canvas = new Canvas(bitmap);
	    		view.draw(canvas);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Replaces any existing file at the path and writes the view as a quality-100 JPEG. It returns
	 * true only if compress succeeds; an IOException or an empty view gives false, and the stream
	 * is closed in every case.
	 */
	private boolean saveBitmapFile(String path, View view) {
		boolean isSave = false;
		
		File file = new File(path);
		if (file.exists()) {
			file.delete();
 		}
		
		FileOutputStream os = null;
		try {
			file.createNewFile();
			os = new FileOutputStream(file);

			Bitmap image = takeScreenshot(view);
			if (image != null) {
				isSave = image.compress(Bitmap.CompressFormat.JPEG, 100, os);
				image.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isSave;
	}
	
	/**
	 * For example, folder "/sd/album/" and page "p1" give "/sd/album/p1.FM".
	 */
	private String getPagePath(String pageName) {
		return mFolderPath + pageName + EXTENSION;
	}
	
	/**
	 * Reloads the adapter and, if pages remain, selects the given position, wrapped to 0 when it
	 * is past the new end.
	 */
	private int updateView(int position) {
		int icnt = ((MyAlbumPageItemAdapter)mFlipView.getAdapter()).initItem();
		if(icnt != 0) {
			mFlipView.initSelection(getValiPosition(position));
		}
		return icnt;
	}
	
	private void deletePage(long pageIdx) {
    	MyAlbumDBHelper dbHelper = new MyAlbumDBHelper(mContext);
    	dbHelper.removeAlbumPage(pageIdx);
    }
    
    private void deleteAlbum(long albumIdx) {
    	MyAlbumDBHelper dbHelper = new MyAlbumDBHelper(mContext);
    	dbHelper.removeAlbum(albumIdx);
    	finish();
    }
    
  	/**
  	 * Always reports RESULT_OK with the album id, including after the album is deleted, so the
  	 * caller can refresh that entry.
  	 */
  	@Override
  	public void finish() {
  		Intent intent = new Intent();
  		intent.putExtra("album_id", getAlbumItem().getId());
  		setResult(RESULT_OK, intent);
  		
  		musicStop();

  		super.finish();
  	}
  	
  	private void startSlide() {
  		Intent in = new Intent(MyAlbumPageActivity.this, SlideShowActivity.class);
  		in.putExtra("slide_mode", 3);
		// Paths for all pages in list order, regardless of orientation.
		in.putExtra("myalbum_page_path", getPagePaths());
		in.putExtra("myalbum_music_path", getIntent().getExtras().getString("music_path"));
		in.putExtra("background", MyAlbumPatternDialogFragment.itemRes[getAlbumItem().getBackground()]);
		startActivityForResult(in, REQUEST_SLIDE);
  	}
  	
  	private ArrayList<String> getPagePaths() {
  		ArrayList<String> arrPagePath = new ArrayList<String>();
  		
  		MyAlbumPageItemAdapter adapter = (MyAlbumPageItemAdapter)mFlipView.getAdapter();
  		ArrayList<MyAlbumPageItem> arrPageItems = adapter.getArrPageItem();
  		for (MyAlbumPageItem item : arrPageItems) {
  			arrPagePath.add(getPagePath(item.getPageName()));
  		}

  		return arrPagePath;
  	}
  	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_SLIDE:
			if (resultCode == RESULT_OK) {
				// The slide show returns the flip count, which is used as the new position.
				mSelectedPosition = data.getIntExtra(KEY_FLIP_COUNT, 0);
				updateView(mSelectedPosition);
				musicPlay(getIntent().getStringExtra("music_path"));
			}
			break;
		case REQUEST_EDITOR:
			if (resultCode == RESULT_OK) {
				String resultPath = data.getStringExtra(KEY_RESULT_DATA);
				int fileType = PhotoDeskUtils.getFileTypeFromPath(resultPath);
				String pageName = "";
				if (fileType == PhotoDeskUtils.FILE_TYPE_PNG) {
					// The page name runs from after the last "/" to the first ".png"; for example,
					// "/sd/album/p3.png" gives "p3".
					pageName = resultPath.substring(resultPath.lastIndexOf("/") + 1, resultPath.indexOf(".png"));
				} else if (fileType == PhotoDeskUtils.FILE_TYPE_JPG) {
					pageName = resultPath.substring(resultPath.lastIndexOf("/") + 1, resultPath.indexOf(".jpg"));
				} else {
					// Results that are neither PNG nor JPG leave the view as it is.
					break;
				}

				ArrayList<MyAlbumPageItem> arrPageItem = ((MyAlbumPageItemAdapter)mFlipView.getAdapter()).getArrPageItem();
				int size = arrPageItem.size();
				int position = 0;
				// If no page matches, position ends equal to size, and getValiPosition in
				// updateView wraps it to 0.
				for (; position < size; position++) {
					MyAlbumPageItem item = arrPageItem.get(position);
					if (item.getPageName().equals(pageName)) {
						break;
					}
				}
				
				updateView(position);
			}
			break;
		case REQUST_ADD_PAGE:
			if (resultCode == RESULT_OK) {
				int pageSize = ((MyAlbumPageItemAdapter)mFlipView.getAdapter()).initItem();
				// Selects the last page; for example, with 6 pages, position 5 is selected.
				mFlipView.initSelection(getValiPosition(pageSize - 1));
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean isXHDpiAndPortrait() {
		return mDpiType == DPI_TYPE_XHDPI && !mOrientationLand;
	}
}
