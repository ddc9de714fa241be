/*
 * Runs jobs on four fixed threads; submit wraps each in a Worker, a FutureTask that is also the
 * app's Future and calls the listener from done().
 */
package com.telmenia.googleplay.photodesk.loader;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ThreadPool {
	private static final int POOL_SIZE = 4;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool( POOL_SIZE );

	public <T> Future<T> submit( Callable<T> job, FutureListener<T> listener ) {
		Worker<T> worker = new Worker<T>( job, listener );
		mExecutor.execute( worker );
		return worker;
	}

	private static class Worker<T> extends FutureTask<T> implements Future<T> {
		private final FutureListener<T> mListener;

		Worker( Callable<T> job, FutureListener<T> listener ) {
			super( job );
			mListener = listener;
		}

		/**
		 * Blocks until the job ends; checked, interrupt and cancellation exceptions all become
		 * null.
		 */
		@Override
		public T get() {
			try {
				return super.get();
			} catch ( Exception e ) {
				return null;
			}
		}

		/**
		 * Passing true interrupts the job's thread if it is running.
		 */
		@Override
		public void cancel() {
			cancel( true );
		}

		/**
		 * FutureTask calls this on the thread that completes the task, or on the one that cancels
		 * it.
		 */
		@Override
		protected void done() {
			if ( mListener != null ) {
				mListener.onFutureDone( this );
			}
		}
	}
}
