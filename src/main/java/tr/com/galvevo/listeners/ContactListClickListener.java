/*
 * Click handler for one contact backup in a list. It asks ContactManager to download that backup
 * for import and reacts on screen to the result it returns.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.manager.ContactManager;
import tr.com.galvevo.tasks.GetPhoneContactsTask;
import tr.com.galvevo.utils.ImportExportUtility;

public class ContactListClickListener implements View.OnClickListener {

	private Activity activity;

	private Backup backup;

	public ContactListClickListener(Backup backup, Activity activity) {
		this.setActivity(activity);
		this.setBackup(backup);
	}

	@Override
	public void onClick(View v) {
		ContactManager.ContactOperationResult contactOperationResult = ContactManager.INSTANCE
				.downloadContacts(getBackup(), getActivity(),
						GetPhoneContactsTask.TaskPurpose.IMPORT);

		// Only a started download closes the backup list and replaces it with a cancelable
		// progress dialog stored in ImportExportUtility. No connection leaves the list open and
		// shows a toast; other results do nothing.
		switch (contactOperationResult) {
		case NO_INTERNET_CONNECTION:
			Toast.makeText(
					getActivity(),
					getActivity()
							.getString(R.string.no_network_connection_toast),
					Toast.LENGTH_LONG).show();
			break;
		case STARTED:
			ImportExportUtility.contactListDialog.dismiss();
			ImportExportUtility.downloadContactDialog = ProgressDialog.show(getActivity(), "",
					getActivity().getString(R.string.downloading_backup_contact),
					false, true);
			break;
		default:
			break;
		}

	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Backup getBackup() {
		return backup;
	}

	public void setBackup(Backup backup) {
		this.backup = backup;
	}

}
