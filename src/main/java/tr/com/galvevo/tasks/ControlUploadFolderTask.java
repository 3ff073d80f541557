/*
 * Refreshes one folder's local contents from the server's list of active files. On success it
 * stamps the folder's last visit date, saves the folder, and replaces its child rows with the
 * returned files. onPostExecute posts a ControlUploadFolderEvent with the result and the folder,
 * then the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.ControlUploadFolderEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

public class ControlUploadFolderTask extends BaseTask {

    private NimbusFile folder;

    public ControlUploadFolderTask(NimbusFile folder) {
        setFolder(folder);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = null;
        try {
            result = ServiceUtil.call(
                    NimbusService.GET_LIST_ACTIVE, folder.getId(),
                    SessionManager.INSTANCE.getSessionToken());
            if (result != null && result.isSuccess()) {
                folder.setLastVisitDate(Calendar.getInstance().getTime());
                DatabaseManager.INSTANCE.updateNimbusFile(folder);
                // The root must be a NimbusFile array. Each entry gets the folder's id as its
                // parent_id, so the inserted rows link under this folder.
                NimbusFile[] resultList = ((NimbusFile[]) result.getRoot());
                for (NimbusFile file : resultList) {
                    file.setParent_id(folder.getId());
                }
                // The old children are deleted before the insert so the new rows are not removed.
                // An empty list leaves the folder with no local children.
                DatabaseManager.INSTANCE.deleteChildrenFiles(folder);
                DatabaseManager.INSTANCE.insertFiles(Arrays.asList(resultList));
            }
        } catch (NimbusException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        ControlUploadFolderEvent controlUploadFolderEvent = new ControlUploadFolderEvent((Result) result, folder);
        EventBus.getDefault().post(controlUploadFolderEvent);
        EventBus.getDefault().post(this);
    }

    public NimbusFile getFolder() {
        return folder;
    }

    public void setFolder(NimbusFile folder) {
        this.folder = folder;
    }

}
