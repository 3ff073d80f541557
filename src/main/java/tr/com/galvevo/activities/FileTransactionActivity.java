/*
 * Shows the user's recent file-transaction history in a list and acts as the EventBus subscriber
 * that reports the outcomes of downloads, uploads and camera-photo uploads. getHistory and
 * deleteHistory start requests through UserManager and open a progress dialog. The matching
 * onEvent handlers close that dialog and rebuild the list adapter from the events field, and after
 * a delete they reload the history. Transfer handlers compare a hex checksum of the local file
 * with the server hash, update static counters on ContextMenuClickListener and
 * UploadButtonClickListener, and refresh notifications. The registered flag ties bus registration
 * to the lifecycle: registered in onCreate or onResume, dropped in onStop or onDestroy.
 */
package tr.com.galvevo.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.adapters.FileTransactionAdapter;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.dtos.UserEvent;
import tr.com.galvevo.events.DeleteHistoryEvent;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.events.GetHistoryEvent;
import tr.com.galvevo.events.UploadCameraPhotoCompleteEvent;
import tr.com.galvevo.events.UploadCameraPhotoFailedEvent;
import tr.com.galvevo.events.UploadCameraPhotoStartEvent;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.UserManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.HashUtil;

public class FileTransactionActivity extends BaseActivity
{

	/**
	 * Days of history requested: getHistory sets the begin date to now minus HISTORY_LENGHT days,
	 * so a request made at noon covers the previous seven days up to that moment.
	 */
	private final int	HISTORY_LENGHT	= 7;
	/**
	 * Passed as the last argument of UserManager.getHistory.
	 */
	private final int	LIMIT			= 30;

	/**
	 * This instance's list, set in onCreate.
	 */
	public ListView	lv;

	/**
	 * Each dialog is created only when its request reports STARTED, so the event handlers
	 * null-check it before dismissing.
	 */
	private ProgressDialog	getHistoryDialog;
	private ProgressDialog	deleteHistoryDialog;

	/**
	 * Entries currently shown; replaced with a new list on each successful history result and sent
	 * in full by deleteHistory.
	 */
	private List<UserEvent>	events;
	
	/**
	 * Tracks whether this instance is on the EventBus, so register and unregister stay paired
	 * across repeated lifecycle calls.
	 */
	private boolean registered = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, which is why this precedes
		// setting the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_layout);
		
		if(!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		
		ApplicationUtil.setActivity(this);
		lv = (ListView) findViewById(R.id.upload_list);
		// Starts empty, so deleteHistory has nothing to send until a history result arrives.
		events = new ArrayList<UserEvent>();
		getHistory();
	}

