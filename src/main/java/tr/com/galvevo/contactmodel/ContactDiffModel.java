/*
 * Holds a list of contacts together with a map from contact to a list of phones, both set at
 * construction and stored without copying.
 */
package tr.com.galvevo.contactmodel;

import java.util.HashMap;
import java.util.List;

public class ContactDiffModel {
	
	private List<Contact> newContacts;
	/**
	 * Keys hash and compare by name only, so contacts sharing a name share one entry.
	 */
	private HashMap<Contact, List<ContactPhone>> updateList;
	
	public ContactDiffModel(List<Contact> newContacts,HashMap<Contact, List<ContactPhone>> updateList){
		setNewContacts(newContacts);
		setUpdateList(updateList);
	}

	public List<Contact> getNewContacts() {
		return newContacts;
	}

	public void setNewContacts(List<Contact> newContacts) {
		this.newContacts = newContacts;
	}

	public HashMap<Contact, List<ContactPhone>> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(HashMap<Contact, List<ContactPhone>> updateList) {
		this.updateList = updateList;
	}
	  
}
