/*
 * Broadcast receiver that resolves the image URI in the received intent to a file path. It then
 * logs the file's path, name, size and last-modified time, and stores or changes nothing.
 */
package tr.com.galvevo.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Date;

public class NewPhotoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("RECEIVED NEW PHOTO", "Received new photo");
		String picturePath = getRealPathFromURI(intent.getData(), context);

		// Both a null and an empty path skip the logging entirely.
		if (picturePath != null && !picturePath.equals(""))
		{
			File file = new File(picturePath);

			if (file != null)
			{
				Log.i("PICTURE PATH ", file.getAbsolutePath());
				Log.i("PICTURE NAME ", file.getName());
				Log.i("PICTURE SIZE ", "Size = " + file.length());
				Log.i("PICTURE DATE ", new Date(file.lastModified()).toString());
			}

		}
		
	}
	
	/**
	 * Queries the content resolver for the DATA column of the URI and reads the first row. Any
	 * exception, such as a null cursor or an empty result, makes it fall back to the URI's own
	 * path component.
	 */
	private String getRealPathFromURI(Uri contentUri, Context context) {
		String path;
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			Log.i("IMAGE COUNT ", "Count = " + cursor.getCount());
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);

		} catch (Exception e)
		{
			path = contentUri.getPath();
		} finally {
			// Runs on both the success and the fallback path, so the cursor is released even when
			// the lookup fails.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;

	}

}
