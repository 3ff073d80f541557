/*
 * Sends a contact backup file to the UPLOAD_CONTACT service in one call, passing
 * ContactUtil.backupName, the file as a multipart body and the session token. The raw Result,
 * which may be null, is posted in an UploadContactEvent, followed by the task itself.
 */
package tr.com.galvevo.tasks;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.UploadContactEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ContactUtil;
import tr.com.galvevo.util.ServiceUtil;

public class UploadContactTask extends BaseTask {
    private File   contactFile;
    private Activity activity;

    public UploadContactTask(File fileToUpload, Activity activity) {
        super();
        setContactFile(fileToUpload);
        setActivity(activity);
    }

    protected void onPreExecute() {
       
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = null;
        try {
            File f = getContactFile();
            // With a null file no call is made and result stays null; the event below is still
            // posted, so its subscribers must handle a null Result here and after a
            // NimbusException.
            if (f != null) {
                FileBody cbFile = new FileBody(f, "file/binary");
                result = ServiceUtil.call(NimbusService.UPLOAD_CONTACT, ContactUtil.backupName, cbFile,
                    SessionManager.INSTANCE.getSessionToken());
            }
        } catch (NimbusException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The Result is passed on unchanged whether it reports success or failure; the cast
        // matches what doInBackground returns.
        EventBus.getDefault().post(new UploadContactEvent((Result) result));
        // Posted after the contact event so subscribers to the task type learn of completion last.
        EventBus.getDefault().post(this);
    }

    public File getContactFile() {
        return contactFile;
    }

    public void setContactFile(File contactFile) {
        this.contactFile = contactFile;
    }
    
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
