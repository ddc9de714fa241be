/*
 * Shows the saved albums from MyAlbumDBHelper in a grid and lets the user open, add, rename,
 * recolor, re-score and delete them. A tap opens MyAlbumPageActivity, while a long press starts an
 * action mode in which each MyAlbumItem's own selected flag marks the selection. The edit, music
 * and delete actions all find their targets by scanning those flags. Every path leaves selection
 * mode by clearing the flags, and returning pages or the add flow reload the grid from the
 * database. Back and home both go through a yes/no exit dialog before finishing.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenia.googleplay.photodesk.BaseActivity;
import com.telmenia.googleplay.photodesk.MenuTask;
import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.data.FolderItem;
import com.telmenia.googleplay.photodesk.data.MediaObject;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.view.SpenDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumListActivity extends BaseActivity 
															implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Request code for MyAlbumPageActivity; onActivityResult handles it apart from every other
	 * request code.
	 */
	private static final int ALBUM_PAGE 					= 3;
	
	public static final String ALBUM_ID 				= "album_id";
	/**
	 * Indexed by MyAlbumItem.getCoverColor() in getView, so a stored color must be 0 to 9 to pick
	 * one of these ten covers; for example, color 2 shows album_cover3.
	 */
	public static final int[] itemRes = {
										R.drawable.album_cover1, R.drawable.album_cover2,
										R.drawable.album_cover3, R.drawable.album_cover4,
										R.drawable.album_cover5, R.drawable.album_cover6,
										R.drawable.album_cover7, R.drawable.album_cover8,
										R.drawable.album_cover9, R.drawable.album_cover10,
									};
	
	GridView 						  mGridList;
	
	/**
	 * The adapter is built on this same list, so changes to it, such as removals in
	 * deleteToAdapter, show in the grid after notifyDataSetChanged.
	 */
	ArrayList<MyAlbumItem> mArrMyAlbum;
	ArrayList<String> mArrImgPath				= new ArrayList<String>();
	
	MyAlbumItemAdapter 	mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myalbum_list_view);
		
		mGridList = (GridView) findViewById( R.id.gVAlbumGrid );
		mGridList.setOnItemClickListener( this );
		mGridList.setOnItemLongClickListener( this );
		
		// Runs after the listeners are set and may finish the activity at once when the database
		// holds no albums.
		setAdapter();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getPhotoDeskActionBar( );
		getMenuInflater().inflate(R.menu.myalbum_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			showEndWringDialog();
			break;
		case R.id.album_add:
			showAddAlbumTitleFragDialog();
			break;
		default:
			break;
		}
		// Returns true for every item, including ones not handled, so the menu event is always
		// reported as consumed.
		return true;
	}
	
	private void showAddAlbumTitleFragDialog() {
		MyAlbumTitleDialogFragment newFragment = MyAlbumTitleDialogFragment.newInstance(1);
		
		newFragment.show( getFragmentManager(), "dialog" );
		
		// The confirm listener starts ChooseLayoutForAlbum at page 0 with request code 0, which
		// onActivityResult sends to its default branch, so the grid reloads whatever result comes
		// back.
		newFragment.setOnMakeMyAlbumTitleConfirmListener( new MyAlbumTitleDialogFragment.MakeMyAlbumTitleConfirmListener( ) {
			
			@Override
			public void onMakeMyAlbumTitleConfirm(MyAlbumItem myalbum, int type) {
				
				Intent intent = new Intent(MyAlbumListActivity.this, ChooseLayoutForAlbum.class);
				
				intent.putExtra( "album_title", myalbum.getDisplayName() );
				intent.putExtra( "album_page", 0 );
				intent.putExtra( "album_color", myalbum.getCoverColor() );
				intent.putExtra( "album_type", type );
				
				startActivityForResult( intent, 0 );
			}
		} );
	}

	/**
	 * Finishes only when Yes is pressed; No has no listener and just closes the dialog.
	 */
	public void showEndWringDialog(){
		final SpenDialog dialog = new SpenDialog(this);
		dialog.setTitle(getResources().getString(R.string.warning));
		dialog.setLeftBtn(R.string.no, null);
		dialog.setRightBtn(R.string.yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MyAlbumListActivity.this.finish();
			}
		});
		dialog.setContentView(getResources().getString(R.string.myalbum_question_exit), 
				getResources().getDimension(R.dimen.base_text_size));
		
		dialog.show();
	}
	
	void showAlbumTitleFragDialog( ) {
		// Edits the first selected album; the edit action is only shown when exactly one album is
		// selected.
		MyAlbumTitleDialogFragment newFragment = MyAlbumTitleDialogFragment.newInstance(2, getFirstSelectedItem() );
		
		newFragment.show( getFragmentManager(), "dialog" );
		
		newFragment.setOnCoverColorSelectedListener( new MyAlbumTitleDialogFragment.CoverColorSelectedListener() {
			
			@Override
			public void onCoverColorSelected(String albumName, int albumColor) {
				// The update has to run before deselectItems, because updateAlbumName finds its
				// album through the selected flag.
				updateAlbumName(albumName, albumColor);
				
				leaveSelectionMode( );
				deselectItems( );
			}
		} );
	}
	
	void showAlbumMusicFragDialog( ) {
		MyAlbumMusicDialogFragment newFragment = MyAlbumMusicDialogFragment.newInstance(0);
		
		newFragment.show( getFragmentManager(), "dialog" );
		
		newFragment.setOnMusicSelectedListener( new MyAlbumMusicDialogFragment.MusicSelectedListener() {
			
			@Override
			public void onMusicSelected(String musicPath) {
				// Must run before deselectItems, since updateAlbumMusic finds its album through
				// the selected flag.
				updateAlbumMusic(musicPath);
				
				leaveSelectionMode( );
				deselectItems( );
			}
		} );
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the same exit confirmation as the home button instead of closing
		// directly.
		showEndWringDialog();
	}
	
	/**
	 * Builds a fresh list and adapter on each call, which is how the grid reloads. An empty album
	 * list finishes the activity rather than showing an empty grid.
	 */
	private void setAdapter() {
		MyAlbumDBHelper db = new MyAlbumDBHelper( this );
		mArrMyAlbum = db.getMyAlbumAllItem( );
		
		if ( mArrMyAlbum.size() == 0 ) {
			finish( );
		} else {
			mAdapter = new MyAlbumItemAdapter( this, R.layout.myalbum_list_item, mArrMyAlbum );
			mGridList.setAdapter( mAdapter );
		}
	}
	
	public class MyAlbumItemAdapter extends ArrayAdapter<MyAlbumItem> {
		private int mResource;
		private LayoutInflater mInflater;
		
		public MyAlbumItemAdapter(Context context, int resource, List<MyAlbumItem> objects) {
			super(context, resource, objects);
			mResource = resource;
			mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A view is inflated only when none is recycled. Its child views are cached in a
			// ViewHolder stored as the tag, and the padding is set once at inflation.
			if (convertView == null){
				view = mInflater.inflate(mResource, parent, false);
				ViewHolder viewholder = new ViewHolder( (ImageView) view.findViewById( R.id.iVImage ),
						(ImageView) view.findViewById( R.id.iVAlbumCover ),
						(TextView) view.findViewById( R.id.tVTitle ),
						(ImageView) view.findViewById( R.id.iVCheck ));
				view.setTag( viewholder );
				
				view.setPadding( 5, 5, 5, 5 );
			}
			
			
			ViewHolder viewholder = (ViewHolder) view.getTag();
			MyAlbumItem item = getItem(position);
			
			viewholder.ivImage.setImageBitmap( item.getCoverThum() );
			viewholder.ivAlbumCover.setImageResource( itemRes[item.getCoverColor()] );
			viewholder.tvTitle.setText( item.getDisplayName() );
			
			
			// Both branches are needed because recycled views keep their last visibility. The
			// check mark shows only while in selection mode and the item is flagged.
			if ( isSelectedMode() && item.isSelected() ) {
				viewholder.ivCheck.setVisibility( View.VISIBLE );
			} else {
				viewholder.ivCheck.setVisibility( View.GONE );
			}
			
			return view;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// In selection mode a tap toggles the item instead of opening it.
		if ( isSelectedMode() ) {
			boolean noSelect = true;
			MyAlbumItem item = mAdapter.getItem( position );
			
			if ( item.isSelected() ) {
				item.setSelected( false );
				
				// After unselecting, scans for any remaining selection; if none is left, selection
				// mode ends and all flags are cleared.
				for ( int i = 0; i < mAdapter.getCount(); i++ ) {
					if ( mAdapter.getItem( i ).isSelected() ) {
						noSelect = false;
						break;
					}
				}
				
				if ( noSelect ) {
					leaveSelectionMode( );
					
					deselectItems( );
				}
			} else {
				mAdapter.getItem( position ).setSelected( true );
			}
			
			mAdapter.notifyDataSetChanged();
			
			// Re-runs onPrepareActionMode so the menu follows the new selection count.
			invalidateActionMode();
		} else {
			
			// Outside selection mode the tap opens the album, passing its name, id, path,
			// background and music path.
			MyAlbumItem item = mArrMyAlbum.get(position);
			
			
			
			Intent intent = new Intent(MyAlbumListActivity.this, MyAlbumPageActivity.class);
			intent.putExtra("album_name", item.getDisplayName());
			intent.putExtra("album_id", item.getId());
			intent.putExtra("album_path", item.getPath());
			intent.putExtra("background", item.getBackground());
			intent.putExtra("music_path", item.getMusicPath());
			startActivityForResult(intent, ALBUM_PAGE);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
		// Only starts selection mode when not already in it. Returning true consumes the long
		// press, so no item click follows it.
		if ( !isSelectedMode() ) {
			MyAlbumItem item = mArrMyAlbum.get(position);
			// Flags are all cleared whenever selection mode ends, so this toggle normally selects
			// the pressed album.
			item.setSelected( !item.isSelected() );
			
			startSelectionMode( mEditModeCallback );
			
			mAdapter.notifyDataSetChanged();
		}
		
		return true;
	}
	
	ActionMode.Callback mEditModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Edit and music change stay visible only for a single selection, while delete is
			// always visible; with two albums selected, only delete shows. With none selected, it
			// returns before touching the menu.
			ArrayList<MyAlbumItem> items = getSelectedItems( );

			int selectionItemCount = items.size();
			
			if (selectionItemCount == 0) {
				return false;
			}
			
			boolean isSingleSelect = selectionItemCount == 1;
			
			for (int i = 0; i < menu.size(); i++) {
				int menuId = menu.getItem(i).getItemId();
				
				MenuItem menuItem = menu.getItem(i);
				
				if(menuId == R.id.myalbum_list_edit){
					if ( isSingleSelect ) {
						menuItem.setVisible(true);
					} else {
						menuItem.setVisible(false);
					}
				}else if(menuId == R.id.myalbum_list_delete) {
					menuItem.setVisible(true);
				}else if(menuId == R.id.myalbum_list_music_change) {
					if ( isSingleSelect ) {
						menuItem.setVisible(true);
					} else {
						menuItem.setVisible(false);
					}
				}
			}
		
			return false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Any way the action mode ends clears all selected flags, so none carry over to the
			// next selection.
			leaveSelectionMode( );
			
			deselectItems( );
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.myalbum_edit_menu, menu);
			return true;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int menuId = item.getItemId();
			
			switch( menuId ) {
			case R.id.myalbum_list_edit:
				showAlbumTitleFragDialog( );
				break;
			case R.id.myalbum_list_delete:
				deleteAlbum( );
				
				break;
			case R.id.myalbum_list_music_change:
				showAlbumMusicFragDialog( );
				
				break;
			}
			
			return false;
		}
	};
	
	/**
	 * Walks the adapter in order and returns the first flagged album, or null when none is
	 * flagged.
	 */
	public MyAlbumItem getFirstSelectedItem() {
		int itemCnt = mAdapter.getCount( );
		
		for ( int index = 0; index < itemCnt; index++ ) {
			MyAlbumItem item = mAdapter.getItem(index);
			
			if ( item.isSelected() ) {
				return item;
			}
		}
		
		return null;
	}
	
	public void deselectItems() {
		// The list is null before setAdapter has run. When it is set, the adapter is notified so
		// the check marks disappear.
		if ( mArrMyAlbum != null ) {
			for ( MyAlbumItem item : mArrMyAlbum ) {
				item.setSelected( false );
			}
			
			mAdapter.notifyDataSetChanged( );
		}
	}
	
	private void deleteAlbum() {
		Toast.makeText(this, "deleteAlbum", Toast.LENGTH_SHORT).show();
		
		// Gathers the flagged albums as MediaObjects for MenuTask, which runs the delete flow for
		// R.id.delete and reports back through mOperationListener.
		ArrayList<MediaObject> deleteItems = new ArrayList<MediaObject>();
		
		for ( MyAlbumItem item : mArrMyAlbum ) {
			if ( item.isSelected() ) {
				deleteItems.add( item );
			}
		}
		
		MenuTask menuTask = new MenuTask( this, mOperationListener );
		
		menuTask.setSelectedItems( deleteItems );
		menuTask.onItemClicked( R.id.delete );
	}
	
	MenuTask.OnOperationListener mOperationListener = new MenuTask.OnOperationListener() {
		
		@Override
		public void onDone(long menuId, FolderItem selectedFolder,
				ArrayList<MediaObject> selectedItems, ArrayList<MediaObject> doneItems,
				boolean canceled) {
			
			// deleteAlbumsFromDB finds its targets through the selected flags, so it must run
			// before anything clears the selection. A canceled delete removes nothing.
			if ( menuId == R.id.delete && !canceled ) {
				deleteAlbumsFromDB( );
				
				deselectItems( );
			}
			
			// Runs for every operation, canceled or not, so the action mode ends and no flags
			// remain.
			leaveSelectionMode( );
			deselectItems( );
			
			mAdapter.notifyDataSetChanged( );
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ALBUM_PAGE:
			// Reloads from the page activity only on RESULT_OK with an album_id extra other than
			// -1; all other request codes, such as 0 from the add flow, always reload.
			if(resultCode == RESULT_OK && data.getLongExtra(ALBUM_ID, -1) != -1){
				setAdapter();
			}
			break;
			default:
				setAdapter();
				break;
		}
	}
	
	/**
	 * Removes from the shared list every album whose id matches one in deleteItems.
	 */
	protected void deleteToAdapter(ArrayList<MyAlbumItem> deleteItems) {
		synchronized(mArrMyAlbum) {
			for ( int i = 0; i < mArrMyAlbum.size(); i++ ) {
				
				for ( int j = 0; j < deleteItems.size(); j++ ) {
					if ( mArrMyAlbum.get( i ).getId() == deleteItems.get( j ).getId() ) {
						// Removing shifts the next album into index i, so i-- makes the outer loop
						// look at index i again. For example, deleting index 1 of [A,B,C] moves C
						// to index 1, which is checked next.
						mArrMyAlbum.remove( i );
						i--;
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Counts flags over mArrMyAlbum, the same list the adapter holds.
	 */
	public int getSelectedItemCount() {
		int selectCount = 0;
		
		for ( MyAlbumItem item : mArrMyAlbum ) {
			if ( item.isSelected() ) {
				selectCount++;
			}
		}
		
		return selectCount;
	}
	
	/**
	 * Returns the flagged albums in adapter order, or an empty list when none is flagged.
	 */
	public ArrayList<MyAlbumItem> getSelectedItems() {
    	ArrayList<MyAlbumItem> selectedItems = new ArrayList<MyAlbumItem>();
    	
    	int itemCnt = mAdapter.getCount( );
    	
    	for ( int index = 0; index < itemCnt; index++ ) {
    		MyAlbumItem item = mAdapter.getItem(index);
    		
    		if ( item.isSelected() ) {
    			selectedItems.add( item );
    		}
    	}
    	
    	return selectedItems;
    }
	
	/**
	 * Changes the in-memory album first and then writes it to the database. The grid repaints when
	 * the caller's deselectItems notifies the adapter.
	 */
	private void updateAlbumName( String albumTitle, int albumColor ) {
		MyAlbumDBHelper db = new MyAlbumDBHelper( this );
		MyAlbumItem albumItem = getFirstSelectedItem();
		
		albumItem.setDisplayName( albumTitle );
		albumItem.setCoverColor( albumColor );
		
		db.updateAlbum( albumItem );
	}
	
	/**
	 * For each selected album, it looks the database id up by display name rather than using
	 * item.getId(), then removes the album row and its pages. Afterwards it drops the albums from
	 * the in-memory list.
	 */
	private void deleteAlbumsFromDB() {
		MyAlbumDBHelper db = new MyAlbumDBHelper( this );
		ArrayList<MyAlbumItem> items = getSelectedItems();
		
		for ( MyAlbumItem item : items ) {
			long albumId = db.getAlbumId( item.getDisplayName() );

			db.removeAlbum( albumId );
			db.removeAlbumPages( albumId );
		}
		
		deleteToAdapter(items);
		
	}
	
	private void updateAlbumMusic(String musicPath) {
		MyAlbumDBHelper db = new MyAlbumDBHelper( this );
		MyAlbumItem albumItem = getFirstSelectedItem();
		
		albumItem.setMusicPath( musicPath );
		
		db.updateAlbum( albumItem );
	}
	
	/**
	 * Caches a grid cell's child views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		final ImageView ivImage;
		final ImageView ivAlbumCover;
		final TextView tvTitle;
		final ImageView ivCheck;
		
		public ViewHolder( ImageView ivImage, ImageView ivAlbumCover, TextView tvTitle, ImageView ivCheck ) {
			this.ivImage = ivImage;
			this.ivAlbumCover = ivAlbumCover;
			this.tvTitle = tvTitle;
			this.ivCheck = ivCheck;
		}
	}
}
