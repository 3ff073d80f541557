package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

/**
 * Stand-in for the phone's contacts, which Robolectric does not have; used by the tests and the
 * start command, which register it under ContactsContract.AUTHORITY. Raw contacts
 * (RawContacts.CONTENT_URI) and their data rows (Data.CONTENT_URI: names, phones, e-mails) are
 * inserted through the ContentResolver, one by one or in a batch with back references as
 * util/ContactUtil does, and kept in an in-memory database. Data.CONTENT_URI is queried as on
 * the device: each data row also carries its raw contact's account type and its contact's id
 * (one contact per raw contact), lookup key, display name (from the name row) and whether it has
 * a phone.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		// contact_id is the raw contact's own id, so each raw contact is a contact of its own; the
		// device's provider joins matching raw contacts into one contact with its own id.
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id,"
				+ " CAST(d.raw_contact_id AS TEXT) AS lookup, r.account_type, r.account_name,"
				+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
				+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
				+ " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
				+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
		return true;
	}

	/**
	 * The table is the URI's first segment, "raw_contacts" or "data". A name row given only its
	 * display name is split as the device does: the last word is the family name, the rest the
	 * given name.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))
				&& !values.containsKey(StructuredName.GIVEN_NAME)) {
			String name = values.getAsString(StructuredName.DISPLAY_NAME).trim();
			int space = name.lastIndexOf(' ');
			values.put(StructuredName.GIVEN_NAME, space < 0 ? name : name.substring(0, space));
			values.put(StructuredName.FAMILY_NAME, space < 0 ? null : name.substring(space + 1));
		}
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table = uri.getPathSegments().get(0);
		return db.query(table.equals("data") ? "view_data" : table, projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Changes no row and returns 0, as delete below does too; the device's contacts provider
		// updates and deletes the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
