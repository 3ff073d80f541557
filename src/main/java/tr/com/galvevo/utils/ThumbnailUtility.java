/*
 * Warms the bitmap cache for each image and video row in the external MediaStore. One background
 * task per row calls CacheUtility.getBitmap on that row's file path. Tasks run on a shared pool of
 * 10 threads on Honeycomb and later, and go to TaskManager otherwise; each task posts itself on
 * the default EventBus when it finishes.
 */
package tr.com.galvevo.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.galvevo.manager.TaskManager;
import tr.com.galvevo.tasks.BaseTask;

public class ThumbnailUtility {
	/**
	 * Wraps an ImageView so that hashing and equality follow the view itself; equals expects
	 * another ImageViewValue.
	 */
	static class ImageViewValue {
		public ImageView imageView;

		public ImageViewValue(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public int hashCode() {
			return imageView.hashCode();
		}

		@Override
		public boolean equals(Object another) {
			return imageView.equals(((ImageViewValue) another).imageView);
		}
	}

	private static ExecutorService executer = null;

	public static ExecutorService getExecuter() {
		if (executer == null) {
			// Created on first use and then shared by every later call.
			executer = Executors.newFixedThreadPool(10);
		}

		return executer;
	}

	public static Bitmap getBitmap(String imageName) {
		return CacheUtility.getBitmap(imageName);
	}

	public static void createThumbsCache(Activity activity) {
		// From media
		String[] mediaProjection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		String[] videoProjection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA };

		String selection = "";
		String[] selectionArgs = null;

		// Plain queries, not managed by the activity: this method closes them itself below, and a
		// managed cursor would be requeried after close when the activity restarts.
		final Cursor myCursor = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaProjection,
				selection, selectionArgs, null);
		final Cursor myVideoCursor = activity.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,
				selection, selectionArgs, null);

		Cursor[] myCursors = { myCursor, myVideoCursor };

		// Iteration runs through all image rows, then all video rows; column 1 is the DATA path in
		// both projections.
		final MergeCursor myNewCursor = new MergeCursor(myCursors);

		while (myNewCursor.moveToNext()) {
			/*
			 * Getting the data from list
			 */
			// The thumbnail/image name is column 1..

			final BaseTask thumbCacheTask = new BaseTask() {
				// A field initializer runs on the calling thread while the cursor is on the
				// current row, so each task captures its own path before the cursor moves on.
				String fileName = myNewCursor.getString(1);

				@Override
				protected Void doInBackground(Void... unused) {
					CacheUtility.getBitmap(fileName);

					return null;
				}

				@Override
				protected void onPostExecute(Object unused) {
					EventBus.getDefault().post(this);
				}
			};

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				thumbCacheTask.executeOnExecutor(getExecuter(), (Void) null);
			} else {
				TaskManager.INSTANCE.addTask(thumbCacheTask);
			}
		}

		// Closing the MergeCursor closes both cursors it wraps; the tasks no longer need it, since
		// each already holds its path.
		myNewCursor.close();
	}
}
