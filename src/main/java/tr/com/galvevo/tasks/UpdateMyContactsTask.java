/*
 * Merges a locally held contact list with a second, downloaded list on a background thread.
 * ContactUtil.compareLists produces a diff. Its update list is written in one call, and each new
 * contact is then inserted one at a time, all through the given Activity. onPostExecute then posts
 * an UpdateContactListEvent and the task itself.
 */
package tr.com.galvevo.tasks;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.contactmodel.ContactDiffModel;
import tr.com.galvevo.events.UpdateContactListEvent;
import tr.com.galvevo.util.ContactUtil;

public class UpdateMyContactsTask extends BaseTask {

	/**
	 * The local list, passed as the first argument to compareLists; downloadedContacts is the
	 * second.
	 */
	private List<Contact> myContacts;
	private List<Contact> downloadedContacts;
	private Activity activity;

	public UpdateMyContactsTask(Activity activity, List<Contact> myContacts, List<Contact> downloadedContacts) {
		setActivity(activity);
		setMyContacts(myContacts);
		setDownloadedContacts(downloadedContacts);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Compare my list to server list
		ContactDiffModel myActions = ContactUtil.compareLists(myContacts, downloadedContacts);
		
		// Update merged modified list db
		ContactUtil.updateMyContact(getActivity(), myActions.getUpdateList());
		
		// Add contacts
		List<Contact> newContacts = myActions.getNewContacts();
		// Inserts run in list order, and nothing is inserted when the new-contacts list is empty.
		Iterator<Contact> itr = newContacts.iterator();
		while (itr.hasNext()) {
			Contact contact = itr.next();
			ContactUtil.insertContact(getActivity(), contact);
		}

		// Always false, and onPostExecute ignores it, so completion alone triggers the event.
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		EventBus.getDefault().post(new UpdateContactListEvent());
		EventBus.getDefault().post(this);
	}

	public List<Contact> getMyContacts() {
		return myContacts;
	}

	public void setMyContacts(List<Contact> myContacts) {
		this.myContacts = myContacts;
	}

	public List<Contact> getDownloadedContacts() {
		return downloadedContacts;
	}

	public void setDownloadedContacts(List<Contact> downloadedContacts) {
		this.downloadedContacts = downloadedContacts;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
