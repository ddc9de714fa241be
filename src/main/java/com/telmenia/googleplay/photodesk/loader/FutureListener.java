package com.telmenia.googleplay.photodesk.loader;

public interface FutureListener<T> {
	/** Called on the pool's thread when the job has ended. */
	void onFutureDone( Future<T> future );
}
