/*
 * Models one cell of an album page: its corners in grid units, the media item shown in it, and
 * that item's pan offsets. update() turns the corners into a pixel rectangle, centred in the
 * parent and inset by padding. Every draw and hit-test method uses that rectangle, so update must
 * run before them. drawImage crops the bitmap to the cell's aspect ratio and pans the crop by the
 * move offsets, which move() sets during a drag and savePostion() commits. Item, corners and
 * offsets travel through a Parcel; the rectangle does not.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telmenia.googleplay.photodesk.data.MediaItem;

public class LayoutCell implements Parcelable {
	/**
	 * The stroke is centred on the rectangle edge, so half of it falls inside the cell.
	 */
	private static final int STROKE_WIDTH = 7;
	/**
	 * The nine-patch frame reaches this many pixels beyond each side of the cell.
	 */
	private static final int FRAME_SIZE = 4;
	/**
	 * Lower bound for the inset returned by getPaddingeSize.
	 */
	private static final int MIN_PADDING = 6; // px
	
	public static final Parcelable.Creator<LayoutCell> CREATOR = new Parcelable.Creator<LayoutCell>() {
		public LayoutCell createFromParcel(Parcel parcel) {
			return new LayoutCell(parcel);
		}

		@Override
		public LayoutCell[] newArray(int size) {
			return new LayoutCell[size];
		}
	};

	/**
	 * Static, so setFrameColor changes the border of every cell; the default is semi-transparent
	 * white.
	 */
	private static int sFrameColor = Color.parseColor( "#aaffffff" );
	int mLayoutWidth;
	int mLayoutHeight;
	float mCellWidth;
	float mCellHeight;

	MediaItem mItem;
	boolean mSelected;
	boolean mCancel;

	private RectF mCellRect = new RectF();
	/**
	 * Corners in grid units; update multiplies them by the cell width and height.
	 */
	int mLeft;
	int mTop;
	int mRight;
	int mBottom;

	/**
	 * Committed pan offset in bitmap pixels; the mMove pair below is the live offset during a
	 * drag, which drawImage keeps at 0 or below.
	 */
	int mCurrentX;
	int mCurrentY;
	int mMoveX;
	int mMoveY;

	public LayoutCell( int l, int t, int r, int b ) {
		mLeft = l;
		mTop = t;
		mRight = r;
		mBottom = b;
	}

	/**
	 * Reads in the same order writeToParcel writes: item, left, right, top, bottom, then the
	 * current and move offsets. The two methods must change together, and mCellRect stays empty
	 * until update runs.
	 */
	public LayoutCell( Parcel parcel ) {
		mItem = parcel.readParcelable( MediaItem.class.getClassLoader() );
		mLeft = parcel.readInt();
		mRight = parcel.readInt();
		mTop = parcel.readInt();
		mBottom = parcel.readInt();
		mCurrentX = parcel.readInt();
		mCurrentY = parcel.readInt();
		mMoveX = parcel.readInt();
		mMoveY = parcel.readInt();
	}

	public static void setFrameColor( int color ) {
		sFrameColor = color;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeParcelable( mItem, 0 );
		parcel.writeInt( mLeft );
		parcel.writeInt( mRight );
		parcel.writeInt( mTop );
		parcel.writeInt( mBottom );
		parcel.writeInt( mCurrentX );
		parcel.writeInt( mCurrentY );
		parcel.writeInt( mMoveX );
		parcel.writeInt( mMoveY );
	}

	/**
	 * Offsets are measured from where the drag began; for example, current -40 and offset 15.6
	 * give (int)15, so move is -25.
	 */
	public void move( float offsetX, float offsetY ) {
		mMoveX = mCurrentX + (int)offsetX;
		mMoveY = mCurrentY + (int)offsetY;
		Log.i( "LayoutCell", "::: moveX : " + offsetX + " mCurrentX : " + mCurrentX + " mMoveX : " + mMoveX );
	}

	public void savePostion() {
		
		// Reduces to mCurrentX = mMoveX, committing the live offset, including any clamping
		// drawImage applied.
		mCurrentX = mCurrentX - (mCurrentX-mMoveX);
		mCurrentY = mCurrentY - (mCurrentY-mMoveY);
		
	}

	public void drawFrame( NinePatchDrawable frame, Canvas canvas ) {
		frame.setBounds( (int)mCellRect.left - FRAME_SIZE, (int)mCellRect.top - FRAME_SIZE, (int)mCellRect.right + FRAME_SIZE, (int)mCellRect.bottom + FRAME_SIZE );
		frame.draw( canvas );
	}
	
	public void drawFrame( Canvas canvas ) {
		Paint border = new Paint( Paint.ANTI_ALIAS_FLAG );
		border.setStyle( Paint.Style.STROKE );
		border.setStrokeWidth( STROKE_WIDTH );
		border.setStrokeJoin( Paint.Join.ROUND );
		
		border.setColor( sFrameColor );
		canvas.drawRect( mCellRect, border );
	}
	
	/**
	 * Does nothing for a null bitmap.
	 */
	public void drawImage( Canvas canvas, Bitmap decodedBitmap ) {
		if( decodedBitmap != null ) {
			int decodedImageWidth = decodedBitmap.getWidth();
			int decodedImageHeight = decodedBitmap.getHeight();
			
			float dst_width = mCellRect.width();
			float dst_height = mCellRect.height();
			
			int left = 0;
			int top = 0;			
			int right = decodedImageHeight;
			int bottom = decodedImageWidth;
			
			// Picks the largest source area with the cell's aspect ratio. A wide cell first takes
			// the full width and a tall cell the full height, switching axis if the other side
			// overflows. For example, a 1000x800 bitmap in a 300x200 cell gives a 1000x666 crop.
			if( dst_width >= dst_height ) {
				right = decodedImageWidth;
				bottom = (int)(decodedImageWidth*dst_height/dst_width);
				
				if( bottom > decodedImageHeight ) {
					bottom = decodedImageHeight;
					right = (int)(decodedImageHeight*dst_width/dst_height);
				}				
			} 
			else {
				bottom = decodedImageHeight;
				right = (int)(decodedImageHeight*dst_width/dst_height);
				
				if( right > decodedImageWidth ) {
					right = decodedImageWidth;
					bottom = (int)(decodedImageWidth*dst_height/dst_width);
				}
			}
			
			// On first draw, center the visible region on the image.
			if( mMoveX == 0 && mMoveY == 0 && mCurrentX == 0 && mCurrentY == 0 ) {
				// For that example, mMoveX = 0 and mMoveY = (666-800)/2 = -67, so the crop covers
				// rows 67 to 733. This also runs after init() resets the offsets.
				mMoveX = mCurrentX = (right - decodedImageWidth)/2;
				mMoveY = mCurrentY = (bottom - decodedImageHeight)/2;
			}
			
			// Keeps the crop inside the bitmap: a positive offset becomes 0, and one below right
			// minus width is raised to it. Offsets therefore stay between right-width and 0, and
			// the same rule applies to Y below.
			if( left - mMoveX < 0 ) {
				mMoveX = 0;
			}
			else if( right - mMoveX > decodedImageWidth ) {
				mMoveX = (decodedImageWidth == right) ? 0 : right - decodedImageWidth;
			}
			
			if( top - mMoveY < 0 ) {
				mMoveY = 0;
			} 
			else if( bottom - mMoveY > decodedImageHeight ) {
				mMoveY = (decodedImageHeight == bottom) ? 0 : bottom - decodedImageHeight;
			}
						
			// The negative offset shifts the source window right or down, and drawBitmap scales
			// that window into mCellRect.
			Rect strech = new Rect( left - mMoveX, top - mMoveY, right - mMoveX, bottom - mMoveY );
			canvas.drawBitmap( decodedBitmap, strech, mCellRect, null );
		}
	}
	
	/**
	 * Hit test in view coordinates; it needs update to have set mCellRect.
	 */
	public boolean isBoundary( float x, float y ) {
		return mCellRect.contains( x, y );
	}

	public void update( int parentWidth, int parentHeight, int layoutWidth, int layoutHeight, float cellWidth, float cellHeight ) {
		mLayoutWidth = layoutWidth;
		mLayoutHeight = layoutHeight;
		
		mCellWidth = cellWidth;
		mCellHeight = cellHeight;
		

		// Halves are taken in int before widening to float; for example, parent 1080 and layout
		// 1000 give 540-500 = 40.
		float originX = parentWidth/2 - layoutWidth/2; 
		float originY = parentHeight/2 - layoutHeight/2;
		float padding = getPaddingeSize();

		// 4개의 변의 각 좌표에 승수를 곱해 상대 좌표를 구한 뒤, 원점을 더해 절대좌표로 바꿀 수 있도록 한다.
		mCellRect.set( mLeft*cellWidth + originX + padding, 
				mTop*cellHeight + originY + padding, 
				mRight*cellWidth + originX - padding, 
				mBottom*cellHeight + originY - padding );
	}

	/**
	 * Integer division: a smaller side of 600 gives 7, and a smaller side of 400 gives 5, which is
	 * raised to 6.
	 */
	public float getPaddingeSize() {
		return Math.max( Math.min( mLayoutHeight, mLayoutWidth )/80, MIN_PADDING );
	}

	public void drawAdd( Canvas canvas ) {
		// Fixed pixel sizes: a 50 px radius circle and a 50 px cross, whatever the cell size.
		int r = 50;
		Paint add = new Paint( Paint.ANTI_ALIAS_FLAG );
		add.setStyle( Paint.Style.STROKE );		
		add.setStrokeWidth( STROKE_WIDTH );
		add.setColor( Color.parseColor( "#ffffff" ) );
		
		float centerX = mCellRect.left+(mCellRect.right-mCellRect.left)/2;
		float centerY = mCellRect.top+(mCellRect.bottom-mCellRect.top)/2;
		canvas.drawCircle( centerX, centerY, r, add );
		
		add.setStrokeWidth( STROKE_WIDTH*2 );
		add.setStrokeCap( Paint.Cap.ROUND );
		canvas.drawLine( centerX-25, centerY, centerX+25, centerY, add );
		canvas.drawLine( centerX, centerY-25, centerX, centerY+25, add );
	}

	public void drawCancel( Canvas canvas, Drawable icon_cancel ) {
		icon_cancel.setBounds( getCancelRect() );
		icon_cancel.draw( canvas );
	}

	/**
	 * A 38 px square, inset 12 px from the cell's top-right corner; the same rectangle serves
	 * drawing and touch checks.
	 */
	public Rect getCancelRect() {
		int size = 38;
		int padding = 12;
		return new Rect( (int)mCellRect.right-padding-size,  (int)mCellRect.top+padding, (int)mCellRect.right-padding, (int)mCellRect.top+padding+size );
	}

	/**
	 * All zero offsets make the next drawImage re-centre the crop.
	 */
	public void init() {
		mMoveX = 0;
		mMoveY = 0;
		
		mCurrentX = 0;
		mCurrentY = 0;
	}

	/**
	 * Scales the live offset when the bitmap is swapped for one of another size; for example, -40
	 * with width 500 to 1000 gives -80. Integer division truncates toward zero, the mCurrent pair
	 * is not touched, and a null bitmap leaves everything as it was.
	 */
	public void updateMovePostion( Bitmap before, Bitmap after ) {
		if( before == null || after == null )
			return;
		
		int beforeWidth = before.getWidth();
		int beforeHeight = before.getHeight();
		
		int currentWidth = after.getWidth();
		int currentHeight = after.getHeight();
		
		mMoveX = (mMoveX*currentWidth)/beforeWidth;
		mMoveY = (mMoveY*currentHeight)/beforeHeight;
	}
}
