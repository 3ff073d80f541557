/*
 * Covers the login screen end to end against the test server from AppTestBase. Each test checks
 * one outcome: a good login opens Files, a wrong password shows an error dialog, bad input is
 * stopped before anything is sent, offline use, and a screen rotation while the reply is pending.
 * Two tests check the request and reply handling in NimbusHttpConnection directly, without any
 * screen. One test checks the device id that the client sends.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.connection.NimbusHttpConnection;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.util.SystemUtil;

/** Logging in on the login screen. */
public class LoginActivityTest extends AppTestBase {

	@Test
	public void theDataFilesUserLogsInAndTheFilesScreenOpens() {
		FilesActivity files = logIn(false);
		// Exactly one session is open for the user on the server after a single login.
		assertEquals(1, server.sessionCount(USERNAME));
		// The files list is filled in asynchronously, so the test polls until the view can be
		// found.
		waitFor(() -> ((android.widget.ListView) files.findViewById(R.id.files_list)) != null);
	}

	@Test
	public void aWrongPasswordShowsTheErrorDialog() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		typeLogin(login, USERNAME, "wrong-password", false);
		// The error dialog comes back from the server asynchronously, so the test waits for its
		// message view before reading it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_text) != null);
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_text);
		assertEquals(login.getString(R.string.wrong_password), message.getText().toString());
		// After a failed login the button is enabled again, so the user can retry.
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void anEmptyUsernameOrAShortPasswordIsRefusedBeforeSending() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		// Five characters counts as too short and gives the password toast.
		typeLogin(login, USERNAME, "12345", false);
		assertEquals(login.getString(R.string.please_fill_password), ShadowToast.getTextOfLatestToast());
		typeLogin(login, "", PASSWORD, false);
		// An empty username gives a different toast from a short password.
		assertEquals(login.getString(R.string.invalid_password_toast_2), ShadowToast.getTextOfLatestToast());
		// Neither refused attempt reached the server: no session was opened.
		assertEquals(0, server.sessionCount(USERNAME));
	}

	/** The login sends the device's id; the placeholder MAC that every phone answers tells none apart. */
	@Test
	public void theLoginsClientCarriesTheDevicesOwnId() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		// The id is written into secure settings, and getClient must read it from there.
		Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", SystemUtil.getClient().getDeviceId());
	}

	/** Every call, the login's first, is built and read by NimbusHttpConnection. */
	@Test
	public void aGetRequestSendsEveryElementOfAnArrayParameter() {
		// A long array becomes one name=value pair per element, kept in element order.
		assertEquals("ids=3&ids=7", query("ids", new long[] { 3, 7 }));
		// Each element is form-encoded on its own: "&" becomes %26 and a space becomes "+".
		assertEquals("names=a%26b&names=c+d", query("names", new String[] { "a&b", "c d" }));
	}

	private static String query(String name, Object value) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(name, value);
		// The raw query is read, not the decoded one, so the encoding of each value stays visible.
		return NimbusHttpConnection.prepareHttpGetRequest("http://127.0.0.1/list", null, params).getURI().getRawQuery();
	}

	@Test
	public void aReplyMarkedGzipThatIsNotGzipIsAnErrorNotText() throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The body is plain JSON text, while the header below claims it is gzip.
		response.setEntity(new StringEntity("{\"success\":true}"));
		response.setHeader("Content-Encoding", "gzip");
		// The connection is built with nulls because only the response is read; decoding must fail
		// with NimbusException instead of returning the body.
		assertThrows(NimbusException.class, () -> new NimbusHttpConnection(null, null).getResponseText(response));
	}

	@Test
	public void offlineTheLoginButtonStaysUsableForTheNextTry() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		// Clearing the active network makes the app see no connection before the login is sent.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		typeLogin(login, USERNAME, PASSWORD, false);
		assertEquals(login.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		// No request was made, so the button must not be left disabled.
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void aLoginWhoseReplyComesAfterARotationGoesOnFromTheTurnedScreen() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup();
		synchronized (server) { // the server answers once the screen has turned
			typeLogin(login.get(), USERNAME, PASSWORD, false);
			// The screen is recreated while the lock is still held, so the reply reaches the
			// activity only after the turn.
			login.recreate();
		}
		// After recreate, get() returns the new activity; its finishing shows that it handled the
		// reply and moved on.
		waitFor(login.get()::isFinishing);
	}
}
