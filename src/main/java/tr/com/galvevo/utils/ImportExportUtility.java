/*
 * Shows the contact import/export dialogs and starts contact operations through ContactManager,
 * keeping each dialog it creates in a public static field. importExportContacts opens a menu whose
 * options come from a string array, and importContacts requests the backup list. backupContacts
 * asks for a backup name, stores it in ContactUtil.backupName, then requests the phone contacts
 * for export. When a request reports STARTED a progress dialog is shown, a toast is shown when
 * there is no connection, and nothing happens for any other result.
 */
package tr.com.galvevo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.adapters.ImportExportAdapter;
import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.manager.ContactManager;
import tr.com.galvevo.tasks.GetPhoneContactsTask;
import tr.com.galvevo.util.ContactUtil;

public class ImportExportUtility {
	/**
	 * Dialogs are held in static fields so they outlive the method that opened them; a later call
	 * replaces the previous reference without dismissing the old dialog.
	 */
	public static ProgressDialog gettingContactsDialog = null;
	public static ProgressDialog getContactListDialog = null;
	public static ProgressDialog updatingContactListDialog = null;
	public static ProgressDialog downloadContactDialog = null;
	public static ProgressDialog uploadContactDialog = null;
	public static ProgressDialog deleteContactProgressDialog = null;
	public static ProgressDialog logoutProgressDialog = null;

	public static AlertDialog contactListDialog = null;
	public static AlertDialog importExportMenu = null;

	public static ArrayList<Contact> downloadedContacts = new ArrayList<Contact>();

	public static void importExportContacts(final Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View importExportContent = inflater.inflate(
				R.layout.tt_custom_importexport, null);

		// Set Title
		TextView title = (TextView) importExportContent
				.findViewById(R.id.avea_context_menu_title);
		title.setText(R.string.import_export);

		Button negativeButton = (Button) importExportContent
				.findViewById(R.id.import_export_negative_button);
		negativeButton.setText(R.string.cancel);
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener reads the static field at click time; importExportMenu is assigned
				// before show(), so it is set by the time the button can be pressed.
				importExportMenu.cancel();
			}
		});

		ListView importExportList = (ListView) importExportContent
				.findViewById(R.id.avea_custom_importexport_list);
		// The adapter receives the activity and the labels from the import_export_menu array; no
		// item click listener is set on the list here.
		importExportList.setAdapter(new ImportExportAdapter(activity, activity
				.getResources().getStringArray(R.array.import_export_menu)));

		builder.setView(importExportContent);

		importExportMenu = builder.create();
		importExportMenu.show();
	}

	public static void importContacts(Activity activity) {
		ContactManager.ContactOperationResult contactOperationResult = ContactManager.INSTANCE
				.getContactList();
		switch (contactOperationResult) {
		case STARTED: {
			// Empty title, not indeterminate, and cancelable by the user; the dialog is kept in
			// getContactListDialog.
			getContactListDialog = ProgressDialog.show(activity, "",
					activity.getString(R.string.listing_backups), false, true);
			break;
		}
		case NO_INTERNET_CONNECTION: {
			Toast.makeText(activity,
					activity.getString(R.string.no_network_connection_toast),
					Toast.LENGTH_LONG).show();
			break;
		}
		default:
			break;
		}
	}

	public static void backupContacts(final Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View backupContactContent = inflater.inflate(
				R.layout.tt_custom_searchdialog, null);

		final EditText contactNameText = (EditText) backupContactContent
				.findViewById(R.id.avea_search_edittext);

		// Set Title
		TextView title = (TextView) backupContactContent
				.findViewById(R.id.avea_context_menu_title);
		title.setText(activity.getResources().getString(R.string.contact));

		contactNameText.setText(R.string.contact_name_default);
		contactNameText.setInputType(InputType.TYPE_CLASS_TEXT);
		// Selecting the whole default name lets the first keystroke replace it.
		contactNameText.setSelection(0, contactNameText.getText().length());

		Button negativeButton = (Button) backupContactContent
				.findViewById(R.id.cancel_button);
		negativeButton.setText(R.string.cancel);

		Button positiveButton = (Button) backupContactContent
				.findViewById(R.id.ok_button);
		positiveButton.setText(R.string.ok);

		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(backupContactContent).setCancelable(true);
		final AlertDialog alert = builder.create();

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(contactNameText.getWindowToken(), 0);
				String backupName = contactNameText.getText().toString();
				// The typed name goes into the shared ContactUtil.backupName before the export
				// request is made, so it is already set when that request begins.
				ContactUtil.backupName = backupName;

				ContactManager.ContactOperationResult contactOperationResult = ContactManager.INSTANCE
						.getPhoneContactList(activity, GetPhoneContactsTask.TaskPurpose.EXPORT);
				switch (contactOperationResult) {
				case STARTED: {
					gettingContactsDialog = ProgressDialog.show(activity, "",
							activity.getString(R.string.getting_contact_list),
							false, true);
					break;
				}
				case NO_INTERNET_CONNECTION: {
					Toast.makeText(
							activity,
							activity.getString(R.string.no_network_connection_toast),
							Toast.LENGTH_LONG).show();
					break;
				}
				default:
					break;
				}

				// The dialog closes after the request, whatever its result.
				alert.dismiss();
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(contactNameText.getWindowToken(), 0);
				// Unlike dismiss, cancel also runs any cancel listener; none is set here.
				alert.cancel();
			}
		});

		alert.show();
	}
}
