package tr.com.galvevo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.greenrobot.event.EventBus;
import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.events.BaseEvent;
import tr.com.galvevo.events.ForgotPaswordEvent;
import tr.com.galvevo.events.LoginSuccessResultEvent;

/** Jobs 28 and 31: the login calls that have no screen here. */
public class LoginManagerTest extends AppTestBase {

	public static class Events {
		public BaseEvent last;

		public void onEvent(ForgotPaswordEvent event) {
			last = event;
		}

		public void onEvent(LoginSuccessResultEvent event) {
			last = event;
		}
	}

	private final Events events = new Events();

	@Before
	public void listen() {
		launchApp();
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
		assertEquals(1, server.sessionCount(USERNAME));
	}
}
