/*
 * Syncs the phone's contacts with a downloaded vCard backup. compareLists matches contacts by name
 * and sorts downloaded ones into wholly new contacts and extra phone numbers for existing ones.
 * updateMyContact and insertContact then write those results to the contacts provider. getVardFile
 * and getContactsFromVcard turn contact lists into a .vcf file and back, using the ez-vcard
 * library for parsing. The static backupName is shared state that decides the file name
 * getVardFile writes.
 */
package tr.com.galvevo.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.widget.Toast;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.contactmodel.ContactDiffModel;
import tr.com.galvevo.contactmodel.ContactEmail;
import tr.com.galvevo.contactmodel.ContactPhone;

public class ContactUtil {

	/**
	 * Must be set before getVardFile is called for the backup to get this name. When null or
	 * empty, the fixed fallback file name is used instead.
	 */
	public static String backupName;

	/**
	 * Builds a name-keyed map of phone contacts, then classifies each downloaded contact. With no
	 * name match it is new. If it is the same as the match it is ignored. If at least one phone or
	 * email overlaps, only its unseen numbers go into the update map, and nothing is added when
	 * there are none. If the name matches but no phone or email overlaps, it is treated as a
	 * different person and added as new.
	 */
	public static ContactDiffModel compareLists(
			List<Contact> telephonesList, List<Contact> downloadedList) {

		Iterator<Contact> downloadedListIterator = downloadedList.iterator();
		Iterator<Contact> telephonesListIterator = telephonesList.iterator();
		HashMap<String, Contact> myTelephoneMap = new HashMap<String, Contact>();
		while (telephonesListIterator.hasNext()) {
			Contact contact = telephonesListIterator.next();
			// If two phone contacts share a name, the later one overwrites the earlier, so only
			// the last is compared.
			myTelephoneMap.put(contact.getName(), contact);
		}

		List<Contact> newContacts = new ArrayList<Contact>();
		HashMap<Contact, List<ContactPhone>> updateList = new HashMap<Contact, List<ContactPhone>>();

		while (downloadedListIterator.hasNext()) {
			Contact downloadedContact = downloadedListIterator.next();
			Contact myMatchingContact = myTelephoneMap.get(downloadedContact
					.getName());

			if (myMatchingContact != null) {

				if (!myMatchingContact.isSame(downloadedContact)) {
					if (myMatchingContact.hasMatchingFields(
							myMatchingContact.getPhones(),
							downloadedContact.getPhones())
							|| myMatchingContact.hasMatchingFields(
									myMatchingContact.getEmails(),
									downloadedContact.getEmails())) {
						List<ContactPhone> newPhones = getNewAddedPhones(
								downloadedContact, myMatchingContact);
						if (!newPhones.isEmpty()) {
							updateList.put(myMatchingContact, newPhones);
						}
					} else {
						// Same name but no shared phone or email, so the record is inserted as a
						// separate contact rather than merged.
						newContacts.add(downloadedContact);
					}
				}
			} else {
				newContacts.add(downloadedContact);
			}
		}

		return new ContactDiffModel(newContacts, updateList);
	}

	/**
	 * Returns each downloaded number with no equal number on the phone, comparing with spaces
	 * removed. For example, phone has "555 1234" and the download has "5551234" and "5559999":
	 * only "5559999" is returned.
	 */
	private static List<ContactPhone> getNewAddedPhones(
			Contact downloadedContact, Contact telephoneContact) {

		boolean found = false;
		ContactPhone[] downloadedContactPhones = downloadedContact.getPhones();
		ContactPhone[] telephoneContactPhones = telephoneContact.getPhones();
		List<ContactPhone> newPhones = new ArrayList<ContactPhone>();

		for (int i = 0; i < downloadedContactPhones.length; i++) {
			ContactPhone downloadedContactPhone = downloadedContactPhones[i];
			for (int j = 0; j < telephoneContactPhones.length; j++) {
				ContactPhone telephoneContactPhone = telephoneContactPhones[j];
				if (deleteSpaces(telephoneContactPhone.getPhoneNumber()).equals(
						deleteSpaces(downloadedContactPhone.getPhoneNumber()))) {
					found = true;
					break;
				}
			}
			if (!found) {
				newPhones.add(downloadedContactPhone);
			}
			// Reset is needed because found is reused across outer iterations; without it, every
			// phone after the first match would count as found.
			found = false;
		}
		return newPhones;
	}

