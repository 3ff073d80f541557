/*
 * Builds one pooled HttpClient and one cookie-holding context on first request, and hands out
 * NimbusHttpConnection objects that use them. The login and every later call share cookies through
 * that context. resetHttpContext swaps in an empty store, and getCookieCount and printCookies read
 * whichever store is current. Access goes through getInstance, as the constructor is private.
 */
package tr.com.galvevo.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import tr.com.galvevo.connection.NimbusHttpConnection;
import tr.com.galvevo.util.ApplicationUtil;

/**
 * Holds the one thread-safe http client of the app and the context whose cookie store keeps the
 * server session. Every connection handed out shares both.
 */
public class ConnectionManager {
	private static ConnectionManager instance;

	private HttpClient httpClient;
	/**
	 * volatile because resetHttpContext may replace it on one thread while worker threads read it
	 * in getHttpConnection.
	 */
	private volatile HttpContext httpContext;

	private ConnectionManager() {
		// Downloads keep their connection until the caller closes the stream, so the pool allows
		// more than the default two per route.
		PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
		// Twenty connections in total and twenty to one host, so twenty requests to the server can
		// hold connections at once; a twenty-first waits for a free one.
		connectionManager.setMaxTotal(20);
		connectionManager.setDefaultMaxPerRoute(20);
		httpClient = new DefaultHttpClient(connectionManager);
		resetHttpContext();
	}

	/**
	 * synchronized, so two threads asking at once cannot make two clients with separate cookies.
	 */
	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Whether the phone has a connected network, asked of the current activity.
	 */
	public boolean isOnline() {
		// Needs ApplicationUtil.setActivity to have run; with no activity set, this throws.
		ConnectivityManager cm = (ConnectivityManager) ApplicationUtil.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no network at all, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * A connection on the shared client. Each gets its own context over the shared one, so
	 * requests running at once keep their own state but share the cookies.
	 */
	public NimbusHttpConnection getHttpConnection() {
		// The child context refers to the parent it was made with, so a connection taken before
		// resetHttpContext keeps the old cookie store.
		return new NimbusHttpConnection(httpClient, new BasicHttpContext(httpContext));
	}

	/**
	 * Takes a connection back; null is allowed. The client stays open for the next one, and a
	 * response is released when its body is read or closed.
	 */
	public void releaseHttpConnection(NimbusHttpConnection connection) {
	}

	/**
	 * Starts a new cookie store, so the next request carries no session.
	 */
	public synchronized void resetHttpContext() {
		HttpContext context = new BasicHttpContext();
		context.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
		httpContext = context;
	}

	public int getCookieCount() {
		// Counts only the current store, so it is 0 right after resetHttpContext.
		return getCookieStore().getCookies().size();
	}

	public void printCookies() {
		for (Cookie cookie : getCookieStore().getCookies()) {
			Log.i("cookie", cookie.getName() + "=" + cookie.getValue());
		}
	}

	private CookieStore getCookieStore() {
		return (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);
	}
}
