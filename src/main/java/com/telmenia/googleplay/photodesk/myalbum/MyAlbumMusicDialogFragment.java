/*
 * Builds a single-choice music picker from the device's audio library and reports the chosen file
 * path to a listener. The list starts with a "not exist" entry whose path is null, followed by
 * MediaStore audio outside the recording directory. Tapping a row other than the first previews it
 * through one MediaPlayer at the current music-stream volume. Select stops playback and reports
 * the path at the last tapped index, and Cancel only stops playback. The player is stopped on
 * pause and released on destroy.
 */
package com.telmenia.googleplay.photodesk.myalbum;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telmenia.googleplay.photodesk.PasswordDialog;
import com.telmenia.googleplay.photodesk.R;
import com.telmenia.googleplay.photodesk.data.MyAlbumItem;
import com.telmenia.googleplay.photodesk.util.FileControlUtil;
import com.telmenia.googleplay.photodesk.view.SpenDialog;

import java.io.IOException;
import java.util.ArrayList;

public class MyAlbumMusicDialogFragment extends DialogFragment {
	/**
	 * Created or reset in onCreateDialog and released and nulled in onDestroy; every row tap
	 * resets it before loading a new source.
	 */
	private MediaPlayer mMediaPlayer;
	
	SpenDialog mMusicDialog;
	PasswordDialog mPassDialog;
	MyAlbumMediaDatas mMyAlbumMediaData;
	
	/**
	 * Read only when Select is clicked, so it may be set after show(), as the album list does.
	 */
	MusicSelectedListener mMusicSelectedListener;
	
	/**
	 * Stores only the type in the fragment arguments.
	 */
	public static MyAlbumMusicDialogFragment newInstance(int type) {
		MyAlbumMusicDialogFragment frag = new MyAlbumMusicDialogFragment();
		Bundle args = new Bundle();
        args.putInt("type", type);
        
        frag.setArguments(args);
        return frag;
	}
	
	/**
	 * Also stores the album's display name and cover color in the arguments.
	 */
	public static MyAlbumMusicDialogFragment newInstance(int type, MyAlbumItem myalbum) {
		MyAlbumMusicDialogFragment frag = new MyAlbumMusicDialogFragment();
		Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("album_name", myalbum.getDisplayName() );
        args.putInt("album_color", myalbum.getCoverColor() );
        
        frag.setArguments(args);
        return frag;
	}
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		// A new MyAlbumMediaDatas queries MediaStore each time the dialog is created, and its
		// selected index starts at 0.
		mMyAlbumMediaData = new MyAlbumMediaDatas();
		
		if(mMediaPlayer==null){
			mMediaPlayer = new MediaPlayer();
		}else{
			mMediaPlayer.reset();
		}
		
