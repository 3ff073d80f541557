/*
 * Drives contact backups through the app's own screens. The Files menu's import/export item and
 * the Settings contacts row open the same two-entry list, where position 0 backs up and 1 lists
 * the backups. Contacts are put on the phone through the ContentResolver, and backups are stored
 * on or read from the server object. Each outcome is judged by the toast shown, the rows of the
 * backup list dialog, the server's stored backups and the phone's data rows read back. Dialogs are
 * found through Robolectric's shadows, and a non-null backupList is the sign that listing has
 * ended.
 */
package tr.com.galvevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.FilesActivity;
import tr.com.galvevo.activities.LoginActivity;
import tr.com.galvevo.activities.SettingsActivity;
import tr.com.galvevo.contactmodel.Contact;

/** Backing up the phone's contacts, listing, restoring and deleting the backups. */
public class ContactsBackupTest extends AppTestBase {

	/**
	 * Two vCard 3.0 cards with CRLF line ends: the first has a cell and a home number, the second
	 * a work number and a home e-mail.
	 */
	private static final String BACKUP = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ali Veli\r\nN:Veli;Ali;;;\r\n"
			+ "TEL;TYPE=cell:0532 111 22 33\r\nTEL;TYPE=home:0212 000 11 22\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ayse Kaya\r\nN:Kaya;Ayse;;;\r\n"
			+ "TEL;TYPE=work:0216 333 44 55\r\nEMAIL;TYPE=home:ayse@example.com\r\nEND:VCARD\r\n";

	/** A backup list that an earlier test left open would be refreshed instead of a new one. */
	@Before
	public void forgetEarlierLists() {
		// The field is static, so it outlives the activities of the test that set it.
		ImportExportUtility.contactListDialog = null;
	}

	@Test
	public void theSettingsContactsRowBacksUpThePhonesContactsAsVcard() {
		SettingsActivity settings = openSettings();
		addContact(settings, "Ali Veli", "0532 111 22 33", Phone.TYPE_MOBILE, "ali@example.com");
		addContact(settings, "Ayse Kaya", "0212 444 55 66", Phone.TYPE_WORK, null);
		pickSettingsContacts(settings, 0);
		backUpAs("mine");
		waitFor(() -> settings.getString(R.string.backupSuccess).equals(ShadowToast.getTextOfLatestToast()));
		String vcard = new String(server.backupBytes(USERNAME, "mine"), StandardCharsets.UTF_8);
		// Splitting on the version line gives one more piece than there are cards: two cards give
		// three pieces, so 2.
		assertEquals(2, vcard.split("VERSION:3.0").length - 1);
		// The phone's TYPE_MOBILE number is written as TYPE=cell, and the e-mail, which addContact
		// always stores as TYPE_WORK, as TYPE=work.
		for (String line : new String[] { "FN:Ali Veli", "N:Veli;Ali", "TEL;TYPE=cell:0532 111 22 33",
				"EMAIL;TYPE=work:ali@example.com", "FN:Ayse Kaya", "TEL;TYPE=work:0212 444 55 66" })
			assertTrue(line, vcard.contains(line));
	}

	@Test
	public void withNoContactsOnThePhoneNothingIsBackedUp() {
		FilesActivity files = logIn(false);
		pickFilesImportExport(files, 0);
		backUpAs("mine");
		// With no contacts only the toast shows, and the server keeps no backup.
		waitFor(() -> files.getString(R.string.userhasnocontacts).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.backupNames(USERNAME).isEmpty());
	}

