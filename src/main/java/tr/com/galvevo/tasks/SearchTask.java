/*
 * Calls the same FILE_SEARCH service as SearchFileTask, but posts a SearchResultEvent holding only
 * the Result, without the query, and then posts the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.SearchResultEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class SearchTask extends BaseTask {


	private String query;
	
	public SearchTask(String query) {
		setQuery(query);
	}
	
	@Override
	protected void onPreExecute()
	{
		
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = ServiceUtil.call(NimbusService.FILE_SEARCH,getQuery(),
					SessionManager.INSTANCE.getSessionToken());
		} catch (NimbusException e) {
			// A failed call is printed and yields null, which the event passes on unchanged.
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		EventBus.getDefault().post(new SearchResultEvent((Result) result));
		EventBus.getDefault().post(this);
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