		String[] mediaList = new String[mMyAlbumMediaData.getTitles().size()];
		mMyAlbumMediaData.getTitles().toArray(mediaList);
		AudioManager audio = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		// The current music-stream volume as a fraction of its maximum, used as the preview volume
		// on both channels; for example, volume 5 of 15 gives about 0.33.
		final float vol = (float)audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int seletedIdx = mMyAlbumMediaData.getIdx();
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_dlg, null);
		
		ArrayList<String> titles = new ArrayList<String>();
		for(int i=0; i<mediaList.length; i++){
			titles.add(mediaList[i]);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, titles);
		
		ListView list = (ListView)v.findViewById(R.id.folder_list);
		list.setAdapter(adapter);
		// The initial index is 0, so the placeholder row starts checked.
		list.setItemChecked(seletedIdx, true);
		
		mMusicDialog = new SpenDialog(getActivity());
		mMusicDialog.setContentView(v);
		mMusicDialog.setTitle(R.string.music);
		mMusicDialog.setRightBtn(R.string.select, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyAlbumMediaData.setIdx(mMyAlbumMediaData.getIdx());
				mMediaPlayer.stop();
				
				if ( mMusicSelectedListener != null ) {
					// Reports the path at the last tapped row; the placeholder row reports a null
					// path.
					mMusicSelectedListener.onMusicSelected( mMyAlbumMediaData.getPath(mMyAlbumMediaData.getIdx()) );
				}
				
				mMusicDialog.dismiss();
			}
		});
		
		mMusicDialog.setLeftBtn(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMediaPlayer.stop();
				mMusicDialog.dismiss();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is stored on every tap so Select uses the last tapped row. Row 0 has a
				// null path and is never played.
				mMyAlbumMediaData.setIdx(position);
				mMediaPlayer.reset();
				if(position != 0){
					// If any step fails, the stack trace is printed and nothing plays, but the row
					// stays selected.
					try {
						mMediaPlayer.setDataSource(mMyAlbumMediaData.getPath(position));
						mMediaPlayer.prepare();
						mMediaPlayer.setVolume(vol, vol);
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
		});
		
		return mMusicDialog;
	}

	@Override
    public void onStop() {
        super.onStop();
    }

	@Override
	public void onDestroy() {
		// Releases the player's native resources; nulling it lets the lifecycle methods skip it
		// afterwards.
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if(mMediaPlayer!=null){
			mMediaPlayer.isPlaying();
		}
		super.onResume();
	}
	
	@Override
    public void onPause(){
		// Stops only when playing, so a preview does not keep going while the fragment is paused.
		if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
		}
		super.onPause();
    }
	
	/**
	 * Keeps titles and paths in two parallel lists that share an index, plus the index of the
	 * chosen row.
	 */
	class MyAlbumMediaDatas {
		private String mVoicePath;
		private ArrayList<String> mMediaTitles = new ArrayList<String>();
		private ArrayList<String> mMediaPaths = new ArrayList<String>();
		private int mSelectedMediaIdx = 0;
		
		public MyAlbumMediaDatas(){
			initAudioData();
		}
		/** initialize audio data */
		public void initAudioData(){
			//add title and path of not exist audio
			setPath(null);
			// The path and title are added together so both lists stay the same length and index 0
			// is the placeholder.
			setTitle(getResources().getString(R.string.not_exist));
			
			String[] cursorCols = new String[] {
			    MediaStore.Audio.Media._ID, 
			    MediaStore.Audio.Media.TITLE, 
			    MediaStore.Audio.Media.DATA, 
			    MediaStore.Audio.Media.MIME_TYPE
			};
			
			// query cursor and get index
			Cursor cur;
			// If the query throws or gives no cursor, only the placeholder entry remains.
			try{
				cur = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					    cursorCols, null, null, null);
			}catch ( Exception e ){
				Log.e("",e.getLocalizedMessage());
				return;
			}
			if(cur == null){
				return;
			}
			
			int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int dataColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
			
			//skip audio files in the recording directory
			String recordDirPath = FileControlUtil.getFileDirPath(FileControlUtil.getRecordFilePath());
			// Adds each audio row unless its file path contains the recording directory path,
			// always adding the path before the title.
			while (cur.moveToNext()){
				String path = cur.getString(dataColumn);
				if(!path.contains(recordDirPath)){
					setPath(cur.getString(dataColumn));
					setTitle(cur.getString(titleColumn));
				}
			}
			cur.close();
		}
		
		//set media title
		public void setTitle(String title){
			mMediaTitles.add(title);
		}
		
		/**
		 * Throws IndexOutOfBoundsException for an index outside the list.
		 */
		public String getTitle(int idx){
			return mMediaTitles.get(idx);
		}
		
		public ArrayList<String> getTitles(){
			return mMediaTitles;
		}
		
		//set media path
		public void setPath(String path){
			mMediaPaths.add(path);
		}
		
		/**
		 * Index 0 returns the placeholder's null path.
		 */
		public String getPath(int idx){
			return mMediaPaths.get(idx);
		}
		
		//get voice media path
		public String getVoicePath(){
			return mVoicePath;
		}
		
		/** set voice path */
		public void setVoicePath(String voicePath){
			mVoicePath = voicePath;
		}
		
		//set selected index
		public void setIdx(int idx){
			mSelectedMediaIdx = idx;
		}
		
		public int getIdx(){
			return mSelectedMediaIdx;
		}
	}
	
	/**
	 * Receives the chosen file path when Select is pressed; the path is null for the placeholder
	 * row.
	 */
	public interface MusicSelectedListener {
		public void onMusicSelected( String musicPath );
	}
	
	public void setOnMusicSelectedListener( MusicSelectedListener listener ) {
		mMusicSelectedListener = listener;
	}
}
