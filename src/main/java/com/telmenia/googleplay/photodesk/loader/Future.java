package com.telmenia.googleplay.photodesk.loader;

public interface Future<T> {
	/** Waits for the job and returns its result, or null when it failed or was cancelled. */
	T get();

	void cancel();

	boolean isDone();
}