	/**
	 * Requests entries between seven days ago and now. Only STARTED opens the loading dialog, and
	 * no connection shows a toast; any other result does nothing here. The list itself is filled
	 * later by onEvent(GetHistoryEvent).
	 */
	public void getHistory()
	{
		Calendar endDate = Calendar.getInstance();
		Calendar beginDate = Calendar.getInstance();
		beginDate.add(Calendar.DATE, -HISTORY_LENGHT);
		UserManager.UserOperationResult historyResult = UserManager.INSTANCE.getHistory(beginDate.getTime(), endDate.getTime(), "", 0, LIMIT);
		switch (historyResult)
		{
			case STARTED:
				getHistoryDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false, true);
				break;
			case NO_INTERNET_CONNECTION:
				Toast.makeText(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}

	public void deleteHistory()
	{
		// Skips the request when nothing has been loaded, so clearing an empty list sends nothing.
		if(events != null && events.size() > 0) {
			UserManager.UserOperationResult deleteHistoryResult = UserManager.INSTANCE.deleteHistory(events.toArray(new UserEvent[events.size()]));
			switch (deleteHistoryResult)
			{
				case STARTED:
					deleteHistoryDialog = ProgressDialog.show(this, "", getString(R.string.deleting_please_wait), false, true);
					break;
				case NO_INTERNET_CONNECTION:
					Toast.makeText(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reply to getHistory. It closes the loading dialog whether or not the request succeeded; a
	 * null or failed result keeps the previous entries and shows a toast.
	 */
	public void onEvent(GetHistoryEvent getHistoryEvent)
	{
		Log.d("get_history_event", "Result: " + getHistoryEvent);

		if (getHistoryDialog != null && getHistoryDialog.isShowing())
			getHistoryDialog.dismiss();

		Result res = getHistoryEvent.getResult();
		if (res != null && res.isSuccess())
		{
			// The root is cast to UserEvent[] and copied into an ArrayList so the list stays
			// resizable, unlike the fixed-size view from Arrays.asList.
			events = new ArrayList<UserEvent>(Arrays.asList((UserEvent[]) res.getRoot()));
			lv.setAdapter(new FileTransactionAdapter(this, events));
		}
		else
		{
			Toast.makeText(this, getString(R.string.file_transaction_failed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On success the view is emptied and history is requested again, so the list shows whatever
	 * the server still returns for the last seven days.
	 */
	public void onEvent(DeleteHistoryEvent deleteHistoryEvent)
	{
		Log.d("delete_history_event", "Result: " + deleteHistoryEvent.getResult());

		if (deleteHistoryDialog != null && deleteHistoryDialog.isShowing())
			deleteHistoryDialog.dismiss();
		
		Result result = deleteHistoryEvent.getResult();
		if (result != null && result.isSuccess())
		{
			Toast.makeText(this, getString(R.string.file_transaction_delete_success), Toast.LENGTH_LONG).show();
			events = new ArrayList<UserEvent>();
			lv.setAdapter(new FileTransactionAdapter(this, events));
			getHistory();
		}
		else
		{
			Toast.makeText(this, getString(R.string.file_transaction_delete_error), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Folders are accepted without a check. A file counts as verified only when the hex checksum
	 * of the downloaded file equals the hash of the requested entry, and a hashing exception is
	 * treated like a mismatch.
	 */
	public void onEvent(DownloadCompleteEvent downloadCompleteEvent)
	{
		Log.d("download_complete_result", "Result: " + downloadCompleteEvent);

		File resultFile = downloadCompleteEvent.getResultFile();
		NimbusFile requestedFile = downloadCompleteEvent.getRequestedFile();
		
		boolean verified = false; // the file passed its check (a folder has none)
		try {
			if(requestedFile.isFolder()) {
				Toast.makeText(this, requestedFile.getFileName() + " " + this.getString(R.string.download_complete), Toast.LENGTH_LONG).show();
				// Success raises the shared static completed count on ContextMenuClickListener
				// before the notification is refreshed.
				ContextMenuClickListener.completedCount ++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}
			else if (HashUtil.getHexChecksum(resultFile).equals(requestedFile.getHash()))
			{
				Toast.makeText(this, requestedFile.getFileName() + " " + this.getString(R.string.download_complete), Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount ++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}
			else
			{
				Toast.makeText(this, requestedFile.getFileName() + " " + this.getString(R.string.download_fail), Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + this.getString(R.string.download_fail), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + this.getString(R.string.download_fail), Toast.LENGTH_LONG).show();
		}
		
		// The entry is removed from downloadList and its dialog dismissed only while that dialog
		// is showing. The file is opened only when it was verified above.
		if(ConvertViewClickListener.downloadList.contains(requestedFile)) {
			if (ConvertViewClickListener.downloadProgressDialog != null && ConvertViewClickListener.downloadProgressDialog.isShowing())
			{
				ConvertViewClickListener.downloadList.remove(requestedFile);
				ConvertViewClickListener.downloadProgressDialog.dismiss();
				if (verified)
					ConvertViewClickListener.openDownloadedFile(this, requestedFile, resultFile);
			}
		}
	}

	public void onEvent(DownloadFailedEvent downloadFailedEvent)
	{
		Log.d("download_failed_result", "Result: " + downloadFailedEvent);
		// Lowers the expected total instead of raising the completed count; with a total of 5 and
		// one failure, the total becomes 4.
		ContextMenuClickListener.downloadTotalCount --;
		NotificationHelper.showCompleteNotificationForDownload(this);
		NimbusFile requestedFile = downloadFailedEvent.getRequestedFile();
		Toast.makeText(this, requestedFile.getFileName() + " " + this.getString(R.string.download_fail), Toast.LENGTH_LONG).show();
	}

	/**
	 * Same checksum rule as downloads, in the other direction: the local source file is hashed and
	 * compared with the hash of the uploaded entry. Only a match raises the upload completed count
	 * and shows the success toast.
	 */
	public void onEvent(UploadCompleteEvent uploadCompleteEvent)
	{
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCompleteEvent);

		// check hash to see if upload is completed successfully.
		NimbusFile resultFile = uploadCompleteEvent.getUploadedFile();
		File requestedFile = uploadCompleteEvent.getFileToUpload();
		try
		{
			if (HashUtil.getHexChecksum(requestedFile).equals(resultFile.getHash()))
			{
				UploadButtonClickListener.completedCount ++;
				NotificationHelper.showCompleteNotificationForUpload(this);
				Toast.makeText(this, resultFile.getFileName() + " " + this.getString(R.string.upload_complete), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, resultFile.getFileName() + " " + this.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			Toast.makeText(this, resultFile.getFileName() + " " + this.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, resultFile.getFileName() + " " + this.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}

	public void onEvent(UploadFailedEvent uploadFailedEvent)
	{
		Log.d("upload_complete_result", "Result: " + uploadFailedEvent);
		// A failed upload lowers the expected total, mirroring onEvent(DownloadFailedEvent).
		UploadButtonClickListener.uploadTotalCount --;
		NotificationHelper.showCompleteNotificationForUpload(this);
		File requestedFile = uploadFailedEvent.getFileToUpload();
		
		Toast.makeText(this, requestedFile.getName() + " " + this.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
	}
	
	public void onEvent(UploadCameraPhotoStartEvent uploadCameraStartEvent)
	{
		Log.d("upload_start_event", "Result: " + uploadCameraStartEvent);

		NotificationHelper.showStartNotificationForUploadCameraPhoto(this);
	}
	
	/**
	 * Camera uploads use their own cameraSyncCompletedCount and show no toast on success; only
	 * mismatches and hashing errors are reported.
	 */
	public void onEvent(UploadCameraPhotoCompleteEvent uploadCameraPhotoCompleteEvent)
	{
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCameraPhotoCompleteEvent);

		// check hash to see if upload is completed successfully.
		NimbusFile resultFile = uploadCameraPhotoCompleteEvent.getUploadedFile();
		File requestedFile = uploadCameraPhotoCompleteEvent.getFileToUpload();
		try
		{
			if (HashUtil.getHexChecksum(requestedFile).equals(resultFile.getHash()))
			{
				UploadButtonClickListener.cameraSyncCompletedCount ++;
				NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
			}
			else
			{
				Toast.makeText(this, resultFile.getFileName() + " " + this.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			Toast.makeText(this, resultFile.getFileName() + " " + this.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, resultFile.getFileName() + " " + this.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A failed camera upload changes no counter and only refreshes the camera notification.
	 */
	public void onEvent(UploadCameraPhotoFailedEvent uploadCameraFailedEvent)
	{
		Log.d("upload_complete_result", "Result: " + uploadCameraFailedEvent);
		NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.file_transaction_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.files_activity:
				finish();
				break;
			// The view is cleared at once with a fresh empty list, while the events field still
			// holds the loaded entries that deleteHistory sends.
			case R.id.clear_transaction_list:
				lv.setAdapter(new FileTransactionAdapter(this, new ArrayList<UserEvent>()));
				deleteHistory();
				break;
			case R.id.settings:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				// Request code 8 is matched in onActivityResult.
				startActivityForResult(settingsIntent, 8);
				break;
			default:
                result = super.onOptionsItemSelected(item);
        }

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When settings returns RESULT_OK, this screen passes RESULT_OK on to its own caller and
		// closes.
		if (requestCode == 8)
		{
			if (resultCode == RESULT_OK)
			{
				this.setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("FILE TRANSACTION", "RESTART");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers again after onStop has unregistered. On first start onCreate has already
		// registered, so the flag skips this.
		if(!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}

		// Reloads history each time the screen returns to the foreground.
		getHistory();

		Log.i("FILE TRANSACTION", "RESUMED");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Once unregistered, transfer events posted while this screen is stopped are not delivered
		// to it.
		if(isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("FILE TRANSACTION", "STOPED");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("FILE TRANSACTION", "DESTROYED!");
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
