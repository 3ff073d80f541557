/*
 * Carries a List of Contact objects together with a GetPhoneContactsTask.TaskPurpose value, both
 * settable after construction.
 */
package tr.com.galvevo.events;

import java.util.List;

import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.tasks.GetPhoneContactsTask;

public class GetPhoneContactsEvent {

	/**
	 * The list reference is stored as passed, not copied, so any later changes the caller makes
	 * through it show up here.
	 */
	private List<Contact> contacts;
	private GetPhoneContactsTask.TaskPurpose purpose;

	public GetPhoneContactsEvent( List<Contact> contacts, GetPhoneContactsTask.TaskPurpose purpose ){
		
		setContacts(contacts);
		setPurpose(purpose);
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public GetPhoneContactsTask.TaskPurpose getPurpose() {
		return purpose;
	}

	public void setPurpose(GetPhoneContactsTask.TaskPurpose purpose) {
		this.purpose = purpose;
	}
	
}