	/**
	 * Each contact's vCard is followed by a newline; an empty list yields "".
	 */
	public static String getVcardString(List<Contact> list) {
		Iterator<Contact> itr = list.iterator();
		String vcardString = "";
		while (itr.hasNext()) {
			Contact contact = itr.next();
			String myContactVcard = contact.getVcardString();
			vcardString += myContactVcard + "\n";
		}

		return vcardString;

	}

	/**
	 * Duplicates are merged first so the file has one record per person. Returns null if the file
	 * cannot be written.
	 */
	public static File getVardFile(Activity activity, List<Contact> list) {

		// remove duplicate contacts before writing the file
		list = removeDuplicates(list);

		String vcardString = getVcardString(list);
		String fileName = "dummyVcardFile356.vcf";
		File f = null;
		try {
			// For example, backupName "work" gives "work.vcf" in the app's private files
			// directory, overwriting any earlier file of that name.
			if (backupName != null && !backupName.isEmpty()) {
				fileName = backupName + ".vcf";
			}
			FileOutputStream mFileOutputStream = activity.openFileOutput(
					fileName, Activity.MODE_PRIVATE);
			mFileOutputStream.write(vcardString.getBytes());
			mFileOutputStream.close();
			f = new File(activity.getFilesDir(), fileName);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return f;
	}

	/**
	 * Parses every vCard in the file and converts each through Contact.getContactFromVcard. If
	 * reading fails the exception is printed and an empty list is returned.
	 */
	public static ArrayList<Contact> getContactsFromVcard(File f,
			Activity activity) {
		ArrayList<Contact> contactList = new ArrayList<Contact>();

		try {
			List<VCard> list = Ezvcard.parse(f).all();

			for (VCard vcard : list) {
				Contact contact = Contact.getContactFromVcard(vcard);
				contactList.add(contact);

			}
			return contactList;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contactList;
	}

	/**
	 * Applies each contact's list of new numbers separately via updateFields.
	 */
	public static void updateMyContact(Activity activity,
			HashMap<Contact, List<ContactPhone>> updateList) {

		Iterator<Contact> keySetIterator = updateList.keySet().iterator();

		while (keySetIterator.hasNext()) {
			Contact contact = keySetIterator.next();
			List<ContactPhone> phoneList = updateList.get(contact);
			updateFields(activity, contact, phoneList);
		}
	}

	/**
	 * Each new number becomes its own batch attached to the existing raw contact id, so one failed
	 * insert does not stop the rest. A type the contact already holds is stored as OTHER so the
	 * existing number keeps its label. For example, a second CELL number becomes TYPE_OTHER.
	 */
	private static void updateFields(Activity activity, Contact contact,
			List<ContactPhone> updateList) {
		int mtype=0;

		Iterator<ContactPhone> itr = updateList.iterator();

		while (itr.hasNext()) {
			ContactPhone phone = itr.next();
			// if the contact already has a number of this type,
			// add the new number as OTHER
			if (checkContactPhoneType(contact, phone.getPhoneType())) {
				mtype = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
			} else {
				switch (phone.getPhoneType()) {
				case CELL:
					mtype = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
					break;
				case HOME:
					mtype = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
					break;
				case WORK:
					mtype = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
					break;
				case VOICE:
					mtype = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
					break;
				default:
					mtype = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
					break;
				}
			}

			// The number is stored with spaces removed, matching the form used when comparing in
			// getNewAddedPhones.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID,
							contact.getRaw_contact_id())
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							deleteSpaces(phone.getPhoneNumber()))
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							mtype).build());
			try {

				activity.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}

