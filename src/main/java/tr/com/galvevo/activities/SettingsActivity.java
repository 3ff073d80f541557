/*
 * Settings screen that shows a five-row menu and, while subscribed to the default EventBus, turns
 * results of background work into dialogs, toasts and notifications. The work covers logout,
 * contact backups and file and camera-photo transfers. Handlers share state through static fields:
 * progress dialogs in ImportExportUtility, SettingsAdapter and ConvertViewClickListener, and
 * transfer counters in ContextMenuClickListener and UploadButtonClickListener. Contact import is a
 * chain of three events. DownloadContactEvent stores the parsed backup and asks for the phone
 * contacts, GetPhoneContactsEvent with IMPORT merges both lists, and UpdateContactListEvent
 * reports the end. Export goes from GetPhoneContactsEvent with EXPORT to an upload answered by
 * UploadContactEvent.
 */
package tr.com.galvevo.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import tr.com.galvevo.adapters.ContactListAdapter;
import tr.com.galvevo.adapters.SettingsAdapter;
import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.events.DeleteBackupEvent;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadContactEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.events.GetContactListEvent;
import tr.com.galvevo.events.GetPhoneContactsEvent;
import tr.com.galvevo.events.LogoutResultEvent;
import tr.com.galvevo.events.UpdateContactListEvent;
import tr.com.galvevo.events.UploadCameraPhotoCompleteEvent;
import tr.com.galvevo.events.UploadCameraPhotoFailedEvent;
import tr.com.galvevo.events.UploadCameraPhotoStartEvent;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadContactEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.ContactManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.tasks.GetPhoneContactsTask;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.ContactUtil;
import tr.com.galvevo.util.HashUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.utils.AccountAuthenticator;
import tr.com.galvevo.utils.ImportExportUtility;

public class SettingsActivity extends BaseActivity {
	
	/**
	 * Whether this instance is currently subscribed; every register and unregister call below
	 * checks and updates it, so the two stay paired and are never repeated.
	 */
	private boolean registered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Title and fullscreen window settings are applied before setContentView, because a window
		// feature must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ApplicationUtil.setActivity(this);
		
		// Registration happens here and again in onResume; the flag turns whichever comes second
		// into a no-op.
		if(!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}

		// The five labels are passed to SettingsAdapter in this order, so rows appear in the same
		// order.
		List<String> values = new ArrayList<String>();
		values.add(getResources().getString(R.string.account_information));
		values.add(getResources().getString(R.string.import_export));
		values.add(getResources().getString(R.string.camera_sync));
		values.add(getResources().getString(R.string.app_version));
		values.add(getResources().getString(R.string.exit));

