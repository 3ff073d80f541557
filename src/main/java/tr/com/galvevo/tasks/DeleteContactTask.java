/*
 * Deletes a backup entry on the server through the DELETE_CONTACT service, using its id. It then
 * posts a DeleteBackupEvent and the task itself, and changes no local state.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.DeleteBackupEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class DeleteContactTask extends BaseTask {
	private Backup backupToDelete;

	public DeleteContactTask(Backup backupToDelete) {
		super();
		setBackupToDelete(backupToDelete);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Void... params) {
		Result result = null;
		try {
			// backupToDelete must be non-null, and no local database change follows, whatever the
			// result.
			result = ServiceUtil.call(NimbusService.DELETE_CONTACT, getBackupToDelete().getId(),
					SessionManager.INSTANCE.getSessionToken());
		} catch (NimbusException ex) {
			ex.printStackTrace();
		}
		// Null when the call throws a NimbusException or returns null; otherwise the server's
		// result, whether success or not.
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		DeleteBackupEvent deleteBackupEvent = new DeleteBackupEvent((Result) result);
		EventBus.getDefault().post(deleteBackupEvent);
		EventBus.getDefault().post(this);

	}

	public Backup getBackupToDelete() {
		return backupToDelete;
	}

	public void setBackupToDelete(Backup backupToDelete) {
		this.backupToDelete = backupToDelete;
	}

}
