/*
 * Drives the account screen opened from settings, and the change-email and change-password screens
 * opened from its menu, against the StubServer. openAccount and openFromMenu reach each screen by
 * real clicks through SettingsActivityTest's openSettings and starts, then rebuild it from the
 * intent it started. Each test checks the rows, the toasts, the server's stored user record and
 * the saved preferences. Bad entries are expected to be refused with a toast read right after the
 * click. A wrong password instead waits for the server's message and leaves the screen open.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.galvevo.activities.SettingsActivityTest.openSettings;
import static tr.com.galvevo.activities.SettingsActivityTest.starts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.util.SharedPreferencesUtility;

/** The account screen, and changing the e-mail and the password from its menu. */
public class AccountActivityTest extends AppTestBase {

	/** Settings' first row opens the account screen. */
	private static AccountActivity openAccount(SettingsActivity settings) {
		// The click goes through the first child view, so the settings list must already be laid
		// out. The returned intent is checked before a screen is built from it.
		Intent intent = starts(settings, () -> ((ListView) settings.findViewById(R.id.settings_list)).getChildAt(0).performClick());
		assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	/** The screen that the account screen's menu item opens. */
	private static <T extends Activity> T openFromMenu(int item, Class<T> screen) {
		// Every menu test builds its own settings and account screens before clicking the item.
		AccountActivity account = openAccount(openSettings(true));
		Intent intent = starts(account, () -> shadowOf(account).clickMenuItem(item));
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String row(AccountActivity account, int position) {
		ListView rows = account.findViewById(R.id.account_info_list);
		// Rows are read from a fresh adapter view at the position, so rows that are not laid out
		// can still be read.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.value)).getText().toString();
	}

	@Test
	public void theAccountScreenShowsTheUserAndTheQuota() {
		AccountActivity account = openAccount(openSettings(false));
		// Rows can only be read once the list's adapter is set.
		waitFor(() -> ((ListView) account.findViewById(R.id.account_info_list)).getAdapter() != null);
		assertEquals("Deniz", row(account, 0));
		assertEquals("Kaya", row(account, 1));
		assertEquals(USERNAME, row(account, 2));
		assertEquals("demo@example.com", row(account, 3));
		// Row 6 holds the quota; rows 4 and 5 are not checked. With nothing stored, the used share
		// shows %0 and the free share %100.
		assertEquals("5 GB", row(account, 6));
		assertEquals("%0", ((TextView) account.findViewById(R.id.dolu_alan_percentage)).getText().toString());
		assertEquals("%100", ((TextView) account.findViewById(R.id.bos_alan_percentage)).getText().toString());
	}

	@Test
	public void offlineTheAccountScreenShowsTheStoredUser() {
		SettingsActivity settings = openSettings(false);
		// With no active network, the account screen opens offline and must fill its rows from
		// what the login stored.
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AccountActivity account = openAccount(settings);
		assertEquals("Deniz", row(account, 0));
		assertEquals("demo@example.com", row(account, 3));
		assertEquals("5 GB", row(account, 6));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void changeEmail(ChangeEmailActivity screen, String email, String again, String password) {
		type(screen, R.id.new_email_edit_text, email);
		type(screen, R.id.new_email_again_edit_text, again);
		type(screen, R.id.password_edit_text, password);
		screen.findViewById(R.id.change_email_button).performClick();
	}

	@Test
	public void theEmailIsChangedFromTheAccountMenu() {
		ChangeEmailActivity screen = openFromMenu(R.id.email_change, ChangeEmailActivity.class);
		// Two equal addresses and the current password pass every check, so the change goes on to
		// the server.
		changeEmail(screen, "deniz@example.org", "deniz@example.org", PASSWORD);
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.email_change_success), ShadowToast.getTextOfLatestToast());
		// The server's own record is read to prove the change was sent and stored, not only shown.
		assertEquals("deniz@example.org", server.user(USERNAME).getAsJsonObject("userData").get("email").getAsString());
	}

	@Test
	public void badEmailEntriesAreRefusedAndAWrongPasswordShowsTheServersMessage() {
		ChangeEmailActivity screen = openFromMenu(R.id.email_change, ChangeEmailActivity.class);
		// Each bad entry is refused by the screen itself: the toast is read straight after the
		// click, with no wait.
		changeEmail(screen, "a@b.c", "a@b.c", PASSWORD);
		assertEquals(screen.getString(R.string.invalid_email_toast_2), ShadowToast.getTextOfLatestToast());
		// Addresses that differ get their own message.
		changeEmail(screen, "deniz@example.org", "deniz@example.net", PASSWORD);
		assertEquals(screen.getString(R.string.email_doesnt_match), ShadowToast.getTextOfLatestToast());
		changeEmail(screen, "deniz@example.org", "deniz@example.org", "12345");
		assertEquals(screen.getString(R.string.invalid_password_toast_2), ShadowToast.getTextOfLatestToast());

		// A password that passes the local checks but that the server rejects gets the server's
		// message, keeps the screen open and leaves the stored email unchanged.
		changeEmail(screen, "deniz@example.org", "deniz@example.org", "wrong-password");
		waitFor(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("demo@example.com", server.user(USERNAME).getAsJsonObject("userData").get("email").getAsString());
	}

	private static void changePassword(ChangePasswordActivity screen, String current, String password, String again) {
		type(screen, R.id.current_password_edit_text, current);
		type(screen, R.id.new_password_edit_text, password);
		type(screen, R.id.new_password_again_edit_text, again);
		screen.findViewById(R.id.change_password_button).performClick();
	}

	@Test
	public void afterAPasswordChangeTheNextLaunchAsksToLogInAndTheNewPasswordLogsIn() {
		ChangePasswordActivity screen = openFromMenu(R.id.password_change, ChangePasswordActivity.class);
		// The remembered password must exist first, so that its absence below shows the change
		// cleared it.
		assertNotNull(SharedPreferencesUtility.getPassword(screen));
		changePassword(screen, PASSWORD, "newpass99", "newpass99");
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.pass_change_success), ShadowToast.getTextOfLatestToast());
		// After the change the saved username and password are both gone, so the next launch
		// cannot log in by itself.
		assertNull(SharedPreferencesUtility.getString(screen, "username"));
		assertNull(SharedPreferencesUtility.getPassword(screen));

		// The next launch must lead to the login screen, and the new password must get through it;
		// the login screen finishing marks success.
		Intent next = launchApp();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		typeLogin(login, USERNAME, "newpass99", false);
		waitFor(login::isFinishing);
	}

	@Test
	public void badPasswordEntriesAreRefusedAndAWrongCurrentPasswordShowsTheServersMessage() {
		ChangePasswordActivity screen = openFromMenu(R.id.password_change, ChangePasswordActivity.class);
		// An empty current password, empty new passwords and two differing new passwords are each
		// refused by the screen with its own toast.
		changePassword(screen, "", "newpass99", "newpass99");
		assertEquals(screen.getString(R.string.wrong_pass_enter), ShadowToast.getTextOfLatestToast());
		changePassword(screen, PASSWORD, "", "");
		assertEquals(screen.getString(R.string.invalid_password_toast_3), ShadowToast.getTextOfLatestToast());
		changePassword(screen, PASSWORD, "newpass99", "newpass98");
		assertEquals(screen.getString(R.string.pass_doesnt_match), ShadowToast.getTextOfLatestToast());

		// The stored password is still present after the server refuses, so a failed change does
		// not log the user out.
		changePassword(screen, "wrong-password", "newpass99", "newpass99");
		waitFor(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertNotNull(SharedPreferencesUtility.getPassword(screen));
	}
}
