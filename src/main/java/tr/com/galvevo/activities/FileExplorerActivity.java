/*
 * Lets the user pick local files, starting from the filesystem root, and choose the cloud folder
 * that uploads go to. It also reacts to download, upload and folder events posted on the default
 * EventBus. The local list is a FileExplorerAdapter over the static filesToUpload set, and Back
 * steps up one directory using the name shown in tv. The destination picker is a dialog filled
 * asynchronously: FileManager.getFileList answers with a GetFileListEvent, which also moves
 * FilesActivity.currentFolder, and Choose copies that folder into idToUpload. Finished transfers
 * are accepted only when a hex checksum matches the stored hash, and only then are counters and
 * notifications updated.
 */
package tr.com.galvevo.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.adapters.FileExplorerAdapter;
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
import tr.com.galvevo.util.FileFilter;
import tr.com.galvevo.util.FileUtility;
import tr.com.galvevo.util.HashUtil;

public class FileExplorerActivity extends BaseActivity{

	private ListView lv;
	/**
	 * Rebuilt each time the destination dialog opens; onEvent(GetFileListEvent) checks
	 * alertDialogLv and currentLocation for null because a list result can arrive before any
	 * dialog exists.
	 */
	private AlertDialog alertDialog;
	private ListView alertDialogLv;
	private TextView currentLocation;
	/**
	 * Static, so the selection outlives a single activity instance; it is handed to every
	 * FileExplorerAdapter built here and emptied in onDestroy.
	 */
	public static Set<File> filesToUpload = new HashSet<File>();
	/**
	 * Absolute path of the local directory being listed; onCreate sets it to "/" and onKeyDown
	 * shortens it.
	 */
	public static String currentDirectory;
	/**
	 * Shows the last path segment of currentDirectory, or "/" at the root; onKeyDown uses the
	 * length of this text to cut the path back to the parent.
	 */
	public static TextView tv;
	/**
	 * Cloud folder id that uploads target. This initializer runs once, at class load, so
	 * FilesActivity.currentFolder must already be set by then; onCreate and the dialog's Choose
	 * button overwrite it.
	 */
	public static long idToUpload = FilesActivity.currentFolder.getId();
	
