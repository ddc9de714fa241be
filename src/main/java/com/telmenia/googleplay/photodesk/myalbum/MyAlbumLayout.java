/*
 * A View that places a list of LayoutCell on a grid sized by their right and bottom edges and
 * draws each cell's frame, its picture from AlbumImageCache and, in mode 1, the edit marks,
 * handling touches itself. The picture drawn for cell i is whatever the shared cache holds at i;
 * saveBitmapFile renders the same drawing without marks.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.data.MediaItem;
import com.telmenia.googleplay.photodesk.loader.ImageLoadTask;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Draws a page layout's cells. In mode 1 (editing) an empty cell shows an add mark and opens the
 * picture picker when tapped, a filled cell shows a cancel mark that empties it, and a drag pans
 * the cell's picture.
 */
public class MyAlbumLayout extends View {
	/**
	 * Limits passed to ImageLoadTask, so each decoded picture fits within 1250x1500.
	 */
	private static final int IMAGE_MAX_WIDTH = 1250;
	private static final int IMAGE_MAX_HEIGHT = 1500;

	private ArrayList<LayoutCell> mCells = new ArrayList<LayoutCell>();
	private int mMode;
	/**
	 * Copied from ChoosePictureForAlbum's static mCurrentFrame at construction; later changes
	 * reach this view only through setCurrentFrame, and show on the next draw.
	 */
	private int mCurrentFrame = ChoosePictureForAlbum.mCurrentFrame;
	private final Drawable mCancelIcon;
	private final int mTouchSlop;

	private int mTouchIndex = -1;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public MyAlbumLayout( Context context, AttributeSet attrs ) {
		super( context, attrs );
		mCancelIcon = context.getDrawable( R.drawable.icon_cancel );
		mTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
	}

	public void setMode( int mode ) {
		mMode = mode;
		invalidate();
	}

	/**
	 * The list is kept, not copied, so getCell returns the same list and cell edits show on both
	 * sides.
	 */
	public void setCell( ArrayList<LayoutCell> cells ) {
		mCells = cells;
		updateCells();
		invalidate();
	}

	public ArrayList<LayoutCell> getCell() {
		return mCells;
	}

	public void setItem( int index, MediaItem item ) {
		LayoutCell cell = mCells.get( index );
		cell.mItem = item;
		// init runs after the item changes, including when it is cleared to null.
		cell.init();
	}

	/** Decodes the cell's picture into AlbumImageCache and redraws. */
	public void loadImage( int index ) {
		// The cell must have an item; decoding runs on the calling thread.
		String path = mCells.get( index ).mItem.getPath();
		AlbumImageCache.INSTANCE.put( index, new ImageLoadTask( path, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT ).call() );
		invalidate();
	}

	public void setCurrentFrame( int frame ) {
		mCurrentFrame = frame;
	}

	/** The first cell's item that is set, or null. */
	public MediaItem getFirstItem() {
		for ( LayoutCell cell : mCells ) {
			if ( cell.mItem != null ) {
				return cell.mItem;
			}
		}
		return null;
	}

	/** Writes the layout, drawn without the add and cancel marks, as PNG. */
	public void saveBitmapFile( String path ) {
		Bitmap bitmap = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.ARGB_8888 );
		// The bitmap has the view's size, so the view must be laid out first; write errors are
		// only printed.
		drawCells( new Canvas( bitmap ), false );
		try {
			PhotoDeskUtils.writePng( bitmap, path );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		bitmap.recycle();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
		updateCells();
	}

	/** The layout fills the view; the grid's size is the largest right and bottom of its cells. */
	private void updateCells() {
		// Starting at 1 keeps the divisors nonzero for an empty list. Cells ending at right 1 and
		// 2 on a 1000 px wide view give a 500 px column unit.
		int columns = 1;
		int rows = 1;
		for ( LayoutCell cell : mCells ) {
			columns = Math.max( columns, cell.mRight );
			rows = Math.max( rows, cell.mBottom );
		}
		for ( LayoutCell cell : mCells ) {
			// Before layout the size is 0; onSizeChanged runs this again with the real size.
			cell.update( getWidth(), getHeight(), getWidth(), getHeight(), getWidth() / (float)columns, getHeight() / (float)rows );
		}
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		drawCells( canvas, mMode == 1 );
	}

	private void drawCells( Canvas canvas, boolean marks ) {
		for ( int i = 0; i < mCells.size(); i++ ) {
			LayoutCell cell = mCells.get( i );
			// The frame goes first, so a nine-patch frame shows only around the picture.
			if ( mCurrentFrame == 0 ) {
				cell.drawFrame( canvas );
			} else {
				// A fresh drawable is fetched for each cell on each draw, and the resource must be
				// a nine-patch for the cast to hold.
				cell.drawFrame( (NinePatchDrawable)getContext().getDrawable( MyAlbumFrameDialogFragment.itemRes[mCurrentFrame] ), canvas );
			}
			if ( cell.mItem != null ) {
				cell.drawImage( canvas, AlbumImageCache.INSTANCE.get( i ) );
			}
			if ( marks ) {
				if ( cell.mItem == null ) {
					cell.drawAdd( canvas );
				} else {
					cell.drawCancel( canvas, mCancelIcon );
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Outside mode 1 the normal View handling runs, which lets ChooseLayoutForAlbum's click
		// listener fire.
		if ( mMode != 1 ) {
			return super.onTouchEvent( event );
		}
		float x = event.getX();
		float y = event.getY();
		switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				mTouchIndex = -1;
				// There is no break, so where cells overlap, the last one in the list wins.
				for ( int i = 0; i < mCells.size(); i++ ) {
					if ( mCells.get( i ).isBoundary( x, y ) ) {
						mTouchIndex = i;
					}
				}
				mDownX = x;
				mDownY = y;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag starts only past the touch slop, and once started it stays on for the
				// rest of the gesture.
				if ( mTouchIndex != -1 && mCells.get( mTouchIndex ).mItem != null
						&& ( mDragging || Math.hypot( x - mDownX, y - mDownY ) > mTouchSlop ) ) {
					mDragging = true;
					// The offset is measured from the down point, not from the last move;
					// savePostion on release fixes the new position.
					mCells.get( mTouchIndex ).move( x - mDownX, y - mDownY );
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if ( mTouchIndex == -1 ) {
					break;
				}
				LayoutCell cell = mCells.get( mTouchIndex );
				if ( mDragging ) {
					cell.savePostion();
				} else if ( cell.mItem == null ) {
					// Starts PickPictureActivity with request code 0 through the host, so the
					// view's context must be an Activity.
					Intent intent = new Intent( getContext(), PickPictureActivity.class );
					intent.putExtra( "index", mTouchIndex );
					( (Activity)getContext() ).startActivityForResult( intent, 0 );
				} else if ( cell.getCancelRect().contains( (int)x, (int)y ) ) {
					setItem( mTouchIndex, null );
					// The cache slot is cleared too, as drawing reads pictures by index.
					AlbumImageCache.INSTANCE.put( mTouchIndex, null );
					invalidate();
				}
				break;
		}
		// Returning true in mode 1 keeps the move and up events coming to this view.
		return true;
	}
}
