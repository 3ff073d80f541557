/*
 * An Android screen that runs a file search for the "query" string passed in its launching intent,
 * lists the matches, and lets the user browse into folders and back out. onCreate registers the
 * activity on the EventBus and calls search(). FileManager answers by posting events, and the
 * matching onEvent handlers dismiss the progress dialog, swap the list adapter and update root,
 * the folder currently shown. The back key reads root to choose between finishing, re-running the
 * search or loading the parent folder. The other handlers check download and upload checksums,
 * update counters and notifications shared with the listener classes, and refresh or share files
 * after context-menu actions.
 */
package tr.com.galvevo.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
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
import tr.com.galvevo.adapters.ListAdapter;
import tr.com.galvevo.adapters.SearchListAdapter;
import tr.com.galvevo.dtos.PublicShare;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.events.DeleteFileEvent;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.events.GetFileListEvent;
import tr.com.galvevo.events.RenameFileEvent;
import tr.com.galvevo.events.SearchFileEvent;
import tr.com.galvevo.events.ShareFileEvent;
import tr.com.galvevo.events.UploadCameraPhotoCompleteEvent;
import tr.com.galvevo.events.UploadCameraPhotoFailedEvent;
import tr.com.galvevo.events.UploadCameraPhotoStartEvent;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.HashUtil;

public class SearchResultActivity extends BaseActivity {
	
	/** Static Progress Bar **/
	public static ProgressDialog getSearchResultDialog = null;
	
	/**
	 * Folder whose contents are shown. While it carries the app name string, onKeyDown treats the
	 * screen as showing search results. The GetFileListEvent handler replaces it with the folder
	 * listed, and a non-empty search result resets it.
	 */
	private NimbusFile root = null;
	private String stringToSearch = null;
	private ListView lv = null;
	private TextView topBarText = null;
	/**
	 * Tracks EventBus registration, so register and unregister are each called only when the state
	 * actually changes, however the lifecycle callbacks interleave.
	 */
	private boolean registered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// Both window calls come before setContentView, because Android rejects
    	// requestWindowFeature once content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// Registration happens before search() so that the SearchFileEvent answering the request
		// can reach this activity.
		if(!isRegistered()){
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		root = new NimbusFile(0L, getResources().getString(R.string.app_name_string), -1L);
		// getExtras() is null when the intent carries no extras, so the launcher must always put a
		// "query" string.
		stringToSearch = getIntent().getExtras().getString("query");
		lv = (ListView) findViewById(R.id.search_result_list);
		topBarText = (TextView) findViewById(R.id.top_bar_text);
		topBarText.setText(stringToSearch + " " + getResources().getString(R.string.search_result_label));
		search();
	}

	
	/**
	 * Only STARTED opens the progress dialog (not indeterminate, cancelable by the user). WAITING
	 * and NO_INTERNET_CONNECTION show a toast, and any other outcome is ignored without feedback.
	 */
	private void search(){
		FileManager.FileOperationResult fileOperationResult = FileManager.INSTANCE.searchFile(stringToSearch);
		switch(fileOperationResult){
		case STARTED:
			getSearchResultDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false, true);
			break;
		case WAITING:
			Toast.makeText(this, getString(R.string.loading_please_wait),Toast.LENGTH_LONG).show();
			break;
		case NO_INTERNET_CONNECTION:
			Toast.makeText(this, getString(R.string.no_network_connection_toast),Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The name match means root still holds the node from onCreate or the SearchFileEvent
			// reset, so the search list is showing and back leaves the screen.
			if(root.getFileName().equals(getResources().getString(R.string.app_name_string))){
				finish();
				return false;
			}
			else{
				// With no parent, or a parent with id 0, the folder sits at the top, so back
				// re-runs the search instead of listing a parent. The title is reset here because
				// the SearchFileEvent handler does not set it.
				if(root.getParent() == null || root.getParent().getId() == 0){
					search();
					topBarText.setText(stringToSearch + " " + getResources().getString(R.string.search_result_label));
				}
				else{
					// The parent is looked up locally by parent_id, and its listing arrives later
					// through a GetFileListEvent.
					getSearchResultDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false, true);
					FileManager.INSTANCE.getFileList(DatabaseManager.INSTANCE.getNimbusFileById(root.getParent_id()));
				}
			}
			return true;
		}
		else{
			super.onKeyDown(keyCode, event);
			return false;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("SEARCH RESULT ACTIVITY", "RESTART");
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!isRegistered()){
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		Log.i("SEARCH RESULT ACTIVITY", "RESUMED");
	}

