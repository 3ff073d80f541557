/*
 * Shows the signed-in user's profile fields and quota usage in a list, and also receives
 * background transfer events posted on the default EventBus. onCreate subscribes, then asks
 * UserManager for the user info; the GetUserInfoEvent handler closes any loading dialog and fills
 * the list either from the returned User or from placeholder values. Download and upload handlers
 * verify checksums, update static counters on the listener classes and refresh notifications
 * through NotificationHelper. The registered flag pairs the subscribe calls in onCreate and
 * onResume with the unsubscribe calls in onStop and onDestroy so none is repeated.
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
import tr.com.galvevo.adapters.AccountInfoAdapter;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.events.GetUserInfoEvent;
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
import tr.com.galvevo.model.User;
import tr.com.galvevo.util.HashUtil;
import tr.com.galvevo.util.QuotaUtility;
import tr.com.galvevo.utils.ConvertUtility;

public class AccountActivity extends BaseActivity {

	private ListView lv;
	/**
	 * Set only when the request reports STARTED; the user info handler dismisses it if it is still
	 * showing.
	 */
	private ProgressDialog getUserInfoDialog;
	/**
	 * Tracks whether this instance is subscribed on EventBus; every register and unregister path
	 * checks and flips it.
	 */
	private boolean registered = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		// Window features must be requested before setContentView, so this step stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   // Set to hide title
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		if (!this.isRegistered()) {
			EventBus.getDefault().register(this);
			this.setRegistered(true);
		}
		// The list is looked up before getUserInfo so the user info handler has a view to fill.
		lv = (ListView) findViewById(R.id.account_info_list);
		
		getUserInfo();
		
		
		
	}

	/** Called when the options menu (shortcuts) is created.This is only called once, the first time you show the menu. */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.account_info_menu, menu);
		
		return true;
	}
	
	/** Called when an options item is clicked. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Both menu items replace this screen: the new activity starts and this one finishes, so
	    // it is not left on the back stack.
	    boolean ret = true;
	    switch (item.getItemId()) 
	    {
	        case R.id.email_change:
	        	startActivity(ChangeEmailActivity.class);
        		finish();
	            break;
	        
	        case R.id.password_change:
	        	startActivity(ChangePasswordActivity.class);
        		finish();
	        	break;
	        
	        default:
	            ret = super.onOptionsItemSelected(item);
	    }
	    
	    return ret;
	}
	
	/** Network operations. */
	// get user info operations
	private void getUserInfo() {
		UserManager.UserOperationResult result = UserManager.INSTANCE.getUserInfo();
		
		// STARTED opens a progress dialog the user can cancel; WAITING shows only a toast with the
		// same text and leaves getUserInfoDialog untouched; other results show nothing.
		switch (result) {
	    	case STARTED:
	    		getUserInfoDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false, true);
	    	break;
	    
	    	case WAITING:
	    		Toast.makeText(this, getString(R.string.loading_please_wait), Toast.LENGTH_LONG).show();	
	    	break;
	    	
	    	default:
	    	break;
		}
	}
	
	
	/** Pseudo Handlers. */
	// getUserInfo event
	public void onEvent(GetUserInfoEvent getUserInfoEvent) {
		Log.d("get_user_info_event ACCOUNT_ACTIVITY", "Result: " + getUserInfoEvent);
		
		// The null check is needed because a WAITING or other result creates no dialog, and the
		// user may already have cancelled it.
		if (getUserInfoDialog != null && getUserInfoDialog.isShowing()) {
			getUserInfoDialog.dismiss();
		}
		
		Result result = getUserInfoEvent.getResult();

		User user = null;
	
		// Labels come from the account_label array and are matched to values by position.
		String[] stringArray = getResources().getStringArray(R.array.account_label);

		if (result != null && result.isSuccess())
			user = (User) result.getRoot();
				
		if (user != null) {
			
			// Seven values in fixed order: first name, last name, username, email, then version,
			// backup and total quota as size strings; this order must match the label array.
			List<String> values = new ArrayList<String>();
			
			TextView using = (TextView) findViewById(R.id.dolu_alan_percentage);
			TextView free = (TextView) findViewById(R.id.bos_alan_percentage);
	
			values.add(user.getUserData().getFirstName());
			values.add(user.getUserData().getLastName());
			values.add(user.getUsername());
			values.add(user.getUserData().getEmail());
			values.add(ConvertUtility.getFileSizeString(user.getUserQuota().getVersionQuota(), this));
			values.add(ConvertUtility.getFileSizeString(user.getUserQuota().getBackupQuota(), this));
			values.add(ConvertUtility.getFileSizeString(user.getUserQuota().getTotalQuota(), this));
			
			// Used space counts the user, version and backup quotas together, and free is the
			// total minus that sum. With total 1000, user 200, version 50 and backup 50,
			// getPercentage receives total 1000 with 300 for used and 700 for free.
			long totalQuota = user.getUserQuota().getTotalQuota();
			long usedQuota = user.getUserQuota().getUserQuota();
			long versionQuota = user.getUserQuota().getVersionQuota();
			long backupQuota = user.getUserQuota().getBackupQuota();
			
			// Calculate percentage
			double percentageUsing = QuotaUtility.getPercentage(totalQuota, 
					(usedQuota + versionQuota + backupQuota));
			
			double percentageFree = QuotaUtility.getPercentage(totalQuota, 
					(totalQuota - (usedQuota + versionQuota + backupQuota)));
				
			// Each percentage is shown with a leading percent sign before the value from
			// QuotaUtility.formatPercent.
			free.setText("%" + QuotaUtility.formatPercent(percentageFree));
			using.setText("%" + QuotaUtility.formatPercent(percentageUsing));
			
		
			lv.setAdapter(new AccountInfoAdapter(this, stringArray, values));
			
		} else {

			// On a failed result, a missing root or a null user, the list shows the account_value
			// placeholders against the same labels.
			ArrayList<String> al = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.account_value)));
			
			lv.setAdapter(new AccountInfoAdapter(this, stringArray, al));
		}
	}
	
	// download complete event
	public void onEvent(DownloadCompleteEvent dce) {
		Log.d("download_complete_result", "Result: " + dce);
		
		File downloadedFile = dce.getResultFile();
		NimbusFile requestedFile = dce.getRequestedFile();
		
		boolean verified = false; // the file passed its check (a folder has none)
		try {
			// Folders count as complete without a checksum; files complete only when the hex
			// checksum of the downloaded copy equals the hash on the requested entry, and only
			// then is completedCount raised and the completion notification shown.
			if (requestedFile.isFolder()) {
				Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_complete), Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			} else {
				if (HashUtil.getHexChecksum(downloadedFile).equals(requestedFile.getHash())) {
					Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_complete), Toast.LENGTH_LONG).show();
					ContextMenuClickListener.completedCount++;
					verified = true;
					NotificationHelper.showCompleteNotificationForDownload(this);
				} else {
					Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail), Toast.LENGTH_LONG).show();
				}
			}
			
			
		} catch (NoSuchAlgorithmException e) {
			// A checksum that cannot be computed counts as a failed download: verified stays false
			// and no counter changes.
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail), Toast.LENGTH_LONG).show();
		}
		
		// Were done downloading this file...
		if (ConvertViewClickListener.downloadList.contains(requestedFile)) {
	    	
			// The entry leaves downloadList, the shared dialog closes and the file opens only
			// while that dialog is showing; opening also requires verified, so a folder or a
			// matching file opens and a mismatched one does not.
			if (ConvertViewClickListener.downloadProgressDialog != null
					&& ConvertViewClickListener.downloadProgressDialog.isShowing()) {

				ConvertViewClickListener.downloadList.remove(requestedFile);
				ConvertViewClickListener.downloadProgressDialog.dismiss();
				
				if (verified)
					ConvertViewClickListener.openDownloadedFile(this, requestedFile, downloadedFile);
			}
    	}
	}
	
	public void onEvent(DownloadFailedEvent dfe) {
		Log.d("download_failed_result", "Result: " + dfe);
		// A failure lowers downloadTotalCount rather than raising completedCount; the notification
		// call that follows is the same one a successful download uses.
		ContextMenuClickListener.downloadTotalCount--;
		NotificationHelper.showCompleteNotificationForDownload(this);
		NimbusFile requestedFile = dfe.getRequestedFile();
		Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail), Toast.LENGTH_LONG).show();
	}
	
	
	public void onEvent(UploadCompleteEvent uce) {
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uce);
		
		NimbusFile uploadedFile = uce.getUploadedFile();
		File fileToUpload = uce.getFileToUpload();
		
		try {
			// Same check as for downloads: the local file's hex checksum must equal the uploaded
			// entry's hash, otherwise, or on a hashing exception, the upload is reported as failed
			// and no counter changes.
			if (HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())) {
				UploadButtonClickListener.completedCount++;
				NotificationHelper.showCompleteNotificationForUpload(this);
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_complete), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onEvent(UploadFailedEvent ufe) {
		Log.d("upload_complete_result", "Result: " + ufe);
		// Only the local File is available here, so the toast uses File.getName instead of a
		// NimbusFile name.
		UploadButtonClickListener.uploadTotalCount--;
		NotificationHelper.showCompleteNotificationForUpload(this);
		File requestedFile = ufe.getFileToUpload();
		Toast.makeText(this, requestedFile.getName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
	}
	
	public void onEvent(UploadCameraPhotoStartEvent uploadCameraStartEvent) {
		Log.d("upload_start_event", "Result: " + uploadCameraStartEvent);
		NotificationHelper.showStartNotificationForUploadCameraPhoto(this);
	}
	
	public void onEvent(UploadCameraPhotoCompleteEvent uploadCameraPhotoCompleteEvent) {
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCameraPhotoCompleteEvent);
		
		NimbusFile uploadedFile = uploadCameraPhotoCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCameraPhotoCompleteEvent.getFileToUpload();
		
		try {
			// Camera uploads raise their own cameraSyncCompletedCount and show no success toast,
			// only the camera notification; mismatches and hashing errors still toast.
			if (HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())) {
				UploadButtonClickListener.cameraSyncCompletedCount++;
				NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
			} else {
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onEvent(UploadCameraPhotoFailedEvent uploadCameraFailedEvent) {
		Log.d("upload_complete_result", "Result: " + uploadCameraFailedEvent);
		// Unlike UploadFailedEvent, no total is decremented; only the camera notification is
		// refreshed.
		NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// When the activity started with request code 3 returns result code -3, this screen passes
		// -2 to its own caller and closes; any other result is ignored.
		if (requestCode == 3 && resultCode == -3) {
			setResult(-2);
			finish();
		}
	}
	
	@Override
	public void onRestart() {
	   super.onRestart();
	   Log.i("ACCOUNT ACTIVITY", "RESTART");
	   
	}
	
	@Override
    public void onResume() {
       super.onResume();
       
       // Resubscribes after onStop unsubscribed; the flag skips this when onCreate already
       // subscribed in the same start.
       if (!this.isRegistered()) {
    	   EventBus.getDefault().register(this);
    	   this.setRegistered(true);
       }
       
	   Log.i("ACCOUNT ACTIVITY", "RESUMED");
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.isRegistered()) {
    	   EventBus.getDefault().unregister(this);
    	   this.setRegistered(false);
        }
        
        Log.i("ACCOUNT ACTIVITY", "STOPED");
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		
		// Usually does nothing because onStop already unsubscribed and cleared the flag; it covers
		// a destroy reached while still subscribed.
		if (this.isRegistered()) {
	    	   EventBus.getDefault().unregister(this);
	    	   this.setRegistered(false);
	    }
		
		Log.i("ACCOUNT ACTIVITY", "DESTROYED!");
	}
    
    /**
     * Public accessors for the subscription flag; the lifecycle methods go through them rather
     * than the field.
     */
    public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
