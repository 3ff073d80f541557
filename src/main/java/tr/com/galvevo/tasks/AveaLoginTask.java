/*
 * Logs a user in. When no ticket is given it first fetches one with the username and password,
 * then logs in with that ticket and fetches a session token. On success it fills the shared
 * session, saves the client id, and inserts or updates the user in the local database.
 * onPostExecute posts a success event carrying the ticket, or a failure event carrying the ticket
 * fetch result, and then the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.LoginFailResultEvent;
import tr.com.galvevo.events.LoginSuccessResultEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.User;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.ServiceUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.util.SystemUtil;

public class AveaLoginTask extends BaseTask {
	private String username;
	private String password;
	/**
	 * Null means a ticket still has to be fetched; a ticket passed to the constructor skips the
	 * GET_TICKET_AVEA call.
	 */
	private String ticket = null;
	/**
	 * Set only when a ticket is fetched here; it stays null when the ticket came from the
	 * constructor.
	 */
	private Result ticketResult;

	/**
	 * Username, password and ticket start as null here, so with no setters called the task asks
	 * for a ticket with null credentials.
	 */
	public AveaLoginTask(Object caller) {
		super(caller);
	}

	public AveaLoginTask(String username, String password, String ticket) {
		setUsername(username);
		setPassword(password);
		setTicket(ticket);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Result doInBackground(Void... params) {
		try {
			Result result = null;
			if (ticket == null) {

				ticketResult = ServiceUtil.call(NimbusService.GET_TICKET_AVEA, getUsername(), getPassword(),
						SystemUtil.getClient());
				if (ticketResult != null && ticketResult.isSuccess()) {
					ticket = (String) ticketResult.getRoot();
					System.out.println("GETTICKETAVEA");
				}
			}
			if (ticket != null) {
				System.out.println("LOGINWITHTICKET");
				System.out.println("LOGINWITHTICKET-->>");
				System.out.println("USERNAME-->>" + getUsername());
				result = ServiceUtil
						.call(NimbusService.LOGIN_WITH_TICKET, getUsername(), ticket, SystemUtil.getClient());
				System.out.println("LOGINWITHTICKET : " + getUsername());

				System.out.println("WORKED");
				if (result != null && result.isSuccess()) {
					System.out.println("RESULTISSUCCESS" + result.getRoot());
					User resultUser = ((User) result.getRoot());
					System.out.println("RESUSER" + resultUser.get_id());

					SharedPreferencesUtility.writeString(ApplicationUtil.getActivity(), resultUser.clientId + "",
							"client_id");
					// From here result holds the token call's result, so the success path returns
					// the token result rather than the login result.
					result = ServiceUtil.call(NimbusService.GET_TOKEN, null);
					if (result == null || !result.isSuccess())
						return null;
					System.out.println("RES : " + resultUser.toDto());
					SessionManager.INSTANCE.getClient().setUser(resultUser.toDto());
					SessionManager.INSTANCE.getClient().setLastConnectionDate(Calendar.getInstance().getTime());
					SessionManager.INSTANCE.getSession().setLogged_in(true);
					SessionManager.INSTANCE.getSession().setTicket(ticket);
					SessionManager.INSTANCE.getSession().setUsername(getUsername());
					SessionManager.INSTANCE.getSession().setToken((String) result.getRoot());
					// Chooses update when a local row with this username exists, and insert
					// otherwise.
					if (DatabaseManager.INSTANCE.getUserByUsername(resultUser.getUsername()) != null) {
						DatabaseManager.INSTANCE.updateUser(resultUser);
					} else
						DatabaseManager.INSTANCE.insertUser(resultUser);

					return result;
				}
			}

		} catch (NimbusException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object token) {
		// Both checks are needed, because a failed login after a fetched ticket leaves ticket set
		// but returns null. With a ticket from the constructor and a failed login, the failure
		// event carries a null ticketResult.
		if (token != null && ticket != null)
			EventBus.getDefault().post(new LoginSuccessResultEvent(new Result(true, ticket)));
		else {
			EventBus.getDefault().post(new LoginFailResultEvent(ticketResult));
		}
		EventBus.getDefault().post(this);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

}
