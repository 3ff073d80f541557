/*
 * Wraps one private SharedPreferences file for string settings, and looks up the login ticket in
 * AccountManager by the stored username. Every read and write opens the file by name, so no
 * instance is kept between calls.
 */
package tr.com.galvevo.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all kept in one preferences file.
 */
public class SharedPreferencesUtility {
	/**
	 * Type of the accounts that keep the login ticket; the package name of the app.
	 */
	public static String ACCOUNT_TYPE;

	private static final String PREFERENCES_NAME = "preferences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, or null when the key was never written or has been removed.
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	/**
	 * Stores value under key. Note the order: value first, then key.
	 */
	public static void writeString(Context context, String value, String key) {
		// commit finishes the write before returning.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void removeString(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	/**
	 * The login ticket that LoginActivity keeps as the password of the stored username's account,
	 * or null when there is no such username or account.
	 */
	public static String getPassword(Context context) {
		String username = getString(context, "username");
		// An empty username is treated like a missing one, so no account lookup runs.
		if (username == null || username.isEmpty()) {
			return null;
		}
		AccountManager am = AccountManager.get(context);
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			// Names must match exactly, case included; the first account with that name wins.
			if (account.name.equals(username)) {
				return am.getPassword(account);
			}
		}
		return null;
	}
}
