/*
 * A SQLiteOpenHelper over myalbum.db with an album table and an album_page table tied to albums by
 * album_id. Reads map album rows to MyAlbumItem, decoding the thumbnail blob, and page rows to
 * MyAlbumPageItem; writes build ContentValues from the same items. Every public call opens the
 * database, runs one statement and closes the helper in a finally block.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.data.MyAlbumPageItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Albums and their pages. An album row holds its cover thumbnail as PNG bytes. Each call closes
 * the database when it is done, as callers make a helper for each use.
 */
public class MyAlbumDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "myalbum.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_ALBUM = "album";
	private static final String TABLE_PAGE = "album_page";

	/**
	 * This order fixes the cursor indexes queryAlbums reads: 0 for _id through 6 for thumbnail.
	 */
	private static final String ALBUM_COLUMNS = "_id, name, path, music, color, background, thumbnail";

	public MyAlbumDBHelper( Context context ) {
		super( context, DB_NAME, null, DB_VERSION );
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL( "CREATE TABLE " + TABLE_ALBUM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
				+ "path TEXT, music TEXT, color INTEGER, background INTEGER, thumbnail BLOB)" );
		// album_id holds an album's _id with no foreign key, so deleting an album row leaves its
		// pages until removeAlbumPages runs.
		db.execSQL( "CREATE TABLE " + TABLE_PAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER NOT NULL, "
				+ "page_index INTEGER, name TEXT)" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
	}

	/** The id of the album with this title, or -1 when there is none. */
	public long getAlbumId( String title ) {
		Cursor cursor = getReadableDatabase().rawQuery( "SELECT _id FROM " + TABLE_ALBUM + " WHERE name = ?", new String[] { title } );
		try {
			// name has no unique constraint; with duplicate titles the first row SQLite returns
			// wins.
			return cursor.moveToFirst() ? cursor.getLong( 0 ) : -1;
		} finally {
			cursor.close();
			// The cursor is closed before the helper, in the finally block, so both happen on a
			// failed read too.
			close();
		}
	}

	/** The album with this id, or null. */
	public MyAlbumItem getMyAlbumItem( long id ) {
		ArrayList<MyAlbumItem> items = queryAlbums( "_id = ?", new String[] { String.valueOf( id ) } );
		return items.isEmpty() ? null : items.get( 0 );
	}

	public ArrayList<MyAlbumItem> getMyAlbumAllItem() {
		return queryAlbums( null, null );
	}

	private ArrayList<MyAlbumItem> queryAlbums( String selection, String[] args ) {
		ArrayList<MyAlbumItem> items = new ArrayList<MyAlbumItem>();
		// Sorting by _id gives creation order, since AUTOINCREMENT ids only grow.
		Cursor cursor = getReadableDatabase().query( TABLE_ALBUM, ALBUM_COLUMNS.split( ", " ), selection, args, null, null, "_id" );
		try {
			while ( cursor.moveToNext() ) {
				MyAlbumItem item = new MyAlbumItem( cursor.getLong( 0 ), cursor.getString( 1 ), cursor.getString( 2 ),
						cursor.getString( 3 ), cursor.getInt( 4 ), cursor.getInt( 5 ) );
				byte[] thumbnail = cursor.getBlob( 6 );
				if ( thumbnail != null ) {
					// A blob that fails to decode gives a null cover, the same as no blob.
					item.setCoverThum( BitmapFactory.decodeByteArray( thumbnail, 0, thumbnail.length ) );
				}
				items.add( item );
			}
		} finally {
			cursor.close();
			close();
		}
		return items;
	}

	private ContentValues albumValues( MyAlbumItem item ) {
		ContentValues values = new ContentValues();
		values.put( "name", item.getDisplayName() );
		values.put( "path", item.getPath() );
		values.put( "music", item.getMusicPath() );
		values.put( "color", item.getCoverColor() );
		values.put( "background", item.getBackground() );
		Bitmap thumbnail = item.getCoverThum();
		if ( thumbnail != null ) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The quality value is ignored for lossless PNG.
			thumbnail.compress( Bitmap.CompressFormat.PNG, 100, png );
			// Leaving the key out when the bitmap is null is what lets an update keep the stored
			// cover; an insert then stores NULL.
			values.put( "thumbnail", png.toByteArray() );
		}
		return values;
	}

	/** The new album's id, or -1. */
	public long insertMyAlbum( MyAlbumItem item ) {
		try {
			return getWritableDatabase().insert( TABLE_ALBUM, null, albumValues( item ) );
		} finally {
			close();
		}
	}

	/** A null cover thumbnail keeps the stored one. */
	public int updateAlbum( MyAlbumItem item ) {
		try {
			return getWritableDatabase().update( TABLE_ALBUM, albumValues( item ), "_id = ?", new String[] { String.valueOf( item.getId() ) } );
		} finally {
			close();
		}
	}

	public void removeAlbum( long id ) {
		// Only the album row is removed; removeAlbumPages removes its pages.
		delete( TABLE_ALBUM, "_id", id );
	}

	/** The highest page index of the album, 0 when it has no pages. */
	public int getMaxPageIndex( long albumId ) {
		// MAX over no matching rows still yields one row, holding NULL.
		Cursor cursor = getReadableDatabase().rawQuery( "SELECT MAX(page_index) FROM " + TABLE_PAGE + " WHERE album_id = ?",
				new String[] { String.valueOf( albumId ) } );
		try {
			return cursor.moveToFirst() ? cursor.getInt( 0 ) : 0;
		} finally {
			cursor.close();
			close();
		}
	}

	/** The new page's id, or -1. */
	public long insertPage( long albumId, int index, String name ) {
		ContentValues values = new ContentValues();
		values.put( "album_id", albumId );
		// page_index is only used for ordering; nothing here keeps it unique within an album.
		values.put( "page_index", index );
		values.put( "name", name );
		try {
			return getWritableDatabase().insert( TABLE_PAGE, null, values );
		} finally {
			close();
		}
	}

	/** The album's pages in page index order. */
	public ArrayList<MyAlbumPageItem> getMyAlbumPageItem( long albumId ) {
		ArrayList<MyAlbumPageItem> pages = new ArrayList<MyAlbumPageItem>();
		// Sorted by page_index; pages that share an index come in no set order.
		Cursor cursor = getReadableDatabase().query( TABLE_PAGE, new String[] { "_id", "name" },
				"album_id = ?", new String[] { String.valueOf( albumId ) }, null, null, "page_index" );
		try {
			while ( cursor.moveToNext() ) {
				pages.add( new MyAlbumPageItem( cursor.getLong( 0 ), cursor.getString( 1 ) ) );
			}
		} finally {
			cursor.close();
			close();
		}
		return pages;
	}

	public void removeAlbumPages( long albumId ) {
		delete( TABLE_PAGE, "album_id", albumId );
	}

	public void removeAlbumPage( long pageId ) {
		delete( TABLE_PAGE, "_id", pageId );
	}

	private void delete( String table, String column, long id ) {
		try {
			// The id is bound as a string; the column's integer affinity makes the comparison
			// numeric.
			getWritableDatabase().delete( table, column + " = ?", new String[] { String.valueOf( id ) } );
		} finally {
			close();
		}
	}
}
