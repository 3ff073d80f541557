/*
 * Runs UserManager's calls from a logged-in session and checks both the event each posts and what
 * the server now stores for the user. The test registers itself on EventBus and collects four
 * event types into one list. next(type) empties that list and waits for the first event of the
 * type asked, passing over any others. The calls answer STARTED or WAITING at once; their outcome
 * comes only as the event.
 */
package tr.com.galvevo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.events.BaseEvent;
import tr.com.galvevo.events.ChangeUserNamesEvent;
import tr.com.galvevo.events.GetCurrentCampaignEvent;
import tr.com.galvevo.events.GetSuggestedCampaignsEvent;
import tr.com.galvevo.manager.UserManager.UserOperationResult;
import tr.com.galvevo.model.Campaign;
import tr.com.galvevo.model.User;
import tr.com.galvevo.tasks.PurchaseCampaignEvent;

/** UserManager's calls that have no screen, from a logged-in session. */
public class UserManagerTest extends AppTestBase {

	private final List<BaseEvent> events = new ArrayList<BaseEvent>();

	@Before
	public void listen() {
		// Registering the test itself works because it has public onEvent methods for the four
		// event types.
		EventBus.getDefault().register(this);
	}

	@After
	public void stopListening() {
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(ChangeUserNamesEvent event) {
		events.add(event);
	}

	public void onEvent(GetCurrentCampaignEvent event) {
		events.add(event);
	}

	public void onEvent(GetSuggestedCampaignsEvent event) {
		events.add(event);
	}

	public void onEvent(PurchaseCampaignEvent event) {
		events.add(event);
	}

	/** The next event of the type that arrives. */
	@SuppressWarnings("unchecked")
	private <T extends BaseEvent> T next(Class<T> type) {
		events.clear();
		waitFor(() -> events.stream().anyMatch(type::isInstance));
		// The cast holds since only instances of type pass the filter.
		return (T) events.stream().filter(type::isInstance).findFirst().get();
	}

	@Test
	public void changeUserNamesChangesThemOnTheServerAndPostsTheUpdatedUser() {
		logIn(false);
		assertEquals(UserOperationResult.STARTED, UserManager.INSTANCE.changeUserNames("Ayşe", "Demir"));
		// A repeat call while the first is still running is answered WAITING, not started again.
		assertEquals(UserOperationResult.WAITING, UserManager.INSTANCE.changeUserNames("Ayşe", "Demir"));
		ChangeUserNamesEvent event = next(ChangeUserNamesEvent.class);
		User user = (User) event.getResult().getRoot();
		assertEquals("Ayşe", user.getUserData().getFirstName());
		assertEquals("Demir", user.getUserData().getLastName());
		// The server's stored userData shows that the change reached it, not just that a User was
		// posted.
		JsonObject data = server.user(USERNAME).getAsJsonObject("userData");
		assertEquals("Ayşe", data.get("firstName").getAsString());
		assertEquals("Demir", data.get("lastName").getAsString());

		// once the event came, the next call starts again
		assertEquals(UserOperationResult.STARTED, UserManager.INSTANCE.changeUserNames("Deniz", "Kaya"));
		next(ChangeUserNamesEvent.class);
	}

	@Test
	public void theCampaignsAreReadAndBuyingIsGrantedOnlyWhenBillingPays() {
		logIn(false);
		assertEquals(UserOperationResult.STARTED, UserManager.INSTANCE.getCurrentCampaign());
		next(GetCurrentCampaignEvent.class);
		// getCurrentCampaign leaves its result in SessionManager, which is where it is read.
		assertEquals("Starter 5 GB", SessionManager.INSTANCE.getCurrentCampaign().getName());

		assertEquals(UserOperationResult.STARTED, UserManager.INSTANCE.getSuggestedCampaigns());
		Campaign[] offered = (Campaign[]) next(GetSuggestedCampaignsEvent.class).getResult().getRoot();
		assertEquals(Arrays.asList("Plus 50 GB", "Max 500 GB"),
				Arrays.stream(offered).map(Campaign::getName).collect(Collectors.toList()));

		// The total quota before buying, used to check that a refused purchase leaves it unchanged
		// and a paid one adds to it.
		long quota = server.user(USERNAME).getAsJsonObject("userQuota").get("totalQuota").getAsLong();
		assertEquals(UserOperationResult.STARTED, UserManager.INSTANCE.purchaseCampaign(offered[0].getId()));
		// Billing does not pay until setBillingPays(true) below, so this purchase is refused; the
		// event still names the campaign.
		PurchaseCampaignEvent refused = next(PurchaseCampaignEvent.class);
		assertFalse(refused.getResult().isSuccess());
		assertEquals(offered[0].getId(), refused.getCampaignId());
		assertEquals(quota, server.user(USERNAME).getAsJsonObject("userQuota").get("totalQuota").getAsLong());

		server.setBillingPays(true);
		assertEquals(UserOperationResult.STARTED, UserManager.INSTANCE.purchaseCampaign(offered[0].getId()));
		assertTrue(next(PurchaseCampaignEvent.class).getResult().isSuccess());
		// 53687091200 is 50 × 1024 × 1024 × 1024 bytes, the 50 GB of the bought Plus 50 GB
		// campaign, added to the earlier total.
		assertEquals(quota + 53687091200L, server.user(USERNAME).getAsJsonObject("userQuota").get("totalQuota").getAsLong());
		UserManager.INSTANCE.getCurrentCampaign();
		next(GetCurrentCampaignEvent.class);
		assertEquals("Plus 50 GB", SessionManager.INSTANCE.getCurrentCampaign().getName());
	}
}
