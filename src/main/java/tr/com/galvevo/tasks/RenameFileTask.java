/*
 * Renames a file on the server and mirrors the change in the local database. doInBackground sends
 * the file id and new name. On success it stores the returned file record locally. onPostExecute
 * then posts a RenameFileEvent with the Result and the original file object, followed by the task
 * itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.RenameFileEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

public class RenameFileTask extends BaseTask {

	private NimbusFile fileToRename;
	private String newName;

	public RenameFileTask(NimbusFile fileToRename, String newName) {
		setFileToRename(fileToRename);
		setNewName(newName);
	}

	public NimbusFile getFileToRename() {
		return fileToRename;
	}

	public void setFileToRename(NimbusFile fileToRename) {
		this.fileToRename = fileToRename;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	@Override
	protected void onPreExecute() { 

	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = ServiceUtil.call(NimbusService.FILE_RENAME, fileToRename.getId() ,getNewName(),
					SessionManager.INSTANCE.getSessionToken());
			if(result != null && result.isSuccess()) {
				NimbusFile resultFile = (NimbusFile)result.getRoot();
				// The server's copy is given the original file's parent id before saving, so the
				// stored record keeps the same parent as before the rename.
				resultFile.setParent_id(fileToRename.getParent_id());
				DatabaseManager.INSTANCE.updateNimbusFile(resultFile);
			}
		} catch (NimbusException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// fileToRename is never modified, so it still holds the old name here; the renamed record
		// is the Result root.
		EventBus.getDefault().post(new RenameFileEvent((Result) result, fileToRename));
		EventBus.getDefault().post(this);
	}
}
