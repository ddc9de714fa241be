package com.telmenia.googleplay.photodesk;

import android.content.Context;
import android.os.AsyncTask;

import com.telmenia.googleplay.photodesk.data.FolderItem;
import com.telmenia.googleplay.photodesk.data.MediaObject;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Carries out a menu action on the selected items off the main thread and reports it to the
 * listener on the main thread. Delete removes each item's file, or its folder with all it holds;
 * screenshot hands on the app's folder, made if missing, for the caller to write into.
 */
public class MenuTask {
	private final OnOperationListener mListener;
	private ArrayList<MediaObject> mSelectedItems = new ArrayList<MediaObject>();

	public interface OnOperationListener {
		void onDone( long menuId, FolderItem selectedFolder, ArrayList<MediaObject> selectedItems,
				ArrayList<MediaObject> doneItems, boolean canceled );
	}

	public MenuTask( Context context, OnOperationListener listener ) {
		mListener = listener;
	}

	public void setSelectedItems( ArrayList<MediaObject> items ) {
		mSelectedItems = new ArrayList<MediaObject>( items );
	}

	public void setSelectedItems( MediaObject item ) {
		mSelectedItems = new ArrayList<MediaObject>();
		mSelectedItems.add( item );
	}

	public void onItemClicked( final int menuId ) {
		new AsyncTask<Void, Void, FolderItem>() {
			private final ArrayList<MediaObject> mDoneItems = new ArrayList<MediaObject>();

			@Override
			protected FolderItem doInBackground( Void... params ) {
				if ( menuId == R.id.delete ) {
					for ( MediaObject item : mSelectedItems ) {
						if ( delete( new File( item.getPath() ) ) ) {
							mDoneItems.add( item );
						}
					}
					return null;
				}
				File folder = new File( PhotoDeskUtils.getDefualtFodler() );
				folder.mkdirs();
				return new FolderItem( folder.getPath() );
			}

			@Override
			protected void onPostExecute( FolderItem folder ) {
				mListener.onDone( menuId, folder, mSelectedItems, mDoneItems, false );
			}
		}.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR );
	}

	private static boolean delete( File file ) {
		File[] children = file.listFiles();
		if ( children != null ) {
			for ( File child : children ) {
				delete( child );
			}
		}
		return file.delete();
	}
}
