/*
 * Reads the device's contacts through the Contacts provider and posts them as Contact objects,
 * with a purpose value, on the default EventBus. doInBackground queries the Data table, where each
 * row is one item of a contact such as a name, phone or email. It folds those rows into one
 * ContactForQuery per contact id in a HashMap, then turns each entry into a Contact and keeps only
 * those with a non-empty name. onPostExecute posts a GetPhoneContactsEvent with the list and the
 * purpose, then the task itself.
 */
package tr.com.galvevo.tasks;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tr.com.galvevo.contactmodel.Address;
import tr.com.galvevo.contactmodel.Contact;
import tr.com.galvevo.contactmodel.ContactEmail;
import tr.com.galvevo.contactmodel.ContactPhone;
import tr.com.galvevo.events.GetPhoneContactsEvent;
import tr.com.galvevo.util.SystemUtil;

public class GetPhoneContactsTask extends BaseTask {
    /**
     * Passed unchanged into GetPhoneContactsEvent and DownloadContactTask's event, where
     * subscribers can branch on it. Nothing in this class branches on it.
     */
    public enum TaskPurpose {
        EXPORT, IMPORT, DETAIL, SINGLE_IMPORT
    }

    private Activity activity;
    private TaskPurpose purpose;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TaskPurpose getPurpose() {
        return purpose;
    }

    public void setPurpose(TaskPurpose purpose) {
        this.purpose = purpose;
    }

    public GetPhoneContactsTask(Activity activity, TaskPurpose purpose) {
        this.setActivity(activity);
        this.setPurpose(purpose);
    }

    protected void onPreExecute() {

    }

