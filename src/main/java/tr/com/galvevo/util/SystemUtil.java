/*
 * Builds the device and app identity that is sent with requests, checks the contacts store and
 * sets the startup state that the other utilities read. getUUID, getClient and getDeviceBrand read
 * from the activity that ApplicationUtil holds, so that activity must be set before they are
 * called. Most reads in getClient are wrapped so that a failure leaves one field unset instead of
 * aborting the whole Client. setInitials rewrites ServiceUtil.baseUrl, so it has to run before any
 * ServiceUtil call that prepends that URL.
 */
package tr.com.galvevo.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import tr.com.galvevo.dtos.Client;
import tr.com.galvevo.enums.ClientType;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.manager.SessionManager;

public class SystemUtil {

	/**
	 * Replaced by a new instance on every getClient call, so it only holds the most recent result.
	 */
	static Client client = null;

	// Wi-Fi MAC address, or ANDROID_ID when it cannot be read
	public static String getUUID() {
		String deviceId;
		// Falls back to ANDROID_ID when reading the Wi-Fi MAC throws, gives none, or gives the
		// placeholder that Android 6 and later answer on every device.
		try {
			WifiManager wifiManager = (WifiManager) ApplicationUtil.getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			deviceId = wInfo.getMacAddress();
		} catch (Exception ex) {
			deviceId = null;
		}
		if (deviceId == null || deviceId.equals("02:00:00:00:00:00")) {
			deviceId = Settings.Secure.getString(ApplicationUtil.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * Manufacturer, passed through StringUtil.capitalize, is joined to the model with one space;
	 * getClient uses the same string for both the client name and the device brand.
	 */
	public static String getDeviceBrand() {
		return StringUtil.capitalize(Build.MANUFACTURER) + " " + Build.MODEL;
	}

	public static Client getClient() {

		client = new Client();

		client.setDeviceOS(Build.VERSION.RELEASE);

		client.setClientType(ClientType.ANDROID);

		// The stored id must parse as a long. A missing or empty value skips the id, and a
		// non-numeric value is logged and leaves the id unset.
		String clientId = SharedPreferencesUtility.getString(ApplicationUtil.getActivity(), "client_id");

		if (clientId != null && !clientId.isEmpty()) {
			try {
				client.setId(Long.parseLong(clientId));
			} catch (Exception e) {
				Log.e("client", "client parse id error, e:" + e);
			}
		}

		client.setClientName(getDeviceBrand());

		client.setDeviceBrand(getDeviceBrand());

		client.setClientVersion(ApplicationUtil.getApplicationVersion());

		try {
			client.setDeviceId(getUUID());
		} catch (Exception e) {
			client.setDeviceId(null);
			e.printStackTrace();
		}

		// Any exception while reading the IMEI, such as a missing phone-state permission, leaves
		// it null rather than failing the whole client.
		try {
			TelephonyManager tm = (TelephonyManager) ApplicationUtil.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			client.setDeviceIMEI(tm.getDeviceId());
		} catch (Exception e) {
			client.setDeviceIMEI(null);
			e.printStackTrace();
		}

		return client;
	}

	public static boolean isSimPresent(Activity activity) {

		// Matches rows with a non-empty display name and a phone number whose account type is none
		// of the three listed SIM account strings.
		String SELECTION = "((" + ContactsContract.Data.DISPLAY_NAME + " NOTNULL) AND (" + ContactsContract.Data.HAS_PHONE_NUMBER + "= 1) AND ("
				+ ContactsContract.Data.DISPLAY_NAME + " != '' ) AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + " <> '"
				+ "com.android.contacts.sim" + "' )" + "AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + " <> '"
				+ "com.anddroid.contacts.sim" + "')" + "AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + " <> '" + "vnd.sec.contact.sim" + "'))";

		Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.Data.RAW_CONTACT_ID,
						ContactsContract.Data.MIMETYPE, ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DISPLAY_NAME,

						ContactsContract.Data.DATA1, ContactsContract.CommonDataKinds.Phone.TYPE,

						ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.Data.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.Data.DATA2, ContactsContract.RawContacts.ACCOUNT_TYPE }, SELECTION,
				null, ContactsContract.Data.DISPLAY_NAME);

		int count = c.getCount();

		c.close();

		// True when at least one matching contact row exists, whatever the method name suggests.
		if (count == 0)
			return false;
		else
			return true;
	}

	public static void setInitials(Activity activity, String appName) {
		// The package name serves both as the preferences account type and as the switch for
		// baseUrl: it picks the second URL only when the name contains the checked text.
		SharedPreferencesUtility.ACCOUNT_TYPE = activity.getApplicationContext().getPackageName();
		if(SharedPreferencesUtility.ACCOUNT_TYPE.contains("avea"))
			ServiceUtil.baseUrl = Config.APPLICATION_AVEA_URL.getValue();
		else
			ServiceUtil.baseUrl = Config.APPLICATION_NIMBUS_URL.getValue();
		SessionManager.INSTANCE.setAppName(appName);
	}
}
