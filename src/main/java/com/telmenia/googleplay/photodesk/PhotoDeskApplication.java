/*
 * Gives the process one ThreadPool, built on first request; synchronized so concurrent callers
 * still share a single pool.
 */
package com.telmenia.googleplay.photodesk;

import android.app.Application;

import com.telmenia.googleplay.photodesk.loader.ThreadPool;

public class PhotoDeskApplication extends Application {
	private ThreadPool mThreadPool;

	public synchronized ThreadPool getThreadPool() {
		if ( mThreadPool == null ) {
			mThreadPool = new ThreadPool();
		}
		return mThreadPool;
	}
}
