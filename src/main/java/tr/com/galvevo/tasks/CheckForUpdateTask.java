/*
 * Posts a CheckForUpdateEvent and then the task itself, with no work done in the background.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.ForceUpdate;
import tr.com.galvevo.events.CheckForUpdateEvent;

public class CheckForUpdateTask extends BaseTask {
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ForceUpdate doInBackground(Void... params) {
		// Always null, so the event always carries a null ForceUpdate.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		CheckForUpdateEvent checkForUpdateEvent = new CheckForUpdateEvent((ForceUpdate) result);
		EventBus.getDefault().post(checkForUpdateEvent);
		EventBus.getDefault().post(this);
	}

}