		ListView lv = (ListView)findViewById(R.id.settings_list);
		lv.setAdapter(new SettingsAdapter(this, values));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 2 answered with result code -2 is handled; this activity then returns
		// -5 to its own caller and closes, and any other result is ignored.
		if (requestCode == 2 && resultCode == -2) { 
			setResult(-5);
			this.finish();
		}
	}
		
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("SETTINGS ACTIVITY", "RESTART");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}

		Log.i("SETTINGS ACTIVITY", "RESUMED");
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unsubscribing on stop means events posted while the screen is hidden are not delivered
		// here; the subscription comes back in onResume, which follows onRestart.
		if(isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("SETTINGS ACTIVITY", "STOPED");
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();

		// Normally onStop has already unsubscribed, so this branch runs only when the flag is
		// still set.
		if(isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("SETTINGS ACTIVITY", "DESTROYED!");
	}
	
	//EVENT BUS
	
	public void onEvent(LogoutResultEvent  logoutResultEvent ) {
		Log.d("logout_result_event", "Result: " + logoutResultEvent);
		// The logout progress dialog is held in a static field of SettingsAdapter, so it is
		// dismissed here whatever the logout result.
		if(SettingsAdapter.logoutProgressDialog!= null && SettingsAdapter.logoutProgressDialog.isShowing()){
			SettingsAdapter.logoutProgressDialog.dismiss();
		}
		// The ticket is kept under the session's username, which is stored only with remember-me.
		String username = SessionManager.INSTANCE.getSession().getUsername();
		// The stored password is cleared for the account of the authenticator's type named by the
		// session username, and the saved username preference is removed. The caller then gets
		// RESULT_OK as the activity closes.
		AccountManager am = AccountManager.get(this);
		Account account = new Account(username, AccountAuthenticator.ACCOUNT_TYPE);
		if(account != null){
			am.clearPassword(account);
		}
		SharedPreferencesUtility.removeString(this, "username");
		setResult(RESULT_OK);
		this.finish();
	}
	
	public void onEvent(GetContactListEvent getContactListEvent) {
		Log.d("contact_list_result", "Result: " + getContactListEvent);
		if (ImportExportUtility.getContactListDialog != null
				&& ImportExportUtility.getContactListDialog.isShowing()) {
			ImportExportUtility.getContactListDialog.dismiss();
		}
		Result result = getContactListEvent.getResult();
		
		if (result != null && result.isSuccess()) { //listing operation is succesed
			// The result root is read as a Backup array and copied into a mutable ArrayList for
			// the adapter.
			List<Backup> myBackups =  new ArrayList<Backup>(Arrays.asList((Backup[]) result.getRoot()));
			
			// An empty backup list gives a toast instead of an empty dialog; a null or
			// unsuccessful result gives a different failure toast below.
			if (myBackups != null && myBackups.size() != 0) {
				//Dialog builder
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View myContactsContent = getLayoutInflater().inflate(R.layout.tt_custom_importexport, null);
				((TextView)myContactsContent.findViewById(R.id.avea_context_menu_title)).setText(R.string.contact_list_title);
				
				ListView contactList = (ListView)myContactsContent.findViewById(R.id.avea_custom_importexport_list);
				contactList.setAdapter(new ContactListAdapter(this,myBackups));
				
				Button negativeButton = (Button)myContactsContent.findViewById(R.id.import_export_negative_button);
				negativeButton.setText(R.string.cancel);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The click handler reaches the dialog through the static field, which is
						// assigned below before the dialog is shown and so before any click.
						ImportExportUtility.contactListDialog.cancel();
					}
				});
				
				builder.setView(myContactsContent);
				// Keeping the dialog in a static field lets the cancel button and
				// onEvent(DeleteBackupEvent) close it.
				ImportExportUtility.contactListDialog = builder.create();
				
				ImportExportUtility.contactListDialog.show();
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.no_previous_backups), Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.list_backups_fail), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onEvent(DownloadContactEvent downloadContactEvent) {
		Log.d("download_contact_result", "Result: " + downloadContactEvent);
		if (ImportExportUtility.downloadContactDialog != null && ImportExportUtility.downloadContactDialog.isShowing()) {
			ImportExportUtility.downloadContactDialog.dismiss();
		}
		
		// A null event and an unsuccessful download both end with the same import-failure toast.
		if(downloadContactEvent != null) {
			File myBackupFile = downloadContactEvent.getContactsFile();
			GetPhoneContactsTask.TaskPurpose purpose = downloadContactEvent.getPurpose();
			if(downloadContactEvent.isSuccess()) {
				
				// The downloaded vCard is parsed and de-duplicated into a static list; the merge
				// step in onEvent(GetPhoneContactsEvent) reads it later.
				ImportExportUtility.downloadedContacts = ContactUtil.getContactsFromVcard(myBackupFile,this);
				
				ImportExportUtility.downloadedContacts = (ArrayList<Contact>) ContactUtil.removeDuplicates(ImportExportUtility.downloadedContacts);
				
				// Only the IMPORT purpose continues, by requesting the phone contacts with IMPORT
				// so the answer comes back as a GetPhoneContactsEvent; any other purpose stops
				// once the list is stored.
				switch(purpose) {
					case IMPORT:
						ContactManager.INSTANCE.getPhoneContactList(this,GetPhoneContactsTask.TaskPurpose.IMPORT);
						break;
					default:
						break;
				}
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.backup_import_fail), Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.backup_import_fail), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onEvent(UploadContactEvent uploadContactEvent) {
		Log.d("upload_contact_result", "Result: " + uploadContactEvent);
		if (ImportExportUtility.uploadContactDialog != null && ImportExportUtility.uploadContactDialog.isShowing()) {
			ImportExportUtility.uploadContactDialog.dismiss();
		}
		
		Result result = uploadContactEvent.getResult();
		
		// There are three outcomes: success, a null result read as the user having no contacts,
		// and any other result as a backup failure.
		if (result != null && result.isSuccess()) {
			Toast.makeText(this, getResources().getString(R.string.backupSuccess), Toast.LENGTH_LONG).show();
		}
		else if(result == null){
			Toast.makeText(this, getResources().getString(R.string.userhasnocontacts), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.backupFailure), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onEvent(DeleteBackupEvent deleteBackupEvent) {
		Log.d("delete_backup_event", "Result: " + deleteBackupEvent);
		if (ImportExportUtility.deleteContactProgressDialog != null && ImportExportUtility.deleteContactProgressDialog.isShowing()) {
			ImportExportUtility.deleteContactProgressDialog.dismiss();
		}
		Result result = deleteBackupEvent.getResult();
		if (result != null && result.isSuccess()) {
			Toast.makeText(this, R.string.delete_contact_complete, Toast.LENGTH_LONG).show();
			// The open list is closed and the backups are listed again; onEvent(GetContactListEvent)
			// shows the new list, or says that none is left.
			ImportExportUtility.contactListDialog.dismiss();
			ImportExportUtility.importContacts(this);
		}
		else {
			Toast.makeText(this, R.string.delete_contact_fail, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onEvent(GetPhoneContactsEvent getPhoneContactEvent) {
		
		// Both the phone-read dialog and the backup-download dialog are closed, because either
		// flow can lead to this event.
		if (ImportExportUtility.gettingContactsDialog != null && ImportExportUtility.gettingContactsDialog.isShowing()) {
			ImportExportUtility.gettingContactsDialog.dismiss();
		}
	
		if (ImportExportUtility.downloadContactDialog != null && ImportExportUtility.downloadContactDialog.isShowing()) {
			ImportExportUtility.downloadContactDialog.dismiss();
		}

		GetPhoneContactsTask.TaskPurpose purpose = getPhoneContactEvent.getPurpose();
		List<Contact> myContacts = getPhoneContactEvent.getContacts();
			
		switch(purpose) {
			
			case EXPORT:
			{
				// An empty phone contact list gives a toast and no file or upload.
				if (myContacts.size() > 0) {
					// The contacts are written to a vCard file and handed to ContactManager for
					// upload; the returned status decides what the user sees next.
					File contactFile = ContactUtil.getVardFile(this, myContacts);
					ContactManager.ContactOperationResult contactOperationResult = ContactManager.INSTANCE.uploadContacts(contactFile, this);
						
					switch (contactOperationResult) {
						case NO_INTERNET_CONNECTION:
							Toast.makeText(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
							break;
						// Only a started upload gets a progress dialog; it is stored where
						// onEvent(UploadContactEvent) dismisses it. Other statuses apart from no
						// network show nothing.
						case STARTED:
							ImportExportUtility.uploadContactDialog = ProgressDialog.show(this, "", getString(R.string.backing_up), false, true);
							break;
						default:
							break;
					}
				}
				else {
					Toast.makeText(this, getResources().getString(R.string.userhasnocontacts), Toast.LENGTH_LONG).show();
				}
				break;
			}
			
			case IMPORT:
			{
				// Phone contacts are merged with the backup contacts stored earlier by
				// onEvent(DownloadContactEvent), and the dialog stays open until
				// UpdateContactListEvent arrives.
				ImportExportUtility.updatingContactListDialog = ProgressDialog.show(this, "", getString(R.string.updating_contact_list), false, true);
				ContactManager.INSTANCE.updateMyContactList(this, myContacts, ImportExportUtility.downloadedContacts);
				break;
			}
			default:
				break;
		}
	}
	
	public void onEvent(UpdateContactListEvent event) {
		if (ImportExportUtility.updatingContactListDialog != null && ImportExportUtility.updatingContactListDialog.isShowing()) {
			ImportExportUtility.updatingContactListDialog.dismiss();
		}
		
		// The import is reported as successful without reading anything from the event.
		Toast.makeText(this, R.string.import_success, Toast.LENGTH_LONG).show();
	}
	
	
	public void onEvent(DownloadCompleteEvent downloadCompleteEvent) {
		
		Log.d("download_complete_result", "Result: " + downloadCompleteEvent);
		File downloadedFile = downloadCompleteEvent.getResultFile();
		NimbusFile requestedFile = downloadCompleteEvent.getRequestedFile();


		// A folder counts as verified without a check. A file is verified only when the hex
		// checksum of the downloaded data equals the requested file's hash string exactly.
		boolean verified = false; // the file passed its check (a folder has none)
		try {

			if(requestedFile.isFolder()) {
				Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_complete),
						Toast.LENGTH_LONG).show();
				// Only a verified download raises the shared completed count and refreshes the
				// notification; a mismatch or a hashing error shows a failure toast and leaves the
				// count as it was.
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);

			} else if(HashUtil.getHexChecksum(downloadedFile).equals(requestedFile.getHash())) {
				Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_complete),
						Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			}

			else {				
				Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),
						Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),
					Toast.LENGTH_LONG).show();
		}

		// Only a file listed in downloadList, with its progress dialog still showing, is removed
		// from the list and opened, and it is opened only if verified. Otherwise the list entry
		// stays.
		if (ConvertViewClickListener.downloadList.contains(requestedFile)) {
			if(ConvertViewClickListener.downloadProgressDialog != null && ConvertViewClickListener.downloadProgressDialog.isShowing()) {
				ConvertViewClickListener.downloadList.remove(requestedFile);
				ConvertViewClickListener.downloadProgressDialog.dismiss();
				if (verified)
					ConvertViewClickListener.openDownloadedFile(this, requestedFile, downloadedFile);
			}
		}
	}

	public void onEvent(DownloadFailedEvent downloadFailedEvent) {
		Log.d("download_failed_result", "Result: " + downloadFailedEvent);
		// A failed download lowers the shared total by one, e.g. from 3 to 2, before the
		// notification is refreshed; the completed count is not touched.
		ContextMenuClickListener.downloadTotalCount--;
		NotificationHelper.showCompleteNotificationForDownload(this);
		final NimbusFile requestedFile = downloadFailedEvent.getRequestedFile();
		Toast.makeText(this, requestedFile.getFileName() + " " + getString(R.string.download_fail),
				Toast.LENGTH_LONG).show();
	}

	public void onEvent(UploadCompleteEvent uploadCompleteEvent) {
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCompleteEvent);
		NimbusFile uploadedFile = uploadCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCompleteEvent.getFileToUpload();
		try {
			// The local file's checksum is compared with the hash reported for the uploaded file;
			// only a match raises the completed upload count and refreshes the notification.
			if(HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())) {
				UploadButtonClickListener.completedCount++;
				NotificationHelper.showCompleteNotificationForUpload(this);
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_complete),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
						Toast.LENGTH_LONG).show();
			}


		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		}

	}

	public void onEvent(UploadFailedEvent uploadFailedEvent) {
		Log.d("upload_complete_result", "Result: " + uploadFailedEvent);
		// A failed upload lowers the shared upload total by one before the notification refresh.
		// The toast uses the local file name, because the event carries no uploaded file.
		UploadButtonClickListener.uploadTotalCount--;
		NotificationHelper.showCompleteNotificationForUpload(this);
		final File requestedFile = uploadFailedEvent.getFileToUpload();
		Toast.makeText(this, requestedFile.getName() + " " + getString(R.string.upload_failure),
				Toast.LENGTH_LONG).show();

	}


	public void onEvent(UploadCameraPhotoStartEvent uploadCameraStartEvent) {
		Log.d("upload_start_event", "Result: " + uploadCameraStartEvent);
		// The start event only shows the camera-upload notification; no counter changes.
		NotificationHelper.showStartNotificationForUploadCameraPhoto(this);
	}



	public void onEvent(UploadCameraPhotoCompleteEvent uploadCameraPhotoCompleteEvent) {
		Log.d("upload_complete_result FILES_ACTIVITY", "Result: " + uploadCameraPhotoCompleteEvent);
		NimbusFile uploadedFile = uploadCameraPhotoCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCameraPhotoCompleteEvent.getFileToUpload();
		try {
			// The same checksum check as a normal upload, but a match raises the separate
			// camera-sync count and shows no toast; only a mismatch or hashing error is reported
			// to the user.
			if(HashUtil.getHexChecksum(fileToUpload).equals(uploadedFile.getHash())) {
				UploadButtonClickListener.cameraSyncCompletedCount++;
				NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
			} else {
				Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
						Toast.LENGTH_LONG).show();
			}


		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		}

	}

	public void onEvent(UploadCameraPhotoFailedEvent uploadCameraFailedEvent) {
		Log.d("upload_complete_result", "Result: " + uploadCameraFailedEvent);
		// A failed camera upload only refreshes the notification; unlike the other failure
		// handlers it changes no counter and shows no toast.
		NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
	}

	/**
	 * Accessors for the subscription flag; the lifecycle methods above are the only places in this
	 * class that read or change it.
	 */
	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
