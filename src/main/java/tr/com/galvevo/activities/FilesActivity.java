/*
 * Runs the main remote file browser screen: it lists one folder of the user's cloud storage at a
 * time, moves up a level on the back key, and offers search, settings, refresh, transfer history
 * and contact backup from its menus. Operations are started through singletons such as
 * FileManager, ContactManager and PhotoSynchronizer. Their outcomes come back as EventBus events
 * delivered to the onEvent overloads, matched by parameter type. Each handler dismisses the
 * progress dialog kept in a static field of a listener or utility class, then reloads the list,
 * updates counters and notifications, or shows a toast. The shown folder is held in the static
 * currentFolder, which this class replaces in onCreate and whenever a file-list result succeeds.
 * Follow-up reloads after a delete, rename, folder creation or upload therefore fetch whatever
 * folder is on screen at that moment.
 */
package tr.com.galvevo.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.orman.dbms.Database;
import org.orman.dbms.sqliteandroid.SQLiteAndroid;
import org.orman.mapper.MappingSession;
import org.orman.mapper.SchemaCreationPolicy;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.adapters.ContactListAdapter;
import tr.com.galvevo.adapters.ListAdapter;
import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.dtos.PublicShare;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.ControlUploadFolderEvent;
import tr.com.galvevo.events.CreateFolderEvent;
import tr.com.galvevo.events.DeleteBackupEvent;
import tr.com.galvevo.events.DeleteFileEvent;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadContactEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.events.DownloadProgressEvent;
import tr.com.galvevo.events.GetContactListEvent;
import tr.com.galvevo.events.GetFileListEvent;
import tr.com.galvevo.events.GetPhoneContactsEvent;
import tr.com.galvevo.events.RenameFileEvent;
import tr.com.galvevo.events.ShareFileEvent;
import tr.com.galvevo.events.UpdateContactListEvent;
import tr.com.galvevo.events.UploadCameraPhotoCompleteEvent;
import tr.com.galvevo.events.UploadCameraPhotoFailedEvent;
import tr.com.galvevo.events.UploadCameraPhotoStartEvent;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadContactEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.helper.PhotoSynchronizer;
import tr.com.galvevo.listeners.AddButtonClickListener;
import tr.com.galvevo.listeners.AddListClickListener;
import tr.com.galvevo.listeners.ContextMenuClickListener;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.listeners.UploadButtonClickListener;
import tr.com.galvevo.manager.ConnectionManager;
import tr.com.galvevo.manager.ContactManager;
import tr.com.galvevo.manager.ContactManager.ContactOperationResult;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.manager.FileManager.FileOperationResult;
import tr.com.galvevo.manager.LoginManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.Client;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.model.User;
import tr.com.galvevo.model.UserData;
import tr.com.galvevo.model.UserQuota;
import tr.com.galvevo.tasks.GetPhoneContactsTask;
import tr.com.galvevo.tasks.GetPhoneContactsTask.TaskPurpose;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.ContactUtil;
import tr.com.galvevo.util.HashUtil;
import tr.com.galvevo.util.ServiceUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.utils.ImportExportUtility;

/**
 * Implements OnMenuItemClickListener so the popup opened from the menu button can send its item
 * clicks back to this instance.
 */