	@Override
	public void onStop() {
		// Unregistering in onStop and re-registering in onResume means events posted while the
		// screen is stopped are not handled by this activity.
		super.onStop();
		if(isRegistered()){
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("SEARCH RESULT ACTIVITY", "STOPED");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Repeats the onStop guard, so the flag prevents a second unregister when onStop has
		// already run.
		if(isRegistered()){
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("SEARCH RESULT ACTIVITY", "DESTROYED!");
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
	
	/**
	 * Called when a GetFileListEvent is posted on the event bus.
	 * Dismisses the progress dialog and shows the file list of the folder.
	 */
	public void onEvent(GetFileListEvent fileListEventResult){
    	// The dialog is dismissed whatever the outcome, so a failed listing does not leave it
    	// spinning.
    	Log.d("file_list_result", "Result: " + fileListEventResult);
    	if (getSearchResultDialog != null && getSearchResultDialog.isShowing())
    		getSearchResultDialog.dismiss();
    	
    	// On failure, myFiles stays null and root and the title are left unchanged, but the
    	// adapter is still replaced with one built from null.
    	List<NimbusFile> myFiles = null;
    	Result result = fileListEventResult.getResult();
    	if(result != null && result.isSuccess()){
			// result.getRoot() must hold a NimbusFile[] for this cast. The copy into an ArrayList
			// gives the adapter a resizable list, since Arrays.asList is fixed-size.
			myFiles = new ArrayList<NimbusFile>(Arrays.asList((NimbusFile[]) result.getRoot()));
			root = fileListEventResult.getFolder();
			topBarText.setText(fileListEventResult.getFolder().getFileName());
    	}
    	lv.setAdapter(new ListAdapter(this, myFiles));
	}
	
	/**
	 * Called when a SearchFileEvent is posted on the event bus.
	 * Dismisses the progress dialog and shows the search result list.
	 */
	public void onEvent(SearchFileEvent searchFileEvent){
    	Log.d("search_result", "Result: " + searchFileEvent);
    	if (getSearchResultDialog != null && getSearchResultDialog.isShowing())
    		getSearchResultDialog.dismiss();
    	
    	Result result = searchFileEvent.getResult();
    	if(result != null && result.isSuccess()){
    		List<NimbusFile> myFiles = new ArrayList<NimbusFile>(Arrays.asList((NimbusFile[]) result.getRoot()));
    		// An empty match list only shows a toast and keeps the previous list and root on
    		// screen.
    		if(myFiles.size() == 0)
    			Toast.makeText(this, getResources().getString(R.string.search_no_match), Toast.LENGTH_LONG).show();
    		else{
    			// Resetting root makes the next back key press finish the activity, even when the
    			// search was re-run from inside a folder.
    			root = new NimbusFile(0L, getResources().getString(R.string.app_name_string), -1L);    	    	
    			lv.setAdapter(new SearchListAdapter(this, myFiles));
    		}
    	}
    	else
        	Toast.makeText(this, getResources().getString(R.string.search_failure), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called when a DownloadCompleteEvent is posted.
	 * Checks the downloaded file against its hash and, if the file was opened
	 * from the list, tries to show it with a matching application.
	 */
	public void onEvent(DownloadCompleteEvent downloadCompleteEvent){
    	Log.d("download_complete_result", "Result: " + downloadCompleteEvent);
		File downloadedFile = downloadCompleteEvent.getResultFile();
		NimbusFile requestedFile = downloadCompleteEvent.getRequestedFile();
		boolean verified = false; // the file passed its check (a folder has none)
		try {
			// Folders have no hash to compare, so they count as verified directly.
			if(requestedFile.isFolder()){
				Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_complete),Toast.LENGTH_LONG).show();
				++ContextMenuClickListener.completedCount;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}
			else if(HashUtil.getHexChecksum(downloadedFile).equals(requestedFile.getHash())){
				Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_complete),Toast.LENGTH_LONG).show();
				++ContextMenuClickListener.completedCount;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}
			else
				Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),Toast.LENGTH_LONG).show();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),Toast.LENGTH_LONG).show();
		}
		/** End of Notifications **/

		
		/** Progress bar operations **/
		if(ConvertViewClickListener.downloadList.contains(requestedFile) && ConvertViewClickListener.downloadProgressDialog != null && ConvertViewClickListener.downloadProgressDialog.isShowing()){
			// The entry is removed and the dialog dismissed before the verified check, so a failed
			// file does not stay in the list.
			ConvertViewClickListener.downloadList.remove(requestedFile);
			ConvertViewClickListener.downloadProgressDialog.dismiss();
			// a file that failed its check is not opened
			if (!verified)
				return;
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String fileExtension = requestedFile.getFileExtension();
			String mimeType = "";
			if(MimeTypeMap.getSingleton().hasExtension(fileExtension))
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
			else
				mimeType = "*/*";
			intent.setDataAndType(Uri.fromFile(downloadedFile), mimeType);
			// Querying first avoids the ActivityNotFoundException that startActivity throws when
			// no app handles the intent. Instead, the user sees a dialog that only closes through
			// its OK button.
			if(!getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
				startActivity(intent);
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.file_cant_open))
				.setCancelable(false)
		   		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		   			public void onClick(DialogInterface dialog, int id) {
		   				dialog.dismiss();				
		   			}
		   		});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		/** End of Progress bar operations **/
	}
	
	/**
	 * Called when a DownloadFailedEvent is posted.
	 * Informs the user that the download failed.
	 */
	public void onEvent(DownloadFailedEvent downloadFailedEvent){
    	Log.d("download_failed_result", "Result: " + downloadFailedEvent);
		// Unlike the complete handler, this leaves downloadList and the download dialog untouched.
		NimbusFile requestedFile = downloadFailedEvent.getRequestedFile();
		Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called when an UploadCompleteEvent is posted.
	 * Checks the uploaded file against the hash returned by the server.
	 */
	public void onEvent(UploadCompleteEvent uploadCompleteEvent){
    	Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCompleteEvent);
		NimbusFile uploadedFile = uploadCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCompleteEvent.getFileToUpload();
		try {
			// The upload counts as complete only when the local file's checksum matches the hash
			// the server reported. Only then is completedCount raised and the notification
			// refreshed.
			if(HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())){
				++UploadButtonClickListener.completedCount;
				NotificationHelper.showCompleteNotificationForUpload(this);
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_complete), Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called when an UploadFailedEvent is posted.
	 * Decreases the total upload count, updates the notification and informs the user.
	 */
	public void onEvent(UploadFailedEvent uploadFailedEvent){
    	Log.d("upload_complete_result", "Result: " + uploadFailedEvent);
		// Removing the failed file from the total before refreshing the notification keeps the
		// notification's counts in line with uploads that can still finish.
		--UploadButtonClickListener.uploadTotalCount;
		NotificationHelper.showCompleteNotificationForUpload(this);
		File requestedFile = uploadFailedEvent.getFileToUpload();
		Toast.makeText(this, requestedFile.getName() + " " + getString(R.string.upload_failure),Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called when an UploadCameraPhotoStartEvent is posted, i.e. when a camera photo upload starts.
	 */
	public void onEvent(UploadCameraPhotoStartEvent uploadCameraStartEvent){
    	Log.d("upload_start_event", "Result: " + uploadCameraStartEvent);
		// Only the notification is updated here; no toast is shown when a camera upload starts.
		NotificationHelper.showStartNotificationForUploadCameraPhoto(this);
	}
	
	/**
	 * Called when an UploadCameraPhotoCompleteEvent is posted.
	 * Checks the uploaded photo against the hash returned by the server.
	 */
	public void onEvent(UploadCameraPhotoCompleteEvent uploadCameraPhotoCompleteEvent){
    	Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCameraPhotoCompleteEvent);
		NimbusFile uploadedFile = uploadCameraPhotoCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCameraPhotoCompleteEvent.getFileToUpload();
		try {
			// Same checksum rule as a normal upload, but success updates only the camera counter
			// and notification, without a toast.
			if(HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())){
				++UploadButtonClickListener.cameraSyncCompletedCount;
				NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
			}
			else
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called when an UploadCameraPhotoFailedEvent is posted.
	 * Updates the camera photo upload notification.
	 */
	public void onEvent(UploadCameraPhotoFailedEvent uploadCameraFailedEvent){
    	Log.d("upload_complete_result", "Result: " + uploadCameraFailedEvent);
		// The notification is refreshed with no counter change and no toast.
		NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
	}
	
	/**
	 * Called when a DeleteFileEvent is posted on the event bus.
	 * Dismisses the progress dialog, repeats the search and shows the result of the delete operation.
	 */
	public void onEvent(DeleteFileEvent deleteFileEvent){
		Log.d("delete_file_event", "Result: " + deleteFileEvent);
    	// The delete dialog belongs to ContextMenuClickListener, which shows it, and this handler
    	// only dismisses it.
    	if(ContextMenuClickListener.fileDeleteProgressDialog != null && ContextMenuClickListener.fileDeleteProgressDialog.isShowing())
    		ContextMenuClickListener.fileDeleteProgressDialog.dismiss();
    	
    	Result result = deleteFileEvent.getResult();
    	if(result != null && result.isSuccess()){
    		NimbusFile deletedFile = deleteFileEvent.getFileToDelete();
    		// Re-running the search returns the screen to search results even if a folder was
    		// open, and search() may open its own progress dialog.
    		search();
    		if(deletedFile.isFolder())
    			Toast.makeText(this, deletedFile.getFileName() + " " + getResources().getString(R.string.delation_success_folder), Toast.LENGTH_LONG).show();
    		else
    			Toast.makeText(this, deletedFile.getFileName() + " " + getResources().getString(R.string.delation_success_file), Toast.LENGTH_LONG).show();
    	}
    	else
        	Toast.makeText(this, getResources().getString(R.string.delation_failure), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called when a RenameFileEvent is posted on the event bus.
	 * Dismisses the progress dialog, repeats the search and shows the result of the rename operation.
	 */
	public void onEvent(RenameFileEvent renameFileResult){
    	Log.d("rename_file_event", "Result: " + renameFileResult);
    	if(ContextMenuClickListener.renameProgressDialog != null && ContextMenuClickListener.renameProgressDialog.isShowing())
    		ContextMenuClickListener.renameProgressDialog.dismiss();
    	
    	Result result = renameFileResult.getResult();
    	NimbusFile fileToRename = renameFileResult.getFileToRename();
    	if(result != null && result.isSuccess()){
    		// On success, the result root is the renamed NimbusFile, and the toast shows the old
    		// name followed by the new one.
    		NimbusFile renamedFile = (NimbusFile) result.getRoot();
    		search();
    		Toast.makeText(this, fileToRename.getFileName() + " , " + renamedFile.getFileName() + " " + getResources().getString(R.string.string_changed_to), Toast.LENGTH_LONG).show();
    	}
    	else
        	Toast.makeText(this, getResources().getString(R.string.rename_failure), Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Called when a ShareFileEvent is posted on the event bus.
	 * Dismisses the progress dialog and offers the public share link to other applications.
	 */
	public void onEvent(ShareFileEvent shareFileResult){
    	Log.d("share_file_result", "Result: " + shareFileResult);
    	if(ContextMenuClickListener.shareFileProgressDialog != null && ContextMenuClickListener.shareFileProgressDialog.isShowing())
    		ContextMenuClickListener.shareFileProgressDialog.dismiss();
    	
    	Result result = shareFileResult.getResult();
    	if(result != null && result.isSuccess()){
    		// The shared text is the share description, a blank line, then the public URL, offered
    		// through a chooser so the user picks the target app.
    		PublicShare publicShare = (PublicShare) result.getRoot();
    		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    		shareIntent.setType("text/plain");
    		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, publicShare.getDescription() + "\n" + "\n" + publicShare.getUrl());			
    		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_label)));
    	}
    	else
        	Toast.makeText(this, getResources().getString(R.string.share_failure), Toast.LENGTH_LONG).show();
	}
}
