/*
 * Refreshes one folder's listing from the service and mirrors it into the local database, then
 * posts a GetFileListEvent with the Result and the folder, followed by the task. Only a successful
 * Result changes the database; a failed or null one leaves the stored children as they were.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.GetFileListEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

public class GetFileListTask extends BaseTask {
    private NimbusFile folder;

    public GetFileListTask(NimbusFile folder) {
        this.setFolder(folder);
    }

    protected void onPreExecute() {

    }

    protected Result doInBackground(Void... params) {
        Result result = null;
        try {
            result = ServiceUtil.call(NimbusService.GET_LIST_ACTIVE, folder.getId(), SessionManager.INSTANCE.getSessionToken());
            if (result != null && result.isSuccess()) {
                // Stamps the folder's visit date and saves it before its children are replaced.
                folder.setLastVisitDate(Calendar.getInstance().getTime());
                DatabaseManager.INSTANCE.updateNimbusFile(folder);
                NimbusFile[] resultList = (NimbusFile[]) result.getRoot();
                for (NimbusFile file : resultList) {
                    // Links each returned entry to this folder's id, so the insert below files it
                    // under this folder.
                    file.setParent_id(folder.getId());
                }

                // Deletes the old children before inserting the fresh list, so the stored listing
                // is replaced rather than merged. An empty listing leaves the folder with no
                // stored children.
                DatabaseManager.INSTANCE.deleteChildrenFiles(folder);
                DatabaseManager.INSTANCE.insertFiles(Arrays.asList(resultList));
            }
            return result;
        } catch (NimbusException e) {
            e.printStackTrace();
            return result;
        }
    }

    protected void onPostExecute(Object result) {
        EventBus.getDefault().post(new GetFileListEvent((Result) result, folder));
        EventBus.getDefault().post(this);
    }

    public NimbusFile getFolder() {
        return folder;
    }

    public void setFolder(NimbusFile folder) {
        this.folder = folder;
    }
}