	@Test
	public void theSecondEntryListsTheBackupsWithNameAndDateOrSaysThereAreNone() {
		FilesActivity files = logIn(false);
		pickFilesImportExport(files, 1);
		// Listing before any backup exists shows a toast and no list. The two backups added next
		// show newest first, so new, added last, heads the list.
		waitFor(() -> files.getString(R.string.no_previous_backups).equals(ShadowToast.getTextOfLatestToast()));
		server.addBackup(USERNAME, "old", new byte[0]);
		server.addBackup(USERNAME, "new", new byte[0]);
		pickFilesImportExport(files, 1);
		waitFor(() -> backupList() != null);
		assertEquals(Arrays.asList("new", "old"), rowTexts(R.id.contact_row_name));
		// Each row's date must have the shape of two digits, a dot, two digits, a dot, four
		// digits, a space and a time of hours and minutes.
		for (String date : rowTexts(R.id.contact_row_date))
			assertTrue(date, date.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void tappingABackupAddsTheContactsAndNumbersThePhoneLacks() {
		FilesActivity files = logIn(false);
		addContact(files, "Ali Veli", "0532 111 22 33", Phone.TYPE_MOBILE, null);
		// an app built for Android 7 or later may keep no file that other apps can read
		files.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		restore(files, BACKUP);
		// Read back sorted by name then row id, with the type last. The shared cell number is not
		// repeated. The card's home number joins the existing contact without its spaces, with
		// type 1 (home). The second card becomes a new contact whose number keeps its spaces, with
		// type 3 (work), and whose e-mail has type 1 (home).
		assertEquals(Arrays.asList("Ali Veli 0532 111 22 33 2", "Ali Veli 02120001122 1",
				"Ayse Kaya 0216 333 44 55 3", "Ayse Kaya ayse@example.com 1"), phoneContacts(files));
	}

	/**
	 * A same-named contact sharing no number or e-mail is another person, added beside it; one
	 * sharing an e-mail gets the new numbers too; a number of a type the contact has is added as
	 * OTHER.
	 */
	@Test
	public void restoringMatchesContactsByNameAndASharedNumberOrEmail() {
		FilesActivity files = logIn(false);
		addContact(files, "Can Er", "0555 111 11 11", Phone.TYPE_MOBILE, null);
		addContact(files, "Deniz Ak", "0533 111 11 11", Phone.TYPE_MOBILE, null);
		addContact(files, "Ece Su", "0212 555 55 55", Phone.TYPE_WORK, "ece@example.com");
		restore(files, "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Can Er\r\nN:Er;Can;;;\r\nTEL;TYPE=cell:0444 222 22 22\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Deniz Ak\r\nN:Ak;Deniz;;;\r\nTEL;TYPE=cell:0533 111 11 11\r\n"
				+ "TEL;TYPE=cell:0534 999 99 99\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ece Su\r\nN:Su;Ece;;;\r\nTEL;TYPE=home:0216 555 66 77\r\n"
				+ "EMAIL;TYPE=work:ece@example.com\r\nEND:VCARD\r\n");
		// The first card shares no number with its same-named contact, so it is added as another
		// contact with its number as written. The second shares its cell, so its other cell number
		// joins that contact without spaces as type 7 (other), since a mobile is already there.
		// The third shares the e-mail, so its home number joins without spaces as type 1.
		assertEquals(Arrays.asList("Can Er 0555 111 11 11 2", "Can Er 0444 222 22 22 2", "Deniz Ak 0533 111 11 11 2",
				"Deniz Ak 05349999999 7", "Ece Su 0212 555 55 55 3", "Ece Su ece@example.com 2", "Ece Su 02165556677 1"),
				phoneContacts(files));
	}

	/** A number with the same digits in another order is not the same contact, so the backup's is added. */
	@Test
	public void aSameNamedContactWhoseNumberHasItsDigitsInAnotherOrderIsAdded() {
		FilesActivity files = logIn(false);
		addContact(files, "Fuat Gul", "0532 123 45 67", Phone.TYPE_MOBILE, null);
		restore(files, "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Fuat Gul\r\nN:Gul;Fuat;;;\r\nTEL;TYPE=cell:0532 123 45 76\r\nEND:VCARD\r\n");
		// The reordered number is added as a contact of its own, kept as written, after the
		// existing one.
		assertEquals(Arrays.asList("Fuat Gul 0532 123 45 67 2", "Fuat Gul 0532 123 45 76 2"), phoneContacts(files));
	}

	/** Contacts are equal by name, so a set or map keyed by them holds one per name. */
	@Test
	public void twoContactsOfTheSameNameAreOneSetEntry() {
		Contact one = Contact.getContactFromVcardString(BACKUP);
		// Both Contacts are parsed from the same text, so their equal names make the set hold one.
		assertEquals(1, new HashSet<Contact>(Arrays.asList(one, Contact.getContactFromVcardString(BACKUP))).size());
	}

	@Test
	public void aBackupDeletedFromTheFilesScreenLeavesTheList() {
		FilesActivity files = logIn(false);
		deleteTheNewerOfTwo(files, () -> pickFilesImportExport(files, 1));
	}

	@Test
	public void aBackupDeletedFromSettingsLeavesTheList() {
		SettingsActivity settings = openSettings();
		deleteTheNewerOfTwo(settings, () -> pickSettingsContacts(settings, 1));
	}

	/** Lists two backups, deletes the newer with its row's button and checks the list and the server. */
	private static void deleteTheNewerOfTwo(Activity screen, Runnable openList) {
		server.addBackup(USERNAME, "old", new byte[0]);
		server.addBackup(USERNAME, "new", new byte[0]);
		openList.run();
		waitFor(() -> backupList() != null);
		// The list shows newest first, so row 0 is new; its delete button asks for confirmation
		// before anything is removed.
		rows(backupList()).get(0).findViewById(R.id.delete_contact).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.are_you_sure_delete), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.getString(R.string.delete_contact_complete).equals(ShadowToast.getTextOfLatestToast()));
		// The toast comes first; then the wait lasts until the list's rows read only old.
		waitFor(() -> Arrays.asList("old").equals(rowTexts(R.id.contact_row_name)));
		assertEquals(Arrays.asList("old"), server.backupNames(USERNAME));
		ProgressDialog progress = null;
		// Keeps the last shown progress dialog with the deletion message. If none was shown,
		// progress stays null and the final check throws, so the test also demands that one
		// appeared and was dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && screen.getString(R.string.contact_deletion_progress)
					.equals(shadowOf((ProgressDialog) d).getMessage().toString()))
				progress = (ProgressDialog) d;
		assertFalse(progress.isShowing());
	}

	/** Stores the vCard as the user's only backup and restores it from the Files menu's list. */
	private static void restore(FilesActivity files, String vcard) {
		// As the only backup it is row 0, and tapping a row restores it with no confirmation step.
		server.addBackup(USERNAME, "mine", vcard.getBytes(StandardCharsets.UTF_8));
		pickFilesImportExport(files, 1);
		waitFor(() -> backupList() != null);
		rows(backupList()).get(0).performClick();
		waitFor(() -> files.getString(R.string.import_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in and opens Settings from the Files screen's menu; the Files screen stops as on the phone. */
	private static SettingsActivity openSettings() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		typeLogin(login, USERNAME, PASSWORD, false);
		ActivityController<FilesActivity> files = Robolectric.buildActivity(FilesActivity.class, nextStarted(login)).setup();
		pickFilesMenu(files.get(), R.id.settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(files.get())).setup().get();
		// Files is paused and stopped only after Settings is set up, the order a phone follows
		// when one screen opens another over it.
		files.pause().stop();
		return settings;
	}

	private static void pickFilesMenu(FilesActivity files, int item) {
		files.findViewById(R.id.menu_button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The shadow hands back the popup's item listener, which is called with the item as a tap
		// on it would be.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** The Files menu's import/export item, then its entry at position (0 backs up, 1 lists). */
	private static void pickFilesImportExport(FilesActivity files, int position) {
		pickFilesMenu(files, R.id.import_export);
		rows((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.avea_custom_importexport_list))
				.get(position).performClick();
	}

	/** Settings' contacts row, then the import/export entry at position. */
	private static void pickSettingsContacts(SettingsActivity settings, int position) {
		// Row 1 of the Settings list is the contacts row.
		rows((ListView) settings.findViewById(R.id.settings_list)).get(1).performClick();
		rows((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.avea_custom_importexport_list))
				.get(position).performClick();
	}

	/** Types the backup's name into the name dialog and presses OK. */
	private static void backUpAs(String name) {
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nameDialog.findViewById(R.id.avea_search_edittext)).setText(name);
		nameDialog.findViewById(R.id.ok_button).performClick();
	}

	/** The list of the showing backups' dialog, or null. */
	private static ListView backupList() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = d.findViewById(R.id.avea_context_menu_title);
			// All dialogs ever shown are scanned, so only a showing one titled as the backup list
			// counts; an earlier, dismissed list is passed over.
			if (d.isShowing() && title != null && title.getText().toString().equals(d.getContext().getString(R.string.contact_list_title)))
				return d.findViewById(R.id.avea_custom_importexport_list);
		}
		return null;
	}

	private static List<android.view.View> rows(ListView list) {
		// populateItems has the shadow create the adapter's row views as the list's children,
		// which the list would otherwise not have without a layout pass.
		shadowOf(list).populateItems();
		List<android.view.View> rows = new ArrayList<android.view.View>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	/** The texts of the backups' rows, or null when no list shows. */
	private static List<String> rowTexts(int textId) {
		ListView list = backupList();
		// Null rather than an empty list, so a wait that compares with a list keeps waiting until
		// the dialog shows.
		if (list == null)
			return null;
		List<String> texts = new ArrayList<String>();
		for (android.view.View row : rows(list))
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		return texts;
	}

	/** Adds a contact to the phone as the contacts app does: a raw contact with its data rows. */
	private static void addContact(Activity activity, String name, String phone, int phoneType, String email) {
		ContentValues account = new ContentValues();
		// A null account type makes a contact with no account, as one made on the phone alone.
		account.putNull(RawContacts.ACCOUNT_TYPE);
		long raw = ContentUris.parseId(activity.getContentResolver().insert(RawContacts.CONTENT_URI, account));
		// The name row carries only the display name in DATA1, StructuredName's DISPLAY_NAME, so
		// the provider splits it into given and family names.
		insertData(activity, raw, StructuredName.CONTENT_ITEM_TYPE, name, null);
		insertData(activity, raw, Phone.CONTENT_ITEM_TYPE, phone, phoneType);
		if (email != null)
			insertData(activity, raw, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_WORK);
	}

	private static void insertData(Activity activity, long raw, String mimetype, String value, Integer type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, value);
		// The type goes to DATA2, where both Phone and Email keep it; the name row has none.
		if (type != null)
			values.put(Data.DATA2, type);
		activity.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/** The phone's phone and e-mail rows as "name value type", read back as the device answers. */
	private static List<String> phoneContacts(Activity activity) {
		List<String> rows = new ArrayList<String>();
		// Name rows are left out, and rows sort by display name then _id, so each contact's rows
		// and same-named contacts keep the order they were added in. DATA2 comes back as text,
		// such as 2 for mobile.
		Cursor c = activity.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.DISPLAY_NAME, Data.DATA1, Data.DATA2 }, Data.MIMETYPE + " != ?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE }, Data.DISPLAY_NAME + ", " + Data._ID);
		while (c.moveToNext())
			rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
		return rows;
	}
}
