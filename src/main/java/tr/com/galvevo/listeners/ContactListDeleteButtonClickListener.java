/*
 * Shows a confirm dialog for deleting one Backup; on yes it asks ContactManager to start the
 * deletion and reacts to its immediate answer. The screen and the backup come in through the
 * constructor and are read back through the getters inside the dialog's callbacks.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.manager.ContactManager;
import tr.com.galvevo.utils.ImportExportUtility;

/**
 * Deletes one contact backup after the user confirms. The DeleteBackupEvent handler of the screen
 * dismisses the progress dialog and lists the backups again.
 */
public class ContactListDeleteButtonClickListener implements View.OnClickListener {

	private Activity activity;

	private Backup backup;

	public ContactListDeleteButtonClickListener(Activity activity, Backup backup) {
		this.setActivity(activity);
		this.setBackup(backup);
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the back key cannot close the dialog; only the two buttons end it.
		builder.setMessage(getActivity().getString(R.string.are_you_sure_delete))
				.setCancelable(false)
				.setPositiveButton(getActivity().getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ContactManager.ContactOperationResult contactOperationResult = ContactManager.INSTANCE
								.deleteContacts(getBackup());
						switch (contactOperationResult) {
						case STARTED:
							// Kept in the static ImportExportUtility field so that the event
							// handler, which holds no reference to this listener, can dismiss it.
							// Indeterminate is false, and cancelable true lets the user close it
							// with back.
							ImportExportUtility.deleteContactProgressDialog = ProgressDialog.show(getActivity(), "",
									getActivity().getString(R.string.contact_deletion_progress), false, true);
							break;
						case NO_INTERNET_CONNECTION:
							Toast.makeText(getActivity(),
									getActivity().getString(R.string.no_network_connection_toast),
									Toast.LENGTH_LONG).show();
							break;
						// Any other answer shows nothing to the user.
						default:
							break;
						}
					}
				})
				.setNegativeButton(getActivity().getString(R.string.not_sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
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
