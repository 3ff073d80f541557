/*
 * Runs a file search for a query string under the current session token. It then posts a
 * SearchFileEvent with the Result and the query, followed by the task.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.SearchFileEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class SearchFileTask extends BaseTask {

	private String query;
	
	public SearchFileTask(String query) {
		setQuery(query);
	}
	
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = ServiceUtil.call(NimbusService.FILE_SEARCH,getQuery(),
					SessionManager.INSTANCE.getSessionToken());
		} catch (NimbusException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Passing the query lets subscribers tell which search a result belongs to; the Result is
		// null when the service call threw.
		EventBus.getDefault().post(new SearchFileEvent((Result) result, query));
		EventBus.getDefault().post(this);
	}
}
