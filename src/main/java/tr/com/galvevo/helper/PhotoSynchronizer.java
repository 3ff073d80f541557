/*
 * Uploads device photos to a folder named Camera Uploads under parent id 0. synchronize checks the
 * sync preference against the current network and hands that folder to FileManager.
 * synchronizePhotos scans the device image store and queues an upload through CameraSyncManager
 * for each image whose file name is not yet recorded under the target folder. The static sync flag
 * guards the scan so that it starts only while the flag is false.
 */
package tr.com.galvevo.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import java.io.File;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.CameraSyncManager;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.SharedPreferencesUtility;

public class PhotoSynchronizer {

	public static final PhotoSynchronizer INSTANCE = new PhotoSynchronizer();

	public static boolean sync = false;

	public void synchronize(Activity activity) {
		int networkState = getNetworkState(activity.getApplicationContext());
		String syncState = getSyncState(activity);
		
		// Wifi-only mode requires state 1. The wifi-and-others mode accepts mobile (0) or wifi
		// (1). No connection (-1) or another network type (-2) skips the sync in either mode.
		if ((syncState.equals(activity.getString(R.string.shared_sync_wifi)) && networkState == 1) || 
				(syncState.equals(activity.getString(R.string.shared_sync_wifi_and_others)) && (networkState == 0 || networkState == 1))) {
			
			NimbusFile cameraUploadsFolder;
			// A null result means the folder was only just requested, so this pass does nothing
			// further.
			if ((cameraUploadsFolder = createIfNotExists()) != null) {
				FileManager.INSTANCE.controlUploadFolder(cameraUploadsFolder);
			}
		}
	}
	
	public void synchronizePhotos(Activity activity, long parentId) {
		
		// The flag is set before scanning, so a call made while it is still true returns without
		// querying.
		if (!sync) {
			sync = true;
			String[] projection = { MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.DATE_TAKEN,
					MediaStore.Images.ImageColumns.DATE_MODIFIED,
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns.TITLE,
					MediaStore.Images.ImageColumns.DATE_ADDED };

			Cursor cursor = activity.managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					"", null, null);

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				String imagePath = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

				File myImage = new File(imagePath);
				String fileName = myImage.getName();

				// Matching is by file name only, within parentId, so a different photo whose name
				// is already stored there is not uploaded.
				NimbusFile file = DatabaseManager.INSTANCE.getNimbusFileByName(fileName, parentId);
				if (file == null)
					CameraSyncManager.INSTANCE.uploadCameraPhoto(myImage, parentId);
				
				// Recomputed after every row from the live task queues, so the notification total
				// tracks running plus waiting uploads.
				UploadButtonClickListener.cameraSyncTotalCount = CameraSyncManager.INSTANCE.getRunningTasks().size() + CameraSyncManager.INSTANCE.getWaitingTasks().size();
			}
		}
	}

	private NimbusFile createIfNotExists() {
		
		NimbusFile cameraUploadsFolder = DatabaseManager.INSTANCE.getNimbusFileByName("Camera Uploads", 0L);
		
		// Here folder creation is only started. The method returns null, so only a later call that
		// finds the folder in the database goes on to sync.
		if (cameraUploadsFolder == null){
			FileManager.INSTANCE.createFolder("Camera Uploads", 0L);
		} else {
			return cameraUploadsFolder;
		}
		
		return null;
	}

	public String getSyncState(Activity activity) {
		String currentSyncState = SharedPreferencesUtility.getString(activity, activity.getString(R.string.shared_sync));
		return currentSyncState;
	}
	
	/**
	 * Maps connectivity to codes: -1 for no connected network, 0 for mobile, 1 for wifi, -2 for
	 * any other type.
	 */
	private int getNetworkState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return -1;
		} else {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 0;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else {
				return -2;
			}

		}
	}
	
}