	/**
	 * Tracks whether this instance is subscribed, so register and unregister are each called once
	 * per subscription; greenrobot EventBus rejects a second register of the same subscriber.
	 */
	private boolean registered = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer);
		
		//register the activity to eventbus
		if(!isRegistered()){
			EventBus.getDefault().register(this);
			this.setRegistered(true);
		}
		
		lv = (ListView) findViewById(R.id.list);
		tv = (TextView) findViewById(R.id.list_parent);
		
		// Resets the target to the folder FilesActivity is showing now, because the static value
		// may be left over from an earlier visit.
		idToUpload = FilesActivity.currentFolder.getId();

		final Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(new UploadButtonClickListener(this));

		
		
		

		/**
		 * path to upload starts
		 */
		final Button uploadPath = (Button) findViewById(R.id.path_to_upload);
		// The button starts out naming the current cloud folder, matching the idToUpload set
		// above.
		uploadPath.setText(FilesActivity.currentFolder.getFileName());
		uploadPath.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FileExplorerActivity.this);
				View layout = View.inflate(FileExplorerActivity.this, R.layout.custom_dialog, null);
				builder.setView(layout);
				// A new dialog and new views are built on every tap, replacing the fields that the
				// event handlers read.
				alertDialog = builder.create();
				alertDialogLv = (ListView) layout.findViewById(R.id.alert_dialog_list);
				Button cancel = (Button) layout.findViewById(R.id.cancel);
				currentLocation = (TextView)layout.findViewById(R.id.current_location);
				ImageButton newFolder = (ImageButton) layout.findViewById(R.id.new_folder);
				newFolder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AddListClickListener.newDir(FileExplorerActivity.this);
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
						// Each list result moves FilesActivity.currentFolder as the user browses
						// inside the dialog, so Choose takes the folder open there. For example,
						// after opening a subfolder with id 42, idToUpload becomes 42.
						uploadPath.setText(FilesActivity.currentFolder.getFileName());
						idToUpload = FilesActivity.currentFolder.getId();
						alertDialog.dismiss();
					}
				});
				// The loading dialog is stored on UploadLocationAdapter so that
				// onEvent(GetFileListEvent) can dismiss it when the list arrives.
				UploadLocationAdapter.getFileListDialog = ProgressDialog.show(FileExplorerActivity.this, "", FileExplorerActivity.this.getString(R.string.loading_please_wait), false, true);
				// Asynchronous: the list arrives in onEvent(GetFileListEvent), which fills
				// alertDialogLv.
				FileManager.INSTANCE.getFileList(FilesActivity.currentFolder);
				currentLocation.setText(FilesActivity.currentFolder.getFileName());
				
				//OnKeyListener to UploadLocationDialog
				alertDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							// Back moves the dialog up one folder until the root is reached. The
							// root is recognised by its display name equal to ana_dizin.
							// Returning false there lets the dialog close as usual.
							if(keyCode == KeyEvent.KEYCODE_BACK && !FilesActivity.currentFolder.getFileName().equals(getResources().getString(R.string.ana_dizin))){
								UploadLocationAdapter.getFileListDialog = ProgressDialog.show(FileExplorerActivity.this, "", FileExplorerActivity.this.getString(R.string.loading_please_wait), false, true);
								// A parent_id of 0 means the parent is the root. The root has no
								// database row, so a placeholder NimbusFile with id 0 and the root's
								// name is built for it.
								if(FilesActivity.currentFolder.getParent_id() == 0){
									FileManager.INSTANCE.getFileList(new NimbusFile(0L, getResources().getString(R.string.ana_dizin), -1L));
								}else {
									FileManager.INSTANCE.getFileList(DatabaseManager.INSTANCE.getNimbusFileById(FilesActivity.currentFolder.getParent_id()));
								}
								
								// Consuming the key keeps the dialog open while the parent's list
								// loads; currentFolder changes only when that list arrives.
								return true;
							}
							else{
								return false; //let the system handle the event


							}
						}


						// Key-up and other actions are not consumed.
						return false; 

					}
				});

				alertDialog.show();
				
				
			}
		});
		/**
		 * path to upload ends
		 */
		
		
		currentDirectory = "/";
		// Local browsing always restarts at the filesystem root, whatever directory was shown
		// before.
		tv.setText(R.string.root_string);
		File f = new File(currentDirectory);
		lv.setAdapter(new FileExplorerAdapter(this, f.listFiles(new FileFilter()), lv, filesToUpload));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the root Back closes the activity, and the method still returns false afterwards.
			if(currentDirectory.equals("/")){
				finish();
			}
			else{
				// The parent is found by cutting the shown name plus its leading slash off the end
				// of the path. For example, "/sdcard/DCIM" with tv showing "DCIM" loses 4 + 1 = 5
				// characters and becomes "/sdcard". This holds only while tv shows exactly the
				// last segment.
				String directory = currentDirectory.substring(0, 
						currentDirectory.length() - (tv.getText().length() + 1 ));
				File f = new File(directory);
				lv.setAdapter(new FileExplorerAdapter(this, FileUtility.getDirectoryFiles(directory), lv, filesToUpload));
				// The root is labelled "/", and any other directory shows its own name, which
				// keeps the rule above working for the next Back press.
				if (directory.equals("/")){
					tv.setText("/");
				}
				else{
					tv.setText(f.getName());
				}
				currentDirectory = directory;
				return true;
			}
		}
		else{
			// Other keys go to the base class, but its return value is dropped and false is
			// returned.
			super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onRestart(){
		super.onRestart();
		Log.i("FILE EXPLORER ACTIVITY", "RESTART");
	}

	@Override
	public void onResume(){
		super.onResume();
		//register the activity to eventbus
		if(!isRegistered()){
			// Re-subscribes after onStop, so events are received only while the activity is
			// between resume and stop.
			EventBus.getDefault().register(this);
			this.setRegistered(true);
		}
		Log.i("FILE EXPLORER ACTIVITY", "RESUMED");
	}

	
	@Override
	public void onStop(){
		super.onStop();
		//unregister the activity from the eventbus
		if(isRegistered()){
			// Once unsubscribed at stop, events posted while another activity is in front are not
			// seen here.
			EventBus.getDefault().unregister(this);
			this.setRegistered(false);
		}
		Log.i("FILE EXPLORER ACTIVITY", "STOPED");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//unregister the activity from the eventbus
		if(isRegistered()){
			EventBus.getDefault().unregister(this);
			this.setRegistered(false);
		}
		// Empties the selection so that a later instance starts with nothing selected, since the
		// set is static.
		filesToUpload.clear();
	}
	
	/**
	 * Callback method for get_file_list method
	 * @param fileListEventResult
	 */
	public void onEvent(GetFileListEvent fileListEventResult){
		Log.d("file_list_result FROM "
				+ "FILE_EXPLORER_ACTIVITY", "Result: " + fileListEventResult);
		// The loading dialog may already be gone, because it was created cancelable and the user
		// may have dismissed it.
		if(UploadLocationAdapter.getFileListDialog != null && UploadLocationAdapter.getFileListDialog.isShowing()){
			UploadLocationAdapter.getFileListDialog.dismiss();
		}
		List<NimbusFile> myFiles = null;
		Result result = fileListEventResult.getResult();
		if(result != null && result.isSuccess()){
			// result.getRoot() is cast to a NimbusFile array and copied into a modifiable list.
			myFiles = new ArrayList<NimbusFile>(Arrays.asList((NimbusFile[]) result.getRoot()));
			// The shared current folder moves only on success. A failed request leaves the
			// dialog's position and the Choose target unchanged, and the list is then built from
			// null.
			FilesActivity.currentFolder = fileListEventResult.getFolder();
			if(currentLocation != null){
				currentLocation.setText(fileListEventResult.getFolder().getFileName());
			}
		}
		// Null until the destination dialog has been opened at least once.
		if(alertDialogLv != null){
			alertDialogLv.setAdapter(new UploadLocationAdapter(FileExplorerActivity.this, myFiles));
		}
	}
	
	/**
	 * Callback method for create_folder request.
	 */
	public void onEvent(CreateFolderEvent createFolderResult){
		Log.d("create_folder_result", "Result: " + createFolderResult);
		
		if(AddListClickListener.createFolderProgressDialog != null && AddListClickListener.createFolderProgressDialog.isShowing()){
			AddListClickListener.createFolderProgressDialog.dismiss();
		}
		
		
		Result result = createFolderResult.getResult();
		// A new folder is confirmed only when the result is successful and carries the created
		// NimbusFile; either missing case shows the failure message.
		if(result != null && result.isSuccess()){
			NimbusFile createdFolder = (NimbusFile) result.getRoot();
			if(createdFolder != null){
				// Reloads the folder currently open in the dialog so the new folder appears in the
				// list. No loading dialog is shown for this request.
				FileManager.INSTANCE.getFileList(FilesActivity.currentFolder);
				Toast.makeText(FileExplorerActivity.this, 
						getResources().getString(R.string.dir_creation_success), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(FileExplorerActivity.this,
						getResources().getString(R.string.dir_creation_failure), Toast.LENGTH_LONG).show();
			}
		}
		else{
			Toast.makeText(FileExplorerActivity.this,
					getResources().getString(R.string.dir_creation_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Callback method for downloadfile request complete
	 */
	public void onEvent(DownloadCompleteEvent downloadCompleteEvent){
		Log.d("download_complete_result", "Result: " + downloadCompleteEvent);
		File downloadedFile = downloadCompleteEvent.getResultFile();
		NimbusFile requestedFile = downloadCompleteEvent.getRequestedFile();
		
		boolean verified = false; // the file passed its check (a folder has none)
		try {
			
			// Folders are accepted without a checksum. A file passes only when the hex checksum of
			// the downloaded copy equals the hash on its NimbusFile.
			if(requestedFile.isFolder()){
				Toast.makeText(FileExplorerActivity.this, requestedFile.getFileName() + " "
						+ getString(R.string.download_complete), Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}else{
				String hash = HashUtil.getHexChecksum(downloadedFile);
				if(hash.equals(requestedFile.getHash())){
					Toast.makeText(FileExplorerActivity.this, requestedFile.getFileName() + " "
							+ getString(R.string.download_complete), Toast.LENGTH_LONG).show();
					ContextMenuClickListener.completedCount++;
					verified = true;
					NotificationHelper.showCompleteNotificationForDownload(this);
				}else{
					Toast.makeText(FileExplorerActivity.this, requestedFile.getFileName() + " "
							+ getString(R.string.download_fail), Toast.LENGTH_LONG).show();
				}
			}
		
			
		} catch (NoSuchAlgorithmException e) {
			// A hashing or read error counts as a failed check, so verified stays false and the
			// file is not opened.
			e.printStackTrace();
			Toast.makeText(FileExplorerActivity.this, requestedFile.getFileName() + " "
					+ getString(R.string.download_fail), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(FileExplorerActivity.this, requestedFile.getFileName() + " "
					+ getString(R.string.download_fail), Toast.LENGTH_LONG).show();
		}
		
		
		// Only downloads recorded in downloadList whose progress dialog is still showing get
		// opened; any other completion ends with the toast above.
		if(ConvertViewClickListener.downloadList.contains(requestedFile) && 
				ConvertViewClickListener.downloadProgressDialog != null
				&& ConvertViewClickListener.downloadProgressDialog.isShowing()){
			// Removed before the verified check, so a file that failed is still taken off the
			// list.
			ConvertViewClickListener.downloadList.remove(requestedFile);
			ConvertViewClickListener.downloadProgressDialog.dismiss();
			// a file that failed its check is not opened
			if (!verified)
				return;
			
			//file open begin
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String fileExtension = requestedFile.getFileExtension();
			String mime = null;
			if(MimeTypeMap.getSingleton().hasExtension(fileExtension)){
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
			}else{
				mime = "*/*";
			}
			
			intent.setDataAndType(Uri.fromFile(downloadedFile), mime);
			PackageManager pm = getPackageManager();
			// Checking for a handler first avoids the ActivityNotFoundException that startActivity
			// throws when no activity matches. With no match the user sees a message instead.
			List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	
			if(!resolves.isEmpty()){
				startActivity(intent);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(FileExplorerActivity.this);
				builder.setMessage(getResources().getString(R.string.file_cant_open))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
			//file open end
		}
		
		
	}
	
	
	
	/**
	 * Callback method for downloadfile request failed
	 */
	public void onEvent(DownloadFailedEvent downloadFailedEvent){
		Log.d("download_failed_result", "Result: " + downloadFailedEvent);
		// A failed download is subtracted from downloadTotalCount rather than added to
		// completedCount, and then the download notification is refreshed.
		ContextMenuClickListener.downloadTotalCount--;
		NotificationHelper.showCompleteNotificationForDownload(this);
		NimbusFile failedFile = downloadFailedEvent.getRequestedFile();
		Toast.makeText(FileExplorerActivity.this, failedFile.getFileName() + " "
				+ getString(R.string.download_fail), Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Callback method for uploadfile request complete
	 */
	public void onEvent(UploadCompleteEvent uploadCompleteEvent){
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCompleteEvent);
		NimbusFile uploadedFile = uploadCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCompleteEvent.getFileToUpload();
		try {
			String hash = HashUtil.getHexChecksum(fileToUpload);
			// Success requires the local file's checksum to match the hash reported for the
			// uploaded NimbusFile. On a mismatch neither completedCount nor uploadTotalCount
			// changes; only a toast is shown.
			if(hash.equals(uploadedFile.getHash())){
				UploadButtonClickListener.completedCount++;
				NotificationHelper.showCompleteNotificationForUpload(this);
				Toast.makeText(FileExplorerActivity.this, uploadedFile.getFileName() + " "
						+ getString(R.string.upload_complete), Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(FileExplorerActivity.this, uploadedFile.getFileName() + " "
						+ getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
			}
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(FileExplorerActivity.this, uploadedFile.getFileName() + " "
					+ getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(FileExplorerActivity.this, uploadedFile.getFileName() + " "
					+ getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Callback method for uploadfile request failure
	 */
	public void onEvent(UploadFailedEvent uploadFailedEvent){
		Log.d("upload_complete_result", "Result: " + uploadFailedEvent);
		// Mirrors the download failure path: the item is removed from the upload total before the
		// notification is refreshed.
		UploadButtonClickListener.uploadTotalCount--;
		NotificationHelper.showCompleteNotificationForUpload(FileExplorerActivity.this);
		File failedFile = uploadFailedEvent.getFileToUpload();
		Toast.makeText(FileExplorerActivity.this, failedFile.getName() + " "
				+ getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Callback method for camera photo upload start
	 * @param uploadCameraStartEvent
	 */
	public void onEvent(UploadCameraPhotoStartEvent uploadCameraStartEvent){
		Log.d("upload_start_event", "Result: " + uploadCameraStartEvent);
		NotificationHelper.showStartNotificationForUploadCameraPhoto(FileExplorerActivity.this);
	}
	
	/**
	 * Callback method for camera photo uploadfile request complete
	 * @param uploadCameraPhotoCompleteEvent
	 */
	public void onEvent(UploadCameraPhotoCompleteEvent uploadCameraPhotoCompleteEvent){
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCameraPhotoCompleteEvent);
		NimbusFile uploadedFile = uploadCameraPhotoCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCameraPhotoCompleteEvent.getFileToUpload();
		try {
			String hash = HashUtil.getHexChecksum(fileToUpload);
			// Uses the same checksum rule as a normal upload, but success shows only a
			// notification, with no toast, and is counted in cameraSyncCompletedCount.
			if(hash.equals(uploadedFile.getHash())){
				UploadButtonClickListener.cameraSyncCompletedCount++;
				NotificationHelper.showCompleteNotificationForUploadCameraPhoto(FileExplorerActivity.this);
			}else {
				Toast.makeText(FileExplorerActivity.this, uploadedFile.getFileName() + " "
						+ getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
			}
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(FileExplorerActivity.this, uploadedFile.getFileName() + " "
					+ getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(FileExplorerActivity.this, uploadedFile.getFileName() + " "
					+ getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Callback method for uploadfile photo request failure
	 */
	public void onEvent(UploadCameraPhotoFailedEvent uploadCameraFailedEvent){
		Log.d("upload_complete_result", "Result: " + uploadCameraFailedEvent);
		// No counter changes here; only the camera upload notification is refreshed.
		NotificationHelper.showCompleteNotificationForUploadCameraPhoto(FileExplorerActivity.this);
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
	
}
