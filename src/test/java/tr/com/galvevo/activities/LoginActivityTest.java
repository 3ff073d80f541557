package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;

/** Job 2: logging in on the login screen. */
public class LoginActivityTest extends AppTestBase {

	@Test
	public void theDataFilesUserLogsInAndTheFilesScreenOpens() {
		FilesActivity files = logIn(false);
		assertEquals(1, server.sessionCount(USERNAME));
		waitFor(() -> ((android.widget.ListView) files.findViewById(R.id.files_list)) != null);
	}

	@Test
	public void aWrongPasswordShowsTheErrorDialog() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		typeLogin(login, USERNAME, "wrong-password", false);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_text) != null);
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_text);
		assertEquals(login.getString(R.string.wrong_password), message.getText().toString());
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void anEmptyUsernameOrAShortPasswordIsRefusedBeforeSending() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		typeLogin(login, USERNAME, "12345", false);
		assertEquals(login.getString(R.string.please_fill_password), ShadowToast.getTextOfLatestToast());
		typeLogin(login, "", PASSWORD, false);
		assertEquals(login.getString(R.string.invalid_password_toast_2), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.sessionCount(USERNAME));
	}

	@Test
	public void offlineTheLoginButtonStaysUsableForTheNextTry() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		typeLogin(login, USERNAME, PASSWORD, false);
		assertEquals(login.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void aLoginWhoseReplyComesAfterARotationGoesOnFromTheTurnedScreen() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup();
		synchronized (server) { // the server answers once the screen has turned
			typeLogin(login.get(), USERNAME, PASSWORD, false);
			login.recreate();
		}
		waitFor(login.get()::isFinishing);
	}
}