    protected List<Contact> doInBackground(Void... voids) {
        List<Contact> myContacts = new ArrayList<Contact>();

        HashMap<String, ContactForQuery> map = new HashMap<String, ContactForQuery>();
        ContactForQuery contactForQuery;
        // The starting name for every new entry. A contact keeps "" unless a structured-name row
        // fills it in, and such contacts are dropped at the end.
        String name = "";
        String selection;
        // Both selections keep only rows with a non-empty display name on contacts that have a
        // phone number. When a SIM is present, rows whose account type is one of the listed SIM
        // account-type values are also excluded.
        if (SystemUtil.isSimPresent(activity)) {
            selection = "((display_name NOTNULL) AND (has_phone_number= 1) AND (display_name != '' ) AND (account_type <> 'com.android.contacts.sim' )AND (account_type <> 'com.anddroid.contacts.sim')AND (account_type <> 'vnd.sec.contact.sim'))";
        } else
            selection = "((display_name NOTNULL) AND (has_phone_number= 1) AND (display_name != '' ))";

        // Each Data row is one contact item, sorted by display name. That order is not kept,
        // because the rows are grouped in a HashMap and its iteration order decides the output
        // order.
        Cursor contactCursor = getActivity().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1,
                        ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE }, selection,
                null, ContactsContract.Data.DISPLAY_NAME);
        while (contactCursor != null && contactCursor.moveToNext()) {

            String contact_id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            String _id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data._ID));
            String raw_contact_id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID));
            String mimeType = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));

            // Rows for one contact can be spread across the cursor, so the entry is found by
            // contact id. _id and raw_contact_id stay those of the first row seen for that
            // contact.
            if (map.containsKey(contact_id)) {
                contactForQuery = map.get(contact_id);
            } else {
                contactForQuery = new ContactForQuery(_id, raw_contact_id, contact_id, name, new ArrayList<ContactPhone>(), new ArrayList<ContactEmail>(),
                        new ArrayList<Address>());
            }
            // Only a structured-name row sets the name, family name and given name. A contact with
            // no such row keeps the starting "".
            if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                contactForQuery.setName(contactCursor.getString(contactCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
                contactForQuery.setFamilyName(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                contactForQuery.setGivenName(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));

            } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                int phoneType = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String phone = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Duplicates are matched by exact string. "05551234567" and "0555 123 45 67" are
                // therefore both kept, while an identical number seen twice is added once.
                if (!isContainsSamePhone(contactForQuery.getPhones(), phone)) {
                    // Home maps to HOME, mobile to CELL and work to WORK. Every other provider
                    // phone type, such as fax or pager, becomes VOICE.
                    switch (phoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        contactForQuery.getPhones().add(new ContactPhone(phone, ContactPhone.PhoneType.HOME));
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        contactForQuery.getPhones().add(new ContactPhone(phone, ContactPhone.PhoneType.CELL));
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        contactForQuery.getPhones().add(new ContactPhone(phone, ContactPhone.PhoneType.WORK));
                        break;
                    default:
                        contactForQuery.getPhones().add(new ContactPhone(phone, ContactPhone.PhoneType.VOICE));
                        break;
                    }
                }

            } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                String email = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int emailType = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                // Every email row is added, repeats included. Home and work keep their type, and
                // any other email type becomes OTHER.
                switch (emailType) {
                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                    contactForQuery.getEmails().add(new ContactEmail(email, ContactEmail.EmailType.HOME));
                    break;
                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                    contactForQuery.getEmails().add(new ContactEmail(email, ContactEmail.EmailType.WORK));
                    break;
                default:
                    contactForQuery.getEmails().add(new ContactEmail(email, ContactEmail.EmailType.OTHER));
                    break;
                }

            }
            // Stores the new entry, or stores the existing one again, so the map always holds
            // exactly one entry per contact id.
            map.put(contact_id, contactForQuery);
        }
        // The cursor is closed once all rows have been folded in, before any Contact is built.
        if (contactCursor != null && !contactCursor.isClosed()) {
            contactCursor.close();
        }
        Iterator<String> itr = map.keySet().iterator();

        while (itr.hasNext()) {
            String key = itr.next();
            ContactForQuery cfq = map.get(key);

            List<ContactPhone> phones = cfq.getPhones();
            List<ContactEmail> emails = cfq.getEmails();
            List<Address> addresses = cfq.getAddresses();

            // The accumulated lists are copied into arrays for Contact. The address list is always
            // empty here, because no row adds to it.
            Contact contact = new Contact(cfq.get_id(), cfq.getRaw_contact_id(), cfq.getContact_ID(), "", cfq.getName(), cfq.getFamilyName(), cfq.getGivenName(),
                    phones.toArray(new ContactPhone[phones.size()]), emails.toArray(new ContactEmail[emails.size()]), addresses.toArray(new Address[addresses
                    .size()]));

            // Drops entries whose name is null or empty, such as a contact that has phone rows but
            // no structured-name row.
            if (cfq.getName() != null && !"".equals(cfq.getName())) {
                myContacts.add(contact);
            }
        }

        return myContacts;
    }

    protected void onPostExecute(Object result) {
        EventBus.getDefault().post(new GetPhoneContactsEvent((List<Contact>) result, getPurpose()));
        EventBus.getDefault().post(this);
    }

    /**
     * Walks the whole list and reports whether any stored number exactly equals phoneNumber. An
     * empty list gives false.
     */
    private boolean isContainsSamePhone(List<ContactPhone> phones, String phoneNumber) {
        boolean found = false;
        Iterator<ContactPhone> itr = phones.iterator();
        while (itr.hasNext()) {
            ContactPhone next = itr.next();
            if (next.getPhoneNumber().equals(phoneNumber)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * A per-contact accumulator whose lists are filled in place as cursor rows are read, then
     * converted into a Contact once the cursor is exhausted.
     */
    class ContactForQuery {
        private String _id;
        private String contact_ID;
        private String raw_contact_id;
        private String name;
        private List<ContactPhone> phones;
        private List<ContactEmail> emails;
        private List<Address> addresses;
        private String familyName;
        private String givenName;

        public ContactForQuery(String _id, String raw_contact_id, String contact_ID, String name, List<ContactPhone> phones, List<ContactEmail> emails,
                List<Address> address) {
            this.set_id(_id);
            this.setRaw_contact_id(raw_contact_id);
            this.setContact_ID(contact_ID);
            this.setName(name);
            this.setPhones(phones);
            this.setEmails(emails);
            this.setAddresses(address);
        }

        public String getContact_ID() {
            return contact_ID;
        }

        public void setContact_ID(String contact_ID) {
            this.contact_ID = contact_ID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ContactPhone> getPhones() {
            return phones;
        }

        public void setPhones(List<ContactPhone> phones) {
            this.phones = phones;
        }

        public List<ContactEmail> getEmails() {
            return emails;
        }

        public void setEmails(List<ContactEmail> emails) {
            this.emails = emails;
        }

        public List<Address> getAddresses() {
            return addresses;
        }

        public void setAddresses(List<Address> addresses) {
            this.addresses = addresses;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getRaw_contact_id() {
            return raw_contact_id;
        }

        public void setRaw_contact_id(String raw_contact_id) {
            this.raw_contact_id = raw_contact_id;
        }

        public String getFamilyName() {
            return familyName;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public void setGivenName(String givenName) {
            this.givenName = givenName;
        }
    }
}
