/*
 * Drives MenuTask through a callback that records the folder and the items reported done, and runs
 * ImageLoadTask on the application's thread pool. Each test uses waitFor until the background
 * result arrives.
 */
package com.telmenia.googleplay.photodesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.telmenia.googleplay.photodesk.data.FolderItem;
import com.telmenia.googleplay.photodesk.data.ImageItem;
import com.telmenia.googleplay.photodesk.data.MediaObject;
import com.telmenia.googleplay.photodesk.loader.Future;
import com.telmenia.googleplay.photodesk.loader.ImageLoadTask;
import com.telmenia.googleplay.photodesk.util.PhotoDeskUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class BackgroundTasksTest extends AlbumTestCase {
	/**
	 * JUnit makes a new test instance for each test, so these start empty every time.
	 */
	private final ArrayList<MediaObject> mDone = new ArrayList<>();
	private final AtomicReference<FolderItem> mFolder = new AtomicReference<>();

	private MenuTask menuTask() {
		// The callback records only the folder and the done items; menuId, selected and canceled
		// are ignored.
		return new MenuTask( RuntimeEnvironment.getApplication(), ( menuId, folder, selected, done, canceled ) -> {
			mFolder.set( folder );
			mDone.addAll( done );
		} );
	}

	@Test
	public void deleteRemovesFilesAndFoldersWithAllTheyHold() throws Exception {
		File album = new File( Environment.getExternalStorageDirectory(), "album" );
		// A folder with a nested file, so deleting it has to reach inside.
		writePng( new File( album, "pages/0001.FM" ), 4, 4, 0 );
		String picture = writePng( new File( Environment.getExternalStorageDirectory(), "a.png" ), 4, 4, 0 );
		ArrayList<MediaObject> items = new ArrayList<>();
		items.add( new MediaObject( 1, album.getPath() ) );
		items.add( new ImageItem( picture ) );
		// A path with no file behind it; the test waits for two items reported done out of the
		// three selected.
		items.add( new ImageItem( picture + ".missing" ) );

		MenuTask task = menuTask();
		task.setSelectedItems( items );
		task.onItemClicked( R.id.delete );
		waitFor( () -> mDone.size() == 2 );
		assertFalse( album.exists() );
		assertFalse( new File( picture ).exists() );
	}

	@Test
	public void screenshotHandsOnTheAppFolder() throws Exception {
		menuTask().onItemClicked( R.id.screenshot );
		waitFor( () -> mFolder.get() != null );
		assertEquals( PhotoDeskUtils.getDefualtFodler(), mFolder.get().getPath() );
		assertTrue( new File( mFolder.get().getPath() ).isDirectory() );
	}

	@Test
	public void imageLoadTaskScalesThePictureDownToFit() throws Exception {
		// A 400 x 300 picture bounded to 200 x 200: the width limit gives a scale of 0.5, so the
		// result is 200 x 150.
		String picture = picture( "wide", 0xff336699 );
		AtomicReference<Bitmap> loaded = new AtomicReference<>();
		// The listener copies the result into loaded, and the wait ends once it is set.
		Future<Bitmap> future = ( (PhotoDeskApplication)RuntimeEnvironment.getApplication() ).getThreadPool()
				.submit( new ImageLoadTask( picture, 200, 200 ), f -> loaded.set( f.get() ) );
		waitFor( () -> loaded.get() != null );
		assertTrue( future.isDone() );
		assertEquals( 200, loaded.get().getWidth() );
		assertEquals( 150, loaded.get().getHeight() );
	}
}
