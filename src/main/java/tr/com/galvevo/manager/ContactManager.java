/*
 * Starts contact backup operations as single tasks: downloading, uploading, listing and deleting
 * server backups, reading phone contacts, and updating them. Each server operation checks
 * connectivity first and returns NO_INTERNET_CONNECTION without creating a task. The two
 * phone-side operations skip that check and always report STARTED. Every task runs on this
 * manager's one-thread executor, so tasks started back to back run one after another in submission
 * order. The instance registers with EventBus for four backup events.
 */
package tr.com.galvevo.manager;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.events.DeleteBackupEvent;
import tr.com.galvevo.events.DownloadContactEvent;
import tr.com.galvevo.events.GetContactListEvent;
import tr.com.galvevo.events.UploadContactEvent;
import tr.com.galvevo.tasks.BaseTask;
import tr.com.galvevo.tasks.DeleteContactTask;
import tr.com.galvevo.tasks.DownloadContactTask;
import tr.com.galvevo.tasks.GetContactListTask;
import tr.com.galvevo.tasks.GetPhoneContactsTask;
import tr.com.galvevo.tasks.UpdateMyContactsTask;
import tr.com.galvevo.tasks.UploadContactTask;

/**
 * Contact manager class is used to perform contact operations with server.
 */
public class ContactManager extends BaseManager {
	/**
	 * This is the shared instance; its constructor registers it with EventBus.
	 */
	public static final ContactManager INSTANCE = new ContactManager();

	/**
	 * Holds only the most recently started task. Each operation overwrites it, so the reference to
	 * an earlier task that may still be running is lost.
	 */
	private BaseTask runningTask;

	private ContactManager() {
		EventBus.getDefault().register(this);
	}

	public BaseTask getRunningTask() {
		return runningTask;
	}

	public void setRunningTask(BaseTask runningTask) {
		this.runningTask = runningTask;
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}

	public ContactOperationResult downloadContacts(Backup backupToDownload,
			Activity callerActivity, GetPhoneContactsTask.TaskPurpose taskPurpose) {
		ContactOperationResult result;
		if (!ConnectionManager.getInstance().isOnline()) {
			result = ContactOperationResult.NO_INTERNET_CONNECTION;
		} else {
			runningTask = new DownloadContactTask(backupToDownload,
					callerActivity, taskPurpose);
			// The pool is created with one thread on the first call, so on platforms that use
			// executeOnExecutor this task waits for any earlier contact task to finish.
			executeTask(runningTask, getExecutor(1));
			result = ContactOperationResult.STARTED;
		}
		return result;
	}

	public ContactOperationResult uploadContacts(File contactToBackup,
			Activity callerActivity) {
		ContactOperationResult result;
		if (!ConnectionManager.getInstance().isOnline()) {
			result = ContactOperationResult.NO_INTERNET_CONNECTION;
		} else {
			runningTask = new UploadContactTask(contactToBackup, callerActivity);
			executeTask(runningTask, getExecutor(1));
			result = ContactOperationResult.STARTED;
		}
		return result;
	}

	public ContactOperationResult getContactList() {
		ContactOperationResult result;
		if (!ConnectionManager.getInstance().isOnline()) {
			result = ContactOperationResult.NO_INTERNET_CONNECTION;
		} else {
			runningTask = new GetContactListTask();
			executeTask(runningTask, getExecutor(1));
			result = ContactOperationResult.STARTED;
		}
		return result;
	}

	public ContactOperationResult deleteContacts(Backup backupToDelete) {
		ContactOperationResult result;
		if (!ConnectionManager.getInstance().isOnline()) {
			result = ContactOperationResult.NO_INTERNET_CONNECTION;
		} else {
			runningTask = new DeleteContactTask(backupToDelete);
			executeTask(runningTask, getExecutor(1));
			result = ContactOperationResult.STARTED;
		}
		return result;
	}

	/**
	 * Unlike the server operations, there is no connectivity check here, so this always returns
	 * STARTED.
	 */
	public ContactOperationResult getPhoneContactList(Activity callerActivity,
			GetPhoneContactsTask.TaskPurpose taskPurpose) {
		runningTask = new GetPhoneContactsTask(callerActivity, taskPurpose);
		executeTask(runningTask, getExecutor(1));
		return ContactOperationResult.STARTED;
	}

	/**
	 * Both contact lists are handed to the task as they are, and like the phone read above, this
	 * never reports NO_INTERNET_CONNECTION.
	 */
	public ContactOperationResult updateMyContactList(Activity callerActivity,
			List<Contact> phoneContacts, List<Contact> serverContacts) {
		runningTask = new UpdateMyContactsTask(callerActivity, phoneContacts,
				serverContacts);
		executeTask(runningTask, getExecutor(1));
		return ContactOperationResult.STARTED;
	}

	/**
	 * There are only two outcomes because nothing here detects duplicates or queues requests.
	 */
	public enum ContactOperationResult {
		NO_INTERNET_CONNECTION, STARTED
	}

	// EventBus event handlers
	public void onEvent(DownloadContactEvent downloadContactEvent) {

	}

	public void onEvent(UploadContactEvent uploadContactEvent) {

	}

	public void onEvent(GetContactListEvent getContactListEvent) {

	}

	public void onEvent(DeleteBackupEvent deleteBackupEvent) {

	}

}
