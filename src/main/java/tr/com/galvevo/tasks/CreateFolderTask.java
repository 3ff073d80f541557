/*
 * Creates a folder on the server under the given parent id and, on success, inserts the returned
 * folder into the local database. onPostExecute posts a CreateFolderEvent with the result, the
 * name and the parent id, then the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.CreateFolderEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

public class CreateFolderTask extends BaseTask {
	private String folderName;
	private long parentId;

	public CreateFolderTask(String folderName, long parentId) {
		super();
		setFolderName(folderName);
		setParentId(parentId);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = ServiceUtil.call(NimbusService.CREATE_FOLDER, getFolderName(), getParentId(),
					SessionManager.INSTANCE.getSessionToken());
			if (result != null && result.isSuccess()) {
				NimbusFile resultFile = ((NimbusFile) result.getRoot());
				// The requested parent id is set on the returned folder before the insert, so the
				// local row links under that parent.
				resultFile.setParent_id(getParentId());
				DatabaseManager.INSTANCE.insertNimbusFile(resultFile);
			}
		} catch (NimbusException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The name and parent id are passed along so listeners know which request finished, even
		// when the result is null after a NimbusException.
		CreateFolderEvent createFolderEvent = new CreateFolderEvent((Result) result, folderName, parentId);
		EventBus.getDefault().post(createFolderEvent);
		EventBus.getDefault().post(this);
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

}
