/*
 * Re-establishes a session from a username and ticket stored in shared preferences, without asking
 * the user. onPreExecute first resets the HTTP context. doInBackground then logs in with the
 * ticket, saves the client id, fetches a token and fills the SessionManager client and session.
 * Unlike LoginTask, it returns the ticket login Result and does not touch the user database.
 * onPostExecute posts a LoginAgainEvent with that Result, which is null on any failure, and then
 * posts the task.
 */
package tr.com.galvevo.tasks;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.LoginAgainEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.ConnectionManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.User;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.ServiceUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.util.SystemUtil;

public class TTLoginAgainTask extends BaseTask{

	Activity activity;
	
	public TTLoginAgainTask(Activity activity){
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute(){
		//Do not send the sessionID
		ConnectionManager.getInstance().resetHttpContext();
	}
	
	@Override
	protected Result doInBackground(Void... params) {
		String userName = SharedPreferencesUtility.getString(activity, "username");
		// The ticket comes from SharedPreferencesUtility.getPassword rather than from a key of its
		// own.
		String ticket = SharedPreferencesUtility.getPassword(activity);
		
		
		try {
			Result ticketLoginResult = ServiceUtil.call(NimbusService.LOGIN_WITH_TICKET, userName, ticket, SystemUtil.getClient());
			
			if(ticketLoginResult != null && ticketLoginResult.isSuccess()) {

				User resultUser= (User)ticketLoginResult.getRoot();

				// Save client id
				SharedPreferencesUtility.writeString(ApplicationUtil.getActivity(), resultUser.clientId + "","client_id");

				Result nimbusTokenResult = ServiceUtil.call(NimbusService.GET_TOKEN, null);
				// If the token step fails, null is returned before any session field is set, even
				// though the ticket login already succeeded.
				if(nimbusTokenResult == null || !nimbusTokenResult.isSuccess())
					return null;
				SessionManager.INSTANCE.getClient().setUser(resultUser.toDto());
				SessionManager.INSTANCE.getClient().setLastConnectionDate(Calendar.getInstance().getTime());
				SessionManager.INSTANCE.getSession().setLogged_in(true);
				SessionManager.INSTANCE.getSession().setTicket(ticket);
				SessionManager.INSTANCE.getSession().setUsername(userName);

				SessionManager.INSTANCE.getSession().setToken((String) nimbusTokenResult.getRoot());

				return ticketLoginResult;
			}
		} catch (NimbusException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Object result){
		
		LoginAgainEvent loginAgainEvent = new LoginAgainEvent((Result)result);
		
		EventBus.getDefault().post(loginAgainEvent);
		EventBus.getDefault().post(this);
	}
}