public class FilesActivity extends BaseActivity implements
		OnMenuItemClickListener {
	/**
	 * The list whose adapter is replaced with a new ListAdapter on every file-list result,
	 * successful or not.
	 */
	private ListView lv;
	/**
	 * Static, so it outlives this instance and can be read from other classes. It holds the folder
	 * whose contents are shown; the root placeholder has id 0 and parent id -1.
	 */
	public static NimbusFile currentFolder = null;
	/**
	 * Set only when refreshCurrentDir starts a refresh, and dismissed by the file-list handler
	 * when the listing arrives.
	 */
	private ProgressDialog refreshDialog = null;
	/**
	 * Static label showing the current folder's name; it is updated only by a successful file-list
	 * result after onCreate.
	 */
	public static TextView currentFolderText;
	/**
	 * Tracks whether this instance is subscribed to the default EventBus. EventBus rejects a
	 * second register call for the same subscriber, and unregister is not wanted twice either, so
	 * every register and unregister checks this flag first.
	 */
	private boolean registered = false;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is added, so these window
		// calls come before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_activity);
		// Subscribes before any request is made, so results posted while the screen starts up
		// reach the handlers. onResume repeats this because onStop unsubscribes.
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		ApplicationUtil.setActivity(this);
		// The local database file is "dbfile.db" at schema version 1. It is built on every create
		// but registered only if no mapping session is running yet.
		final Database db = new SQLiteAndroid(FilesActivity.this, "dbfile.db",
				1);
		// The mapping session is process wide, so entities are registered and the session started
		// only once. A recreated activity reuses the running session. CREATE_IF_NOT_EXISTS keeps
		// existing tables and their rows.
		if (!MappingSession.isSessionStarted()) {
			MappingSession.getConfiguration().setCreationPolicy(
					SchemaCreationPolicy.CREATE_IF_NOT_EXISTS);
			MappingSession.registerEntity(NimbusFile.class);
			MappingSession.registerEntity(User.class);
			MappingSession.registerEntity(UserData.class);
			MappingSession.registerEntity(UserQuota.class);
			MappingSession.registerEntity(Client.class);
			MappingSession.registerDatabase(db);
			MappingSession.start();
		}
		// Builds the root placeholder, with id 0, parent -1 and the ana_dizin string as its name,
		// and stores it locally. onKeyDown recognises the root by this same name, so the two must
		// keep using the same resource.
		currentFolder = new NimbusFile(0L, getResources().getString(
				R.string.ana_dizin), -1L);
		DatabaseManager.INSTANCE.insertNimbusFile(currentFolder);
		// A permit-all thread policy turns off StrictMode detection for this thread. Disk or
		// network access made on the UI thread is then neither reported nor penalised.
		ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
				.build();
		StrictMode.setThreadPolicy(policy);
		currentFolderText = (TextView) findViewById(R.id.current_folder_text);
		currentFolderText.setText(currentFolder.getFileName());
		ImageButton searchButton = (ImageButton) findViewById(R.id.search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		ImageButton menuButton = (ImageButton) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPopup(v);
			}
		});
		lv = (ListView) findViewById(R.id.files_list);
		ImageButton addButton = (ImageButton) findViewById(R.id.add);
		addButton
				.setOnClickListener(new AddButtonClickListener(
						FilesActivity.this, lv));
		// The loading dialog is stored in ListAdapter's static field so the file-list handler can
		// dismiss it. The first listing is requested in onResume, not here. The last argument
		// makes the dialog cancelable by the user.
		ListAdapter.getFileListdialog = ProgressDialog.show(FilesActivity.this,
				"", getString(R.string.loading_please_wait), false, true);
	}

	/**
	 * Inflates the same files_menu resource as the options menu. Item clicks are routed to
	 * onMenuItemClick on this instance.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.files_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	/**
	 * Handles the same items as onOptionsItemSelected, so both switches must change together.
	 * Request codes 1 and 9 are the ones onActivityResult checks before closing this screen.
	 * Unknown items fall through to the superclass options handler.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.settings:
			startActivityForResult(new Intent(this, SettingsActivity.class), 1);
			break;
		case R.id.refresh:
			refreshCurrentDir(currentFolder);
			break;
		case R.id.file_transaction:
			startActivityForResult(new Intent(this,
					FileTransactionActivity.class), 9);
			break;
		case R.id.import_export:
			ImportExportUtility.importExportContacts(FilesActivity.this);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * When Settings or File Transaction returns RESULT_OK, this screen closes
	 * as well. Any other code or result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK)
			finish();
		if (requestCode == 9 && resultCode == RESULT_OK)
			finish();
	}

	/**
	 * On the back key, any folder other than the root triggers a request for the parent's listing,
	 * and the key is consumed. At the root an exit confirmation dialog opens instead. No other
	 * keys are handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The root is detected by comparing names with the ana_dizin string, not by id. A
			// folder that carries that exact name is treated as the root.
			if (!currentFolder.getFileName().equals(
					getResources().getString(R.string.ana_dizin))) {
				// currentFolder is not changed here. It becomes the parent only when the resulting
				// GetFileListEvent succeeds, and that handler also dismisses this dialog.
				ListAdapter.getFileListdialog = ProgressDialog.show(
						FilesActivity.this, "",
						getString(R.string.loading_please_wait), false, true);
				// A parent id of 0 means the parent is the root, so a root placeholder is built
				// here instead of looking the parent up, named with ana_dizin as in onCreate.
				if (currentFolder.getParent_id() == 0L) {
					NimbusFile parentFolder = new NimbusFile(0L,
							getResources().getString(R.string.ana_dizin),
							-1L);
					FileManager.INSTANCE.getFileList(parentFolder);
				} else {
					// Any other parent is read from the local database by the current folder's
					// parent id.
					NimbusFile parentFolder = DatabaseManager.INSTANCE
							.getNimbusFileById(currentFolder.getParent_id());
					FileManager.INSTANCE.getFileList(parentFolder);
				}
				return true;
			}
			// The dialog uses a custom layout with its own yes and no buttons instead of builder
			// buttons. Their listeners are attached after create() because they close over the
			// built dialog.
			View alertLayout = getLayoutInflater().inflate(
					R.layout.tt_custom_exit_dialog, null);
			TextView title = (TextView) alertLayout
					.findViewById(R.id.avea_context_menu_title);
			title.setText(R.string.exit);
			TextView message = (TextView) alertLayout
					.findViewById(R.id.message_text);
			message.setText(R.string.exit_confirm_message);
			final Button positiveButton = (Button) alertLayout
					.findViewById(R.id.yes_button);
			positiveButton.setText(R.string.yes);
			final Button negativeButton = (Button) alertLayout
					.findViewById(R.id.no_button);
			negativeButton.setText(R.string.no);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(alertLayout);
			builder.setCancelable(true);
			final AlertDialog alert = builder.create();
			// Closes the dialog before finishing, so the activity does not end while its dialog is
			// still attached.
			positiveButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alert.cancel();
					finish();
				}
			});

			negativeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (alert.isShowing()) {
						alert.dismiss();
					}
				}
			});

			alert.show();
		}
		// Reached for back at the root and for every other key, so the key is reported as not
		// handled.
		return false;
	}

	/**
	 * The options menu inflates the same resource as the popup from showPopup.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.files_menu, menu);
		return true;
	}

	/**
	 * Duplicates onMenuItemClick item by item, with the same request codes 1 and 9.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.settings:
			startActivityForResult(new Intent(this, SettingsActivity.class), 1);
			break;
		case R.id.refresh:
			refreshCurrentDir(currentFolder);
			break;
		case R.id.file_transaction:
			startActivityForResult(new Intent(this,
					FileTransactionActivity.class), 9);
			break;
		case R.id.import_export:
			ImportExportUtility.importExportContacts(FilesActivity.this);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Maps the manager's answer to feedback. STARTED shows refreshDialog, which the file-list
	 * handler later dismisses. WAITING and NO_INTERNET_CONNECTION each show a long toast. Any
	 * other result is ignored.
	 */
	private void refreshCurrentDir(NimbusFile file) {
		FileOperationResult result = FileManager.INSTANCE
				.refreshFileList(file);
		switch (result) {
		case STARTED:
			refreshDialog = ProgressDialog.show(FilesActivity.this, "",
					getString(R.string.refreshing_please_wait), false, true);
			break;
		case WAITING:
			Toast.makeText(FilesActivity.this,
					getString(R.string.loading_please_wait), Toast.LENGTH_LONG)
					.show();
			break;
		case NO_INTERNET_CONNECTION:
			Toast.makeText(FilesActivity.this,
					getString(R.string.no_network_connection_toast),
					Toast.LENGTH_LONG).show();
			break;
		default:
		}
	}

	/**
	 * Opens a search dialog and forces the soft keyboard up. On OK the text is trimmed and the
	 * keyboard hidden. A query of 1 to 20 characters opens SearchResultActivity with it under the
	 * "query" extra. For example, "  photos  " becomes "photos", which has 6 characters, so the
	 * search is started. An empty query or one of 21 or more characters shows the search_failure
	 * toast instead.
	 */
	public void search() {
		View alertLayout = getLayoutInflater().inflate(
				R.layout.tt_custom_searchdialog, null);
		final EditText textToSearch = (EditText) alertLayout
				.findViewById(R.id.avea_search_edittext);
		final Button negativeButton = (Button) alertLayout
				.findViewById(R.id.cancel_button);
		negativeButton.setText(R.string.cancel);
		final Button positiveButton = (Button) alertLayout
				.findViewById(R.id.ok_button);
		positiveButton.setText(R.string.search);
		// The keyboard is toggled only if the service was obtained. The button listeners use imm
		// directly.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				FilesActivity.this);
		builder.setView(alertLayout).setCancelable(true);
		final AlertDialog alert = builder.create();
		positiveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String searchString = textToSearch.getText().toString().trim();
				imm.hideSoftInputFromWindow(textToSearch.getWindowToken(), 0);
				alert.dismiss();
				// The length check runs after trimming, so input made only of spaces counts as
				// empty.
				if (searchString.length() > 0 && searchString.length() <= 20) {
					startActivity(SearchResultActivity.class, "query",
							searchString);
				} else {
					Toast.makeText(FilesActivity.this, R.string.search_failure,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(textToSearch.getWindowToken(), 0);
				alert.cancel();
			}
		});
		alert.show();
	}

	public void onRestart() {
		super.onRestart();
		Log.i("FILES ACTIVITY", "RESTART");
	}

	/**
	 * Fewer than two cookies on the shared connection is taken to mean there is no usable session.
	 * The account type, base URL and app name are then set again, the HTTP context reset, and a
	 * new login started. All of this happens before super.onResume.
	 */
	public void onResume() {
		if (ConnectionManager.getInstance().getCookieCount() < 2) {
			SharedPreferencesUtility.ACCOUNT_TYPE = getApplicationContext()
					.getPackageName();
			ServiceUtil.baseUrl = Config.APPLICATION_NIMBUS_URL.getValue();
			SessionManager.INSTANCE.setAppName(getResources().getString(
					R.string.app_name_string));
			ConnectionManager.getInstance().printCookies();
			ConnectionManager.getInstance().resetHttpContext();
			LoginManager.INSTANCE.aveaLoginAgain(FilesActivity.this);
		}
		super.onResume();
		// Subscribes again because onStop unsubscribed. Otherwise results would not reach this
		// screen after it returns to the foreground.
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		// The cookie count is read again after the relogin call, so the listing is requested here
		// only if at least two cookies exist by then.
		if (ConnectionManager.getInstance().getCookieCount() >= 2)
			FileManager.INSTANCE.getFileList(currentFolder);
		// Photo synchronisation is started on every resume, not only on the first.
		PhotoSynchronizer.INSTANCE.synchronize(FilesActivity.this);
		Log.i("FILES ACTIVITY", "RESUMED");
	}

	/**
	 * Unsubscribes while the screen is not visible, so results posted meanwhile are not delivered
	 * to these handlers. Both upload completion counters are reset to 0.
	 */
	public void onStop() {
		super.onStop();
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		UploadButtonClickListener.cameraSyncCompletedCount = 0;
		UploadButtonClickListener.completedCount = 0;
		Log.i("FILES ACTIVITY", "STOPED");
	}

	/**
	 * Unsubscribes again only if onStop did not already. PhotoSynchronizer's static sync flag is
	 * cleared.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		PhotoSynchronizer.sync = false;
		Log.i("FILES ACTIVITY", "DESTROYED!");
	}

	/**
	 * Dismisses both the loading and the refresh dialog, whichever is showing. On success the
	 * NimbusFile array in the result is copied into a list, and the event's folder becomes the
	 * current folder and its name the label. On failure a null list goes to the adapter and
	 * currentFolder keeps its previous value.
	 */
	public void onEvent(GetFileListEvent fileListEventResult) {
		Log.d("file_list_result FILES_ACTIVITY",
				"Result: " + fileListEventResult);
		if (ListAdapter.getFileListdialog != null
				&& ListAdapter.getFileListdialog.isShowing())
			ListAdapter.getFileListdialog.dismiss();
		if (refreshDialog != null && refreshDialog.isShowing())
			refreshDialog.dismiss();
		List<NimbusFile> myFiles = null;
		Result result = fileListEventResult.getResult();
		if (result != null && result.isSuccess()) {
			myFiles = new ArrayList<NimbusFile>(Arrays.asList((NimbusFile[]) result
					.getRoot()));
			currentFolder = fileListEventResult.getFolder();
			currentFolderText
					.setText(fileListEventResult.getFolder().getFileName());
		}
		lv.setAdapter(new ListAdapter(this, myFiles));
	}

	/**
	 * Shows the user's contact backups. A successful but empty list closes any open backup dialog
	 * and shows no_previous_backups. When the backup dialog is already open, its list is refilled
	 * in place, for example after a backup was deleted. Otherwise a new dialog is built and kept
	 * in ImportExportUtility.contactListDialog. A missing or failed result only shows
	 * list_backups_fail.
	 */
	public void onEvent(GetContactListEvent getContactListEvent) {
		Log.d("contact_list_result",
				"Result: " + getContactListEvent);
		if (ImportExportUtility.getContactListDialog != null
				&& ImportExportUtility.getContactListDialog.isShowing())
			ImportExportUtility.getContactListDialog.dismiss();
		Result result = getContactListEvent.getResult();
		if (result != null && result.isSuccess()) {
			List<Backup> myBackups = new ArrayList<Backup>(Arrays.asList((Backup[]) result
					.getRoot()));
			if (myBackups == null || myBackups.size() == 0) {
				if (ImportExportUtility.contactListDialog != null
						&& ImportExportUtility.contactListDialog.isShowing())
					ImportExportUtility.contactListDialog.dismiss();
				Toast.makeText(
						FilesActivity.this,
						getResources().getString(R.string.no_previous_backups),
						Toast.LENGTH_LONG).show();
			} else {

				View myContactsContent = getLayoutInflater().inflate(
						R.layout.tt_custom_importexport, null);
				// Refilling the open dialog in place avoids stacking a second backup dialog on top
				// of the first.
				if (ImportExportUtility.contactListDialog != null
						&& ImportExportUtility.contactListDialog.isShowing()) {
					ListView contactList = (ListView) ImportExportUtility.contactListDialog
							.findViewById(R.id.avea_custom_importexport_list);
					contactList.setAdapter(new ContactListAdapter(
							FilesActivity.this, myBackups));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FilesActivity.this);
					TextView title = (TextView) myContactsContent
							.findViewById(R.id.avea_context_menu_title);
					title.setText(R.string.contact_list_title);
					ListView contactList = (ListView) myContactsContent
							.findViewById(R.id.avea_custom_importexport_list);
					contactList.setAdapter(new ContactListAdapter(
							FilesActivity.this, myBackups));
					final Button negativeButton = (Button) myContactsContent
							.findViewById(R.id.import_export_negative_button);
					negativeButton.setText(R.string.cancel);
					negativeButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Cancels through the static field, which at this point refers
									// to the dialog created just below.
									ImportExportUtility.contactListDialog
											.cancel();
								}
							});
					builder.setView(myContactsContent);
					ImportExportUtility.contactListDialog = builder.create();
					ImportExportUtility.contactListDialog.show();
				}
			}
		} else {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.list_backups_fail),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On success the downloaded vCard file is parsed and duplicates are removed, and the contacts
	 * are kept in ImportExportUtility.downloadedContacts. For IMPORT the phone's own contacts are
	 * then requested; the phone-contacts handler merges the two lists. For this reason
	 * downloadedContacts must be set before that request is made. Other purposes stop after
	 * parsing.
	 */
	public void onEvent(DownloadContactEvent downloadContactEvent) {
		Log.d("download_contact_result",
				"Result: " + downloadContactEvent);
		if (ImportExportUtility.downloadContactDialog != null
				&& ImportExportUtility.downloadContactDialog.isShowing())
			ImportExportUtility.downloadContactDialog.dismiss();
		if (downloadContactEvent != null) {
			File myBackupFile = downloadContactEvent.getContactsFile();
			TaskPurpose purpose = downloadContactEvent.getPurpose();
			if (downloadContactEvent.isSuccess()) {
				ImportExportUtility.downloadedContacts = ContactUtil
						.getContactsFromVcard(myBackupFile, FilesActivity.this);
				// The cast requires removeDuplicates to return an ArrayList.
				ImportExportUtility.downloadedContacts = (ArrayList<Contact>) ContactUtil
						.removeDuplicates(ImportExportUtility.downloadedContacts);
				switch (purpose) {
				case IMPORT:
					ContactManager.INSTANCE.getPhoneContactList(
							FilesActivity.this, GetPhoneContactsTask.TaskPurpose.IMPORT);
					break;
				}
			} else {
				Toast.makeText(
						FilesActivity.this,
						getResources().getString(R.string.backup_import_fail),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.backup_import_fail),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Three outcomes are told apart: a successful result, a null result, which is reported as the
	 * user having no contacts, and any other result, which is reported as a backup failure.
	 */
	public void onEvent(UploadContactEvent uploadContactEvent) {
		Log.d("upload_contact_result",
				"Result: " + uploadContactEvent);
		if (ImportExportUtility.uploadContactDialog != null
				&& ImportExportUtility.uploadContactDialog.isShowing())
			ImportExportUtility.uploadContactDialog.dismiss();
		Result result = uploadContactEvent.getResult();
		if (result != null && result.isSuccess()) {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.backupSuccess),
					Toast.LENGTH_LONG).show();
		} else if (result == null) {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.userhasnocontacts),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.backupFailure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A folder counts as complete without any check. A file counts only when the hex checksum of
	 * the downloaded file equals the server hash. A mismatch, or a failure to hash the file, shows
	 * download_fail and leaves verified false. Only verified downloads raise completedCount and
	 * update the download notification.
	 */
	public void onEvent(DownloadCompleteEvent downloadCompleteEvent) {
		Log.d("download_complete_result",
				"Result: " + downloadCompleteEvent);
		File downloadedFile = downloadCompleteEvent.getResultFile();
		NimbusFile requestedFile = downloadCompleteEvent.getRequestedFile();
		boolean verified = false; // the file passed its check (a folder has none)
		try {
			if (requestedFile.isFolder()) {
				Toast.makeText(
						FilesActivity.this,
						requestedFile.getFileName() + " " + getString(R.string.download_complete),
						Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			} else if (HashUtil.getHexChecksum(downloadedFile).equals(
					requestedFile.getHash())) {
				Toast.makeText(
						FilesActivity.this,
						requestedFile.getFileName() + " " + getString(R.string.download_complete),
						Toast.LENGTH_LONG).show();
				ContextMenuClickListener.completedCount++;
				verified = true;
				NotificationHelper.showCompleteNotificationForDownload(this);
			} else {
				Toast.makeText(
						FilesActivity.this,
						requestedFile.getFileName() + " " + getString(R.string.download_fail),
						Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(
					FilesActivity.this,
					requestedFile.getFileName() + " " + getString(R.string.download_fail),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(
					FilesActivity.this,
					requestedFile.getFileName() + " " + getString(R.string.download_fail),
					Toast.LENGTH_LONG).show();
		}
		// Applies to downloads started by tapping a file, which wait in downloadList behind a
		// progress dialog. The entry is removed and the dialog closed only while that dialog is
		// showing. The file is opened only when verified.
		if (ConvertViewClickListener.downloadList.contains(requestedFile)) {
			if (ConvertViewClickListener.downloadProgressDialog != null
					&& ConvertViewClickListener.downloadProgressDialog
							.isShowing()) {
				ConvertViewClickListener.downloadList.remove(requestedFile);
				ConvertViewClickListener.downloadProgressDialog.dismiss();
				if (verified)
					ConvertViewClickListener.openDownloadedFile(FilesActivity.this,
							requestedFile, downloadedFile);
			}
		}
	}

	/**
	 * Forwards the percentage to the download dialog only while it is showing; progress arriving
	 * at other times is dropped.
	 */
	public void onEvent(DownloadProgressEvent downloadProgressResult) {
		Log.d("download_progress_result",
				"Result: " + downloadProgressResult);
		if (ConvertViewClickListener.downloadProgressDialog != null
				&& ConvertViewClickListener.downloadProgressDialog.isShowing())
			ConvertViewClickListener.downloadProgressDialog
					.setProgress(downloadProgressResult.getDownloadPercentage());
	}

	/**
	 * Lowers the expected download total by one before the notification is refreshed. A failed
	 * item is therefore left out of the total, not counted as completed.
	 */
	public void onEvent(DownloadFailedEvent downloadFailedEvent) {
		Log.d("download_failed_result",
				"Result: " + downloadFailedEvent);
		ContextMenuClickListener.downloadTotalCount--;
		NotificationHelper.showCompleteNotificationForDownload(this);
		NimbusFile requestedFile = downloadFailedEvent.getRequestedFile();
		Toast.makeText(
				FilesActivity.this,
				requestedFile.getFileName() + " " + getString(R.string.download_fail),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * On success the deleted entry is also removed from the local database, and the current folder
	 * is listed again. The toast appends a folder or file message to the item's name. Any failure
	 * shows a single generic message.
	 */
	public void onEvent(DeleteFileEvent deleteFileEvent) {
		Log.d("delete_file_event",
				"Result: " + deleteFileEvent);
		if (ContextMenuClickListener.fileDeleteProgressDialog != null
				&& ContextMenuClickListener.fileDeleteProgressDialog
						.isShowing())
			ContextMenuClickListener.fileDeleteProgressDialog.dismiss();
		Result result = deleteFileEvent.getResult();
		if (result != null && result.isSuccess()) {
			NimbusFile deletedFile = deleteFileEvent.getFileToDelete();
			DatabaseManager.INSTANCE.deleteNimbusFile(deletedFile);
			FileManager.INSTANCE.getFileList(currentFolder);
			if (deletedFile.isFolder()) {
				Toast.makeText(
						FilesActivity.this,
						deletedFile.getFileName() + " "
								+ getResources().getString(R.string.delation_success_folder),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						FilesActivity.this,
						deletedFile.getFileName() + " "
								+ getResources().getString(R.string.delation_success_file),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.delation_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On success the result's root is taken as the renamed NimbusFile and the current folder is
	 * reloaded. The toast shows the old name, " , ", the new name and then the string_changed_to
	 * text.
	 */
	public void onEvent(RenameFileEvent renameFileResult) {
		Log.d("rename_file_event",
				"Result: " + renameFileResult);
		if (ContextMenuClickListener.renameProgressDialog != null
				&& ContextMenuClickListener.renameProgressDialog.isShowing())
			ContextMenuClickListener.renameProgressDialog.dismiss();
		Result result = renameFileResult.getResult();
		NimbusFile fileToRename = renameFileResult.getFileToRename();
		if (result != null && result.isSuccess()) {
			NimbusFile renamedFile = (NimbusFile) result.getRoot();
			FileManager.INSTANCE.getFileList(currentFolder);
			Toast.makeText(
					FilesActivity.this,
					fileToRename.getFileName() + " , " + renamedFile.getFileName() + " "
							+ getResources().getString(R.string.string_changed_to),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.rename_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a plain-text ACTION_SEND with the share description, a blank line and the public URL.
	 * It is passed through a chooser so the user picks the target app.
	 */
	public void onEvent(ShareFileEvent shareFileResult) {
		Log.d("share_file_result",
				"Result: " + shareFileResult);
		if (ContextMenuClickListener.shareFileProgressDialog != null
				&& ContextMenuClickListener.shareFileProgressDialog.isShowing())
			ContextMenuClickListener.shareFileProgressDialog.dismiss();
		Result result = shareFileResult.getResult();
		if (result != null && result.isSuccess()) {
			PublicShare publicShare = (PublicShare) result.getRoot();
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(
					android.content.Intent.EXTRA_TEXT,
					publicShare.getDescription() + "\n" + "\n" + publicShare.getUrl());
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.share_label)));
		} else {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.share_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A successful result with a null root is still treated as failure. A new folder named exactly
	 * "Camera Uploads" also starts photo synchronisation into it, using the id the server
	 * returned.
	 */
	public void onEvent(CreateFolderEvent createFolderResult) {
		Log.d("create_folder_result",
				"Result: " + createFolderResult);
		if (AddListClickListener.createFolderProgressDialog != null
				&& AddListClickListener.createFolderProgressDialog.isShowing())
			AddListClickListener.createFolderProgressDialog.dismiss();
		Result result = createFolderResult.getResult();
		if (result != null && result.isSuccess()) {
			NimbusFile createdFolder = (NimbusFile) result.getRoot();
			if (createdFolder != null) {
				FileManager.INSTANCE.getFileList(currentFolder);
				Toast.makeText(
						FilesActivity.this,
						getResources().getString(
								R.string.dir_creation_success),
						Toast.LENGTH_LONG).show();
				if (createdFolder.getFileName().equals("Camera Uploads"))
					PhotoSynchronizer.INSTANCE.synchronizePhotos(
							FilesActivity.this, createdFolder.getId());
			} else {
				Toast.makeText(
						FilesActivity.this,
						getResources()
								.getString(R.string.dir_creation_failure),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(FilesActivity.this,
					getResources().getString(R.string.dir_creation_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A file counts as uploaded only if the local file's hex checksum matches the hash the server
	 * returned. The list is reloaded only when the current folder's id equals the upload target id
	 * kept in FileExplorerActivity or PhotoVideoActivity.
	 */
	public void onEvent(UploadCompleteEvent uploadCompleteEvent) {
		Log.d("upload_complete_result FILES_ACTIVITY",
				"Result: " + uploadCompleteEvent);
		NimbusFile uploadedFile = uploadCompleteEvent.getUploadedFile();
		File fileToUpload = uploadCompleteEvent.getFileToUpload();
		try {
			if (HashUtil.getHexChecksum(fileToUpload).equals(
					uploadedFile.getHash())) {
				UploadButtonClickListener.completedCount++;
				NotificationHelper.showCompleteNotificationForUpload(this);
				Toast.makeText(
						FilesActivity.this,
						uploadedFile.getFileName() + " " + getString(R.string.upload_complete),
						Toast.LENGTH_LONG).show();
				if (currentFolder.getId() == FileExplorerActivity.idToUpload
						|| currentFolder.getId() == PhotoVideoActivity.idToUpload)
					FileManager.INSTANCE.getFileList(currentFolder);
			} else {
				Toast.makeText(
						FilesActivity.this,
						uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
						Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(
					FilesActivity.this,
					uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(
					FilesActivity.this,
					uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lowers the expected upload total before refreshing the notification. The toast uses the
	 * local file name, because the failed upload has no server entry.
	 */
	public void onEvent(UploadFailedEvent uploadFailedEvent) {
		Log.d("upload_complete_result",
				"Result: " + uploadFailedEvent);
		UploadButtonClickListener.uploadTotalCount--;
		NotificationHelper.showCompleteNotificationForUpload(this);
		File requestedFile = uploadFailedEvent.getFileToUpload();
		Toast.makeText(
				FilesActivity.this,
				requestedFile.getName() + " " + getString(R.string.upload_failure),
				Toast.LENGTH_LONG).show();
	}

	public void onEvent(UploadCameraPhotoStartEvent uploadCameraStartEvent) {
		Log.d("upload_start_event",
				"Result: " + uploadCameraStartEvent);
		NotificationHelper.showStartNotificationForUploadCameraPhoto(this);
	}

	/**
	 * Camera uploads are checked by hash like other uploads, but success raises its own counter
	 * and shows no toast. The listing reloads only when the shown folder is named exactly "Camera
	 * Uploads".
	 */
	public void onEvent(UploadCameraPhotoCompleteEvent uploadCameraPhotoCompleteEvent) {
		Log.d("upload_complete_result FILES_ACTIVITY",
				"Result: " + uploadCameraPhotoCompleteEvent);
		NimbusFile uploadedFile = uploadCameraPhotoCompleteEvent
				.getUploadedFile();
		File fileToUpload = uploadCameraPhotoCompleteEvent.getFileToUpload();
		try {
			if (HashUtil.getHexChecksum(fileToUpload).equals(
					uploadedFile.getHash())) {
				UploadButtonClickListener.cameraSyncCompletedCount++;
				NotificationHelper
						.showCompleteNotificationForUploadCameraPhoto(this);
				if (currentFolder.getFileName()
						.equals("Camera Uploads"))
					FileManager.INSTANCE.getFileList(currentFolder);
			} else {
				Toast.makeText(
						FilesActivity.this,
						uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
						Toast.LENGTH_LONG).show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(
					FilesActivity.this,
					uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(
					FilesActivity.this,
					uploadedFile.getFileName() + " " + getString(R.string.upload_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A failed camera upload only refreshes the camera notification; no counter is changed and no
	 * toast is shown.
	 */
	public void onEvent(UploadCameraPhotoFailedEvent uploadCameraFailedEvent) {
		Log.d("upload_complete_result",
				"Result: " + uploadCameraFailedEvent);
		NotificationHelper.showCompleteNotificationForUploadCameraPhoto(this);
	}

	/**
	 * Photo synchronisation into the checked folder starts only on a successful result. A failed
	 * or missing result is ignored without feedback.
	 */
	public void onEvent(ControlUploadFolderEvent controlUploadFolderEvent) {
		Log.d("control_upload_folder_event",
				"Result: " + controlUploadFolderEvent);
		NimbusFile requestedFolder = controlUploadFolderEvent.getFolder();
		Result result = controlUploadFolderEvent.getResult();
		if (result != null && result.isSuccess()) {
			PhotoSynchronizer.INSTANCE.synchronizePhotos(FilesActivity.this,
					requestedFolder.getId());
		}
	}

	/**
	 * Continues both contact flows once the phone's contacts are read. For EXPORT, a non-empty
	 * list is written to a vCard file and uploaded. Its STARTED case shows uploadContactDialog,
	 * which the UploadContactEvent handler dismisses. For IMPORT, the phone contacts are merged
	 * with the backup parsed earlier by the DownloadContactEvent handler, behind a dialog that
	 * UpdateContactListEvent dismisses. Any other purpose does nothing.
	 */
	public void onEvent(GetPhoneContactsEvent getPhoneContactEvent) {
		if (ImportExportUtility.gettingContactsDialog != null
				&& ImportExportUtility.gettingContactsDialog.isShowing())
			ImportExportUtility.gettingContactsDialog.dismiss();
		if (ImportExportUtility.downloadContactDialog != null
				&& ImportExportUtility.downloadContactDialog.isShowing())
			ImportExportUtility.downloadContactDialog.dismiss();
		TaskPurpose purpose = getPhoneContactEvent.getPurpose();
		List<Contact> myContacts = getPhoneContactEvent.getContacts();
		switch (purpose) {
		default:
			break;

		case EXPORT:
			if (myContacts.size() > 0) {
				File contactFile = ContactUtil.getVardFile(
						FilesActivity.this, myContacts);
				ContactOperationResult contactOperationResult = ContactManager.INSTANCE
						.uploadContacts(contactFile, FilesActivity.this);
				switch (contactOperationResult) {
				default:
					break;
				case NO_INTERNET_CONNECTION:
					Toast.makeText(
							FilesActivity.this,
							getString(R.string.no_network_connection_toast),
							Toast.LENGTH_LONG).show();
					break;
				case STARTED:
					ImportExportUtility.uploadContactDialog = ProgressDialog
							.show(FilesActivity.this, "",
									getString(R.string.backing_up), false,
									true);
					break;
				}
			} else {
				Toast.makeText(
						FilesActivity.this,
						getResources().getString(R.string.userhasnocontacts),
						Toast.LENGTH_LONG).show();
			}
			break;

		case IMPORT:
			ImportExportUtility.updatingContactListDialog = ProgressDialog.show(
					FilesActivity.this, "",
					getString(R.string.updating_contact_list), false, true);
			ContactManager.INSTANCE.updateMyContactList(FilesActivity.this,
					myContacts, ImportExportUtility.downloadedContacts);
			break;

		}
	}

	/**
	 * Reports success every time the event arrives, without reading anything from it.
	 */
	public void onEvent(UpdateContactListEvent event) {
		if (ImportExportUtility.updatingContactListDialog != null
				&& ImportExportUtility.updatingContactListDialog.isShowing())
			ImportExportUtility.updatingContactListDialog.dismiss();
		Toast.makeText(FilesActivity.this, R.string.import_success,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * After a backup is deleted, the backup list is requested again. When that starts, the listing
	 * dialog shown here is the one the GetContactListEvent handler dismisses; that handler then
	 * refills the still-open backup dialog.
	 */
	public void onEvent(DeleteBackupEvent deleteBackupEvent) {
		Log.d("delete_backup_event",
				"Result: " + deleteBackupEvent);
		if (ImportExportUtility.deleteContactProgressDialog != null
				&& ImportExportUtility.deleteContactProgressDialog.isShowing())
			ImportExportUtility.deleteContactProgressDialog.dismiss();
		Result result = deleteBackupEvent.getResult();
		if (result != null && result.isSuccess()) {
			Toast.makeText(FilesActivity.this, R.string.delete_contact_complete,
					Toast.LENGTH_LONG).show();
			ContactOperationResult contactOperationResult = ContactManager.INSTANCE
					.getContactList();
			switch (contactOperationResult) {
			default:
				break;
			case NO_INTERNET_CONNECTION:
				Toast.makeText(
						FilesActivity.this,
						getString(R.string.no_network_connection_toast),
						Toast.LENGTH_LONG).show();
				break;
			case STARTED:
				ImportExportUtility.getContactListDialog = ProgressDialog.show(
						FilesActivity.this, "",
						getString(R.string.listing_backups), false, true);
				break;
			}
		} else {
			Toast.makeText(FilesActivity.this, R.string.delete_contact_fail,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accessors for the subscription flag that guards every EventBus register and unregister call
	 * in this class.
	 */
	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
