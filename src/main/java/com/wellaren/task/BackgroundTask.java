package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/** Runs doInBackground on a thread of its own, then onPostExecute with its result on the main thread. */
public abstract class BackgroundTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/** FINISHED once onPostExecute has run. */
	public volatile Status status = Status.PENDING;

	public final void execute(final Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			final Object result = doInBackground();
			main.post(() -> {
				onPostExecute(result);
				status = Status.FINISHED;
			});
		}).start();
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(final Object result) {
	}

	protected void onCancelled() {
	}
}
