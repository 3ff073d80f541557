/*
 * Logs a user in through a two-step ticket flow and records the session. If no ticket is given,
 * doInBackground first gets one from the username and password. It then logs in with the ticket,
 * fetches a token, and fills the shared SessionManager client and session. Finally it inserts or
 * updates the user in the local database. onPostExecute posts a success event only when a token
 * result came back and a ticket is known; otherwise it posts a failure event. In both cases it
 * then posts the task.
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

public class LoginTask extends BaseTask {

	private String username;
	private String password;
	/**
	 * A ticket passed to the constructor skips the password step; doInBackground overwrites this
	 * field with a fetched ticket, and onPostExecute reads it later.
	 */
	private String ticket = null;

	private Result ticketResult;

	public LoginTask(String username, String password, String ticket) {
		setUsername(username);
		setPassword(password);
		setTicket(ticket);
	}

	@Override
	protected void onPreExecute()
	{

	}
	
	@Override
	protected Result doInBackground(Void... params) {

		try {
			if(ticket == null) {
				ticketResult = ServiceUtil.call(NimbusService.GET_TICKET, getUsername(), getPassword(), SystemUtil.getClient());
				if(ticketResult != null && ticketResult.isSuccess()) {
					// A failed ticket call leaves ticket null, so the login step is skipped and
					// null is returned.
					ticket = (String)ticketResult.getRoot();
				}
			}

			if(ticket != null) {
				Result ticketLoginResult = ServiceUtil.call(NimbusService.LOGIN_WITH_TICKET, getUsername(), ticket, SystemUtil.getClient());
				if(ticketLoginResult != null && ticketLoginResult.isSuccess()) {

					User resultUser= (User)ticketLoginResult.getRoot();

					// Save client id
					SharedPreferencesUtility.writeString(ApplicationUtil.getActivity(), resultUser.clientId + "","client_id");

					// The token is requested only after the ticket login succeeds; on failure null
					// is returned before any session state is set, so onPostExecute reports
					// failure.
					Result nimbusTokenResult = ServiceUtil.call(NimbusService.GET_TOKEN, null);
					if(nimbusTokenResult == null || !nimbusTokenResult.isSuccess())
						return null;
					SessionManager.INSTANCE.getClient().setUser(resultUser.toDto());
					SessionManager.INSTANCE.getClient().setLastConnectionDate(Calendar.getInstance().getTime());
					SessionManager.INSTANCE.getSession().setLogged_in(true);
					SessionManager.INSTANCE.getSession().setTicket(ticket);
					SessionManager.INSTANCE.getSession().setUsername(getUsername());

					SessionManager.INSTANCE.getSession().setToken((String) nimbusTokenResult.getRoot());

					// save user to database
					User user = DatabaseManager.INSTANCE.getUserByUsername(resultUser.getUsername());
					// The lookup by username means a repeated login updates the existing row
					// instead of inserting a second one.
					if(user != null) {
						DatabaseManager.INSTANCE.updateUser(resultUser);
					}
					else {
						DatabaseManager.INSTANCE.insertUser(resultUser);
					}
					return nimbusTokenResult;
				}


			}
		} catch (NimbusException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object token)
	{
		// The token and ticket are checked separately because a ticket may be fetched and the
		// login still fail; the failure event then carries that ticket.
		if(token != null && ticket != null)
		{
			EventBus.getDefault().post(new LoginSuccessResultEvent(new Result(true, ticket)));
		}
		else{
			EventBus.getDefault().post(new LoginFailResultEvent(new Result(false, ticket)));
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
