/*
 * Asks the server for history entries on a worker thread and hands the Result to event handlers on
 * the UI thread, followed by the task itself for TaskManager.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import java.util.Date;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.GetHistoryEvent;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

/**
 * Fetches the user's events between two dates that match the keyword, start and limit going to
 * the server as given. The event is posted whatever the outcome.
 */
public class GetHistoryTask extends BaseTask {
	private Date beginDate;
	private Date endDate;
	private String keyword;
	private int start;
	private int limit;

	public GetHistoryTask(Date beginDate, Date endDate, String keyword, int start, int limit) {
		super();
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.keyword = keyword;
		this.start = start;
		this.limit = limit;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			// start and limit are boxed into the varargs; the argument order must follow
			// GET_HISTORY's parameter list, with the session token last.
			result = ServiceUtil.call(NimbusService.GET_HISTORY, beginDate, endDate, keyword, start, limit,
					SessionManager.INSTANCE.getSessionToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		GetHistoryEvent getHistoryEvent = new GetHistoryEvent((Result) result);
		EventBus.getDefault().post(getHistoryEvent);
		EventBus.getDefault().post(this);
	}

}
