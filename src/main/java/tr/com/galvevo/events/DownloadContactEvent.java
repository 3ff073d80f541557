/*
 * Reports fetched contacts as a File, along with a success flag and a
 * GetPhoneContactsTask.TaskPurpose value. It stands alone rather than extending BaseEvent.
 */
package tr.com.galvevo.events;

import java.io.File;

import tr.com.galvevo.tasks.GetPhoneContactsTask;

public class DownloadContactEvent {
	
	private File contactsFile;
	/**
	 * This flag is kept apart from contactsFile, and nothing here ties it to whether that file is
	 * null.
	 */
	private boolean success;
	private GetPhoneContactsTask.TaskPurpose purpose;

	/**
	 * purpose is final only inside this constructor; setPurpose can still change the field later.
	 */
	public DownloadContactEvent(File contactsFile, boolean success, final GetPhoneContactsTask.TaskPurpose purpose) {
		
		setContactsFile(contactsFile);
		setSuccess(success);
		setPurpose(purpose);
	}

	public File getContactsFile() {
		return contactsFile;
	}

	public void setContactsFile(File contactsFile) {
		this.contactsFile = contactsFile;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public GetPhoneContactsTask.TaskPurpose getPurpose() {
		return purpose;
	}

	public void setPurpose(GetPhoneContactsTask.TaskPurpose purpose) {
		this.purpose = purpose;
	}

}