			catch (Exception e) {
				// Any other failure shows a long toast with the contact id and the number that was
				// not saved.
				Toast.makeText(
						activity,
						"id = "
								+ contact.getContact_ID()
								+ " Phone number = "
								+ phone.getPhoneNumber()
								+ " kayit girilemedi.",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Inserts one contact as a single batch. Entries for empty names, phone numbers and emails are
	 * skipped, and phone numbers are stored exactly as given.
	 */
	public static void insertContact(Activity activity, Contact contact) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		String displayName = contact.getName();
		ContactEmail[] emails = contact.getEmails();
		ContactPhone[] phones = contact.getPhones();

		// This raw contact insert must stay at index 0. Every later operation uses
		// withValueBackReference(…, 0) to take its new id. Null account type and name create the
		// contact without an account.
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		if (displayName != null && !displayName.isEmpty()) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							displayName).build());
		}

		if (phones != null) {

			for (int i = 0; i < phones.length; i++) {
				ContactPhone phone = phones[i];
				// Phone types map CELL, HOME and WORK to their provider types; VOICE and anything
				// else become TYPE_OTHER.
				if (phone.getPhoneNumber() != null
						&& !phone.getPhoneNumber().isEmpty()) {
					int phoneType = 0;
					switch (phone.getPhoneType()) {
					case CELL:
						phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
						break;
					case HOME:
						phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
						break;
					case WORK:
						phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
						break;
					case VOICE:
						phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
						break;
					default:
						phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
						break;
					}
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone.getPhoneNumber())
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,phoneType)
							.build());
				}

			}

		}

		if (emails != null) {

			for (int i = 0; i < emails.length; i++) {
				ContactEmail email = emails[i];
				if (email.getEmail() != null && !email.getEmail().isEmpty()) {
					int emailType = 0;
					switch (email.getEmailType()) {
					case HOME:
						emailType = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
						break;
					case WORK:
						emailType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
						break;
					case OTHER:
						emailType = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
						break;
					default:
						emailType = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
						break;
					}
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Contacts.Data.RAW_CONTACT_ID,
									0)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.DATA,
									email.getEmail())
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
									emailType)
							.build());
				}

			}

		}

		// On any failure the stack trace is printed and a short toast shows the exception message.
		try {
			activity.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} 
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "Exception: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// merges records that belong to the same person into a single contact
	public static List<Contact> removeDuplicates(List<Contact> contacts) {
		// Compares each unabsorbed record with every later one. Whenever isSamePerson returns a
		// record, that record replaces the current one and the later index is marked so it is not
		// emitted on its own. For example, [A, B, A2] with A2 the same person as A: i=0 absorbs
		// index 2, i=1 emits B, and i=2 is skipped, giving [merged A, B].
		Contact[] contactArray = contacts.toArray(new Contact[contacts.size()]);

		HashMap<Integer, String> map = new HashMap<Integer, String>();
		List<Contact> newList = new ArrayList<Contact>();
		for (int i = 0; i < contactArray.length; i++) {
			// search for the ones we had found before
			if (map.get(i) == null) {
				Contact contact = contactArray[i];
				// look for all others to see if there are any elements that we
				// can merge
				for (int j = i + 1; j < contactArray.length; j++) {
					Contact sameRecord = contact.isSamePerson(contactArray[j]);
					if (sameRecord != null) {
						contact = sameRecord;
						map.put(j, "found"); // record this position and continue
					}
				}
				newList.add(contact);
			}
		}
		return newList;

	}

	// check what type of contact the current contact holds
	// used to find if we have a certain type of number
	private static boolean checkContactPhoneType(Contact contact,
			ContactPhone.PhoneType phoneType) {
		// Scans all of the contact's phones and returns true if any has the given enum type.
		boolean found = false;
		for (ContactPhone phone : contact.getPhones()) {
			if (phone.getPhoneType() == phoneType) {
				found = true;
			}
		}
		return found;

	}

	/**
	 * Splits on single spaces and rejoins, so "555 12 34" becomes "5551234". Runs of spaces
	 * produce empty pieces that add nothing. Tabs and dashes are kept.
	 */
	private static String deleteSpaces(String phoneNumber) {
		String[] array = phoneNumber.split(" ");
		String returnString = "";
		for (String one : array) {
			returnString += one;
		}
		return returnString;

	}
}
