/*
 * Keeps the login state in a single enum instance reachable from any thread or screen. session and
 * client are made with the instance and never replaced in this class, so callers change them
 * through their own setters. appName and currentCampaign stay null until set.
 */
package tr.com.galvevo.manager;

import tr.com.galvevo.dtos.Client;
import tr.com.galvevo.model.Campaign;

/**
 * Holds what the app knows of the current login: the app name, the session, the client with its
 * user, and the current campaign.
 */
public enum SessionManager {
	INSTANCE;

	private String appName;
	private Session session = new Session();
	/**
	 * This is the dtos Client, not the model entity of the same name.
	 */
	private Client client = new Client();
	private Campaign currentCampaign;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Session getSession() {
		return session;
	}

	public Client getClient() {
		return client;
	}

	/**
	 * The token sent as authenticityToken with every call after login.
	 */
	public String getSessionToken() {
		// Null until Session.setToken has been called.
		return session.getToken();
	}

	public Campaign getCurrentCampaign() {
		return currentCampaign;
	}

	public void setCurrentCampaign(Campaign currentCampaign) {
		this.currentCampaign = currentCampaign;
	}

	/**
	 * The logged-in flag, the login ticket, the username and the token of the session.
	 */
	public static class Session {
		private boolean logged_in;
		private String ticket;
		private String username;
		private String token;

		public boolean isLogged_in() {
			return logged_in;
		}

		public void setLogged_in(boolean logged_in) {
			this.logged_in = logged_in;
		}

		public String getTicket() {
			return ticket;
		}

		public void setTicket(String ticket) {
			this.ticket = ticket;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}
}
