/*
 * Deletes a file on the server and, only when the server reports success, deletes its local
 * database row. onPostExecute then posts a DeleteFileEvent with the result and the file, followed
 * by the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.DeleteFileEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

public class DeleteFileTask extends BaseTask {
	private NimbusFile fileToDelete;

	public DeleteFileTask(NimbusFile fileToDelete) {
		super();
		setFileToDelete(fileToDelete);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = ServiceUtil.call(NimbusService.FILE_DELETE, fileToDelete.getId(),
					SessionManager.INSTANCE.getSessionToken());
			if (result != null && result.isSuccess()) {
				// This runs only after the server reports success, so a refused delete leaves the
				// local copy in place.
				DatabaseManager.INSTANCE.deleteNimbusFile(getFileToDelete());
			}
		} catch (NimbusException nimbusException) {
			nimbusException.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The file is passed along so listeners can tell which file the result is for, even when
		// the result is null.
		DeleteFileEvent deleteFileEvent = new DeleteFileEvent((Result) result, fileToDelete);
		EventBus.getDefault().post(deleteFileEvent);
		EventBus.getDefault().post(this);
	}

	public NimbusFile getFileToDelete() {
		return fileToDelete;
	}

	public void setFileToDelete(NimbusFile fileToDelete) {
		this.fileToDelete = fileToDelete;
	}

}
