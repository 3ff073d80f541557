/*
 * Checks LoginManager's calls by the events they post on the default EventBus, not through a
 * screen. Each test launches the app and registers one Events listener, which is unregistered
 * afterwards. next() forgets the last result event and waits for a new one, so each call's outcome
 * is read apart from the one before. The last test logs in, marks the session logged out, makes
 * the server refuse the token call and checks that all four login paths fail.
 */
package tr.com.galvevo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.greenrobot.event.EventBus;
import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.activities.FilesActivity;
import tr.com.galvevo.events.BaseEvent;
import tr.com.galvevo.events.ForgotPaswordEvent;
import tr.com.galvevo.events.LoginAgainEvent;
import tr.com.galvevo.events.LoginFailResultEvent;
import tr.com.galvevo.events.LoginSuccessResultEvent;

/** The login calls that have no screen here. */
public class LoginManagerTest extends AppTestBase {

	/**
	 * EventBus delivers to the public onEvent method whose parameter matches the posted event's
	 * type. Result events share last, while LoginAgainEvent keeps its own field, so a login-again
	 * check is not confused by them.
	 */
	public static class Events {
		public BaseEvent last;

		public void onEvent(ForgotPaswordEvent event) {
			last = event;
		}

		public void onEvent(LoginSuccessResultEvent event) {
			last = event;
		}

		public void onEvent(LoginFailResultEvent event) {
			last = event;
		}

		public LoginAgainEvent again;

		public void onEvent(LoginAgainEvent event) {
			again = event;
		}
	}

	private final Events events = new Events();

	@Before
	public void listen() {
		launchApp();
		// Undone after each test, so a listener never sees the next test's events.
		EventBus.getDefault().register(events);
	}

	@After
	public void stopListening() {
		EventBus.getDefault().unregister(events);
	}

	private BaseEvent next() {
		events.last = null;
		waitFor(() -> events.last != null);
		return events.last;
	}

	@Test
	public void forgotPasswordAnswersForAKnownAddressOnly() {
		assertEquals(LoginManager.LoginOperationResult.STARTED, LoginManager.INSTANCE.forgotPassword("demo@example.com"));
		BaseEvent known = next();
		assertTrue(known instanceof ForgotPaswordEvent && known.getResult().isSuccess());

		LoginManager.INSTANCE.forgotPassword("nobody@example.com");
		assertFalse(next().getResult().isSuccess());
	}

	@Test
	public void theSecondOperatorsSignInLogsIn() {
		LoginManager.INSTANCE.aveaLogin(USERNAME, PASSWORD, null);
		assertTrue(next() instanceof LoginSuccessResultEvent);
		// After the second operator's sign-in, the server records exactly one session for the
		// user.
		assertEquals(1, server.sessionCount(USERNAME));
	}

	/** A ticket login whose token call is refused is a failed login, and the session stays logged out. */
	@Test
	public void everyLoginFailsWhenTheTokenIsRefused() {
		FilesActivity files = logIn(true);
		// The session is marked logged out after a real login, so the refused token must keep it
		// that way to the end.
		SessionManager.INSTANCE.getSession().setLogged_in(false);
		server.failCalls("/getToken", 200);
		LoginManager.INSTANCE.login(USERNAME, PASSWORD, null);
		assertTrue(next() instanceof LoginFailResultEvent);
		LoginManager.INSTANCE.aveaLogin(USERNAME, PASSWORD, null);
		assertTrue(next() instanceof LoginFailResultEvent);
		for (Runnable loginAgain : new Runnable[] { () -> LoginManager.INSTANCE.ttLoginAgain(files),
				() -> LoginManager.INSTANCE.aveaLoginAgain(files) }) {
			// Cleared before each run so the wait sees only that run's event; a null result is
			// what both calls must give here.
			events.again = null;
			loginAgain.run();
			waitFor(() -> events.again != null);
			assertNull(events.again.getResult());
		}
		assertFalse(SessionManager.INSTANCE.getSession().isLogged_in());
	}
}
