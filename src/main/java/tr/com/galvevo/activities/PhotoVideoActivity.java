/*
 * Shows the device's images and videos from MediaStore in one grid, lets the user browse remote
 * folders in a dialog to choose the upload target, and hands the selection to
 * UploadButtonClickListener. It also subscribes to EventBus for file-list, folder-creation,
 * download, upload and camera-photo events, and reacts by dismissing progress dialogs kept in
 * other classes' static fields, adjusting their static counters, refreshing notifications and
 * showing toasts. Browsing in the dialog works by rewriting FilesActivity.currentFolder each time
 * a listing arrives. The registered flag keeps EventBus registration paired: it registers in
 * onCreate or onResume and unregisters in onStop or onDestroy.
 */
package tr.com.galvevo.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.adapters.ImageAdapter;
import tr.com.galvevo.adapters.UploadLocationAdapter;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.events.CreateFolderEvent;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.events.GetFileListEvent;
import tr.com.galvevo.events.UploadCameraPhotoCompleteEvent;
import tr.com.galvevo.events.UploadCameraPhotoFailedEvent;
import tr.com.galvevo.events.UploadCameraPhotoStartEvent;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.listeners.AddListClickListener;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.HashUtil;

public class PhotoVideoActivity extends BaseActivity {

	/**
	 * Image and video query results, merged in onCreate so a single adapter covers both media
	 * types.
	 */
	private Cursor cursor, videoCursor;
	private AlertDialog alertDialog;
	private ListView alertDialogLv;
	/**
	 * Location label inside the destination dialog; it stays null until the dialog is first
	 * opened, so event handlers must check it.
	 */
	public static TextView currentLocation;
	/**
	 * Static, so they outlive this activity; onDestroy clears them so an old selection does not
	 * leak into the next instance.
	 */
	public static List<Integer> clicked = new ArrayList<Integer>();
	public static List<File> filesToUpload = new ArrayList<File>();
	/**
	 * Set when the class is first loaded, which needs FilesActivity.currentFolder to be non-null
	 * then; onCreate and the dialog's choose button overwrite it later.
	 */
	public static long idToUpload = FilesActivity.currentFolder.getId();
	/**
	 * Tracks whether this instance is subscribed, so register and unregister each run once per
	 * cycle.
	 */
	private boolean registered = false;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why this comes ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_video_grid);

		// Subscribing here means folder-list events that arrive before onResume still reach this
		// instance.
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		// Relax the thread policy so blocking work is allowed on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Refreshes the target, because the static initializer ran only once, when an earlier
		// folder may have been current.
		idToUpload = FilesActivity.currentFolder.getId();

		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		// Both projections ask for _ID and the DATA column, so the merged cursor exposes the same
		// two columns for every row.
		String[] proj = { MediaStore.Video.Media._ID,
				MediaStore.Images.Media.DATA };
		// An empty selection with no arguments returns every row, in no particular order.
		cursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "",
				null, null);
		videoCursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "", null, null);

		// MergeCursor lists all image rows first, then the video rows; its count is the sum of
		// both.
		Cursor[] myCursors = { cursor, videoCursor };
		MergeCursor mergedCursor = new MergeCursor(myCursors);

		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoVideoActivity.this.finish();
			}

		});
		GridView gv = (GridView) findViewById(R.id.photovideo_gridview);
		TextView gridViewIsEmpty = (TextView) findViewById(R.id.media_is_empty);
		// The adapter is attached only when at least one image or video exists; otherwise the
		// empty message is shown instead.
		if (mergedCursor.getCount() != 0) {
			gv.setAdapter(new ImageAdapter(this, mergedCursor));
			gridViewIsEmpty.setVisibility(View.GONE);
		} else {
			gridViewIsEmpty.setVisibility(View.VISIBLE);
		}

		Button upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(new UploadButtonClickListener(this));

		final Button uploadPath = (Button) findViewById(R.id.path_to_upload);
		uploadPath.setText(FilesActivity.currentFolder.getFileName());
		// Each tap builds a new dialog and replaces alertDialogLv and currentLocation, so event
		// handlers always write to the latest dialog.
		uploadPath.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						PhotoVideoActivity.this);
				View layout = View.inflate(PhotoVideoActivity.this,
						R.layout.custom_dialog, null);
				builder1.setView(layout);
				alertDialog = builder1.create();
				alertDialogLv = (ListView) layout
						.findViewById(R.id.alert_dialog_list);

				Button cancel = (Button) layout.findViewById(R.id.cancel);
				currentLocation = (TextView) layout
						.findViewById(R.id.current_location);
				ImageButton newFolder = (ImageButton) layout
						.findViewById(R.id.new_folder);
				newFolder.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The folder's creation result comes back as a CreateFolderEvent, whose
						// handler reloads the current folder's list.
						AddListClickListener.newDir(PhotoVideoActivity.this);
					}
				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});

				Button choose = (Button) layout.findViewById(R.id.choose);
				choose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Commits whatever folder the dialog is showing now, which the list events
						// have set as FilesActivity.currentFolder.
						uploadPath.setText(FilesActivity.currentFolder
								.getFileName());
						idToUpload = FilesActivity.currentFolder.getId();
						alertDialog.dismiss();
					}
				});

				// The progress dialog lives in a static field so onEvent(GetFileListEvent) can
				// dismiss it once the listing arrives and fills alertDialogLv.
				UploadLocationAdapter.getFileListDialog = ProgressDialog.show(
						PhotoVideoActivity.this, "",
						getString(R.string.loading_please_wait), false, true);
				FileManager.INSTANCE.getFileList(FilesActivity.currentFolder);
				// Shows the starting folder at once; the list event sets the label again once the
				// folder actually loads.
				PhotoVideoActivity.currentLocation
						.setText(FilesActivity.currentFolder.getFileName());

				alertDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Acting only on ACTION_DOWN keeps one back press from moving up two
						// levels when the key-up also arrives.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							// Back moves up one folder instead of closing the dialog, unless the
							// current folder's name is the root name.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& !FilesActivity.currentFolder
											.getFileName()
											.equals(getResources().getString(
													R.string.ana_dizin))) {
								UploadLocationAdapter.getFileListDialog = ProgressDialog
										.show(PhotoVideoActivity.this,
												"",
												getString(R.string.loading_please_wait),
												false, true);
								// A parent id of 0 means the parent is the root. The root has no
								// database row, so it is built here with id 0, the root's name
								// and -1.
								if (FilesActivity.currentFolder.getParent_id() == 0) {
									FileManager.INSTANCE.getFileList(new NimbusFile(
											0, getResources().getString(
													R.string.ana_dizin),
											-1));
								} else {
									// The parent folder is read from the local database by its id
									// and then listed.
									FileManager.INSTANCE
											.getFileList(DatabaseManager.INSTANCE
													.getNimbusFileById(FilesActivity.currentFolder
															.getParent_id()));
								}
								// Returning true consumes the key so the dialog stays open; the
								// false return below lets back close it at the root.
								return true;
							}
						}
						return false;
					}
				});
				alertDialog.show();
			}
		});

	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("PHOTO VIDEO ACTIVITY", "RESTART");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		Log.i("PHOTO VIDEO ACTIVITY", "RESUMED");
	}

	/**
	 * While stopped this instance receives no events, so results posted in that time are not
	 * handled here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("PHOTO VIDEO ACTIVITY", "STOPED");
	}

	/**
	 * Unregisters only if onStop has not already done so.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		filesToUpload.clear();
		clicked.clear();
		Log.i("PHOTO VIDEO ACTIVITY", "DESTROYED");
	}

	/**
	 * A successful result changes FilesActivity.currentFolder to the listed folder, which is how
	 * browsing moves between levels. On failure, myFiles stays null and the adapter is still
	 * replaced with that null list, while the current folder stays unchanged.
	 */
	public void onEvent(GetFileListEvent fileListEventResult) {
		Log.d("file_list_result FROM PHOTO_VIDEO_ACTIVITY", "Result: " + fileListEventResult);
		if (UploadLocationAdapter.getFileListDialog != null && UploadLocationAdapter.getFileListDialog.isShowing()) {
			UploadLocationAdapter.getFileListDialog.dismiss();
		}
		List<NimbusFile> myFiles = null;
		Result result = fileListEventResult.getResult();
		if (result != null && result.isSuccess()) {
			myFiles = new ArrayList<NimbusFile>(Arrays.asList((NimbusFile[]) result.getRoot()));
			FilesActivity.currentFolder = fileListEventResult.getFolder();
			if (PhotoVideoActivity.currentLocation != null) {
				PhotoVideoActivity.currentLocation.setText(fileListEventResult.getFolder().getFileName());
			}
		}
		
		// alertDialogLv is null until the destination dialog has been opened, so a listing that
		// arrives first only dismisses the progress dialog and updates state.
		if (alertDialogLv != null) {
			alertDialogLv.setAdapter(new UploadLocationAdapter(PhotoVideoActivity.this, myFiles));
		}
	}
	
	/**
	 * A creation counts as successful only when the result succeeds and carries the new folder.
	 * The follow-up listing of the current folder then arrives as a GetFileListEvent and refreshes
	 * the dialog list.
	 */
	public void onEvent(CreateFolderEvent createFolderResult) {
		Log.d("create_folder_result", "Result: " + createFolderResult);
		if (AddListClickListener.createFolderProgressDialog != null && AddListClickListener.createFolderProgressDialog.isShowing()) {
			AddListClickListener.createFolderProgressDialog.dismiss();
		}
		Result result = createFolderResult.getResult();
		if (result != null && result.isSuccess()) {
			NimbusFile createdFolder = (NimbusFile) result.getRoot();
			if (createdFolder != null) {
				FileManager.INSTANCE.getFileList(FilesActivity.currentFolder);
				Toast.makeText(this, getResources().getString(R.string.dir_creation_success), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.dir_creation_failure), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.dir_creation_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A folder counts as complete without a check. A file counts only if the hex checksum of the
	 * local copy equals the hash reported for the requested file; a mismatch or a hashing
	 * exception shows a failure toast and leaves completedCount unchanged.
	 */
	public void onEvent(DownloadCompleteEvent downloadCompleteEvent) {
		Log.d("download_complete_result", "Result: " + downloadCompleteEvent);
		File downloadedFile = downloadCompleteEvent.getResultFile();
		NimbusFile requestedFile = downloadCompleteEvent.getRequestedFile();
		boolean verified = false; // the file passed its check (a folder has none)
		try {
			if (requestedFile.isFolder()) {
				Toast.makeText(this , requestedFile.getFileName() + " " + getString(R.string.download_complete) , Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}
			else if (HashUtil.getHexChecksum(downloadedFile).equals(requestedFile.getHash())) {
				Toast.makeText(this , requestedFile.getFileName() + " " + getString(R.string.download_complete) , Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}
			else {
				Toast.makeText(this , requestedFile.getFileName() + " " + getString(R.string.download_fail) , Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this , requestedFile.getFileName() + " " + getString(R.string.download_fail) , Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this , requestedFile.getFileName() + " " + getString(R.string.download_fail) , Toast.LENGTH_LONG).show();
		}
		// The file is opened only when it is still in downloadList and the download progress
		// dialog is showing.
		if ( ConvertViewClickListener.downloadList.contains(requestedFile) && ConvertViewClickListener.downloadProgressDialog != null && ConvertViewClickListener.downloadProgressDialog.isShowing()) {
			ConvertViewClickListener.downloadList.remove(requestedFile);
			ConvertViewClickListener.downloadProgressDialog.dismiss();
			// a file that failed its check is not opened
			if (!verified)
				return;
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			
			String fileExtension = requestedFile.getFileExtension();
			String mimeType = "*/*";
			
			if (MimeTypeMap.getSingleton().hasExtension(fileExtension)) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
			}
			intent.setDataAndType(Uri.fromFile(downloadedFile), mimeType);
			// Starting only when some activity matches avoids an ActivityNotFoundException;
			// otherwise a "can't open" dialog is shown.
			if(!getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			    startActivity(intent);
			}
			else {
    			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
    			builder1.setMessage(getResources().getString(R.string.file_cant_open))
    			.setCancelable(false)
    			.setPositiveButton(getResources().getString(R.string.ok),
    					new DialogInterface.OnClickListener()
    					{
    				public void onClick(DialogInterface dialog,
    						int id)
    				{
    					dialog.dismiss();
    				}
    					});
    			AlertDialog alert = builder1.create();
    			alert.show(); 
			}
		}
	}
	
	/**
	 * Lowers the expected total so the download notification refreshed next counts one file fewer.
	 */
	public void onEvent(DownloadFailedEvent downloadFailedEvent) {
		Log.d("download_failed_result", "Result: " + downloadFailedEvent);
		ContextMenuClickListener.downloadTotalCount--;
		NotificationHelper.showCompleteNotificationForDownload(this);
		NimbusFile requestedFile = downloadFailedEvent.getRequestedFile();
		Toast.makeText(this , requestedFile.getFileName() + " " + getString(R.string.download_fail) , Toast.LENGTH_LONG).show();
	}
	
	/**
	 * An upload counts as complete only when the local file's checksum equals the hash of the file
	 * the server reports. A mismatch or a hashing exception shows a failure toast and leaves the
	 * count unchanged.
	 */
	public void onEvent(UploadCompleteEvent uploadCompleteEvent) {
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCompleteEvent);
		NimbusFile uploadedFile = uploadCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCompleteEvent.getFileToUpload();
		try {
			if (HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())) {
				UploadButtonClickListener.completedCount++;
				NotificationHelper.showCompleteNotificationForUpload(this);
				Toast.makeText(this , uploadedFile.getFileName() + " " + getString(R.string.upload_complete) , Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this , uploadedFile.getFileName() + " " + getString(R.string.upload_failure) , Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this , uploadedFile.getFileName() + " " + getString(R.string.upload_failure) , Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this , uploadedFile.getFileName() + " " + getString(R.string.upload_failure) , Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Lowers the expected upload total so the notification refreshed next counts one file fewer.
	 */
	public void onEvent(UploadFailedEvent uploadFailedEvent) {
		Log.d("upload_complete_result", "Result: " + uploadFailedEvent);
		UploadButtonClickListener.uploadTotalCount--;
		NotificationHelper.showCompleteNotificationForUpload(this);
		File requestedFile = uploadFailedEvent.getFileToUpload();
		Toast.makeText(this , requestedFile.getName() + " " + getString(R.string.upload_failure) , Toast.LENGTH_LONG).show();
	}

	public void onEvent(UploadCameraPhotoStartEvent uploadCameraStartEvent) {
		Log.d("upload_start_event", "Result: " + uploadCameraStartEvent);
		NotificationHelper
				.showStartNotificationForUploadCameraPhoto(this);
	}

	/**
	 * Uses the same checksum comparison as a normal upload. A match raises only the camera-sync
	 * count and shows no toast.
	 */
	public void onEvent(UploadCameraPhotoCompleteEvent uploadCameraPhotoCompleteEvent) {
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCameraPhotoCompleteEvent);
		NimbusFile uploadedFile = uploadCameraPhotoCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCameraPhotoCompleteEvent.getFileToUpload();
		try {
			if (HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())) {
				UploadButtonClickListener.cameraSyncCompletedCount++;
				NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
			}
			else {
				Toast.makeText(this , uploadedFile.getFileName() + " " + getString(R.string.upload_failure) , Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this , uploadedFile.getFileName() + " " + getString(R.string.upload_failure) , Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this , uploadedFile.getFileName() + " " + getString(R.string.upload_failure) , Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only refreshes the camera-photo notification; no counter is changed.
	 */
	public void onEvent(UploadCameraPhotoFailedEvent uploadCameraFailedEvent) {
		Log.d("upload_complete_result",
				"Result: " + uploadCameraFailedEvent);
		NotificationHelper
				.showCompleteNotificationForUploadCameraPhoto(this);
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

}
