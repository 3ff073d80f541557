/*
 * Downloads a contact backup from the service into the app's private file storage and reports the
 * outcome on the default EventBus. The constructor takes the backup, the activity whose context is
 * used for file access, and a purpose that is only passed through to the event. doInBackground
 * streams the response to a file named after the backup and records where it is. onPostExecute
 * then posts a DownloadContactEvent with that file, the success flag and the purpose, followed by
 * the task itself.
 */
package tr.com.galvevo.tasks;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tr.com.galvevo.dtos.Backup;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.DownloadContactEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class DownloadContactTask extends BaseTask {
    private Activity activity;
    private Backup backupToDownload;
    /**
     * Stays null until the copy loop finishes and the file is looked up, so on any failure the
     * event carries a null file along with false.
     */
    private File downloadedContactFile = null;
    private GetPhoneContactsTask.TaskPurpose purpose;

    public DownloadContactTask(Backup backupToDownload, Activity activity, GetPhoneContactsTask.TaskPurpose purpose) {
        this.setBackupToDownload(backupToDownload);
        this.setActivity(activity);
        this.setPurpose(purpose);
    }

    public Backup getBackupToDownload() {
        return backupToDownload;
    }

    public void setBackupToDownload(Backup backupToDownload) {
        this.backupToDownload = backupToDownload;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public File getDownloadedContactFile() {
        return downloadedContactFile;
    }

    public GetPhoneContactsTask.TaskPurpose getPurpose() {
        return purpose;
    }

    public void setPurpose(GetPhoneContactsTask.TaskPurpose purpose) {
        this.purpose = purpose;
    }

    protected void onPreExecute() {
    }

    protected Boolean doInBackground(Void... params) {
        byte[] data = new byte[4096];

        try {
            InputStream inputStream = ServiceUtil.callDownload(NimbusService.DOWNLOAD_CONTACT, backupToDownload.getId(), SessionManager.INSTANCE
                    .getSessionToken());

            // MODE_PRIVATE creates or overwrites the file under the backup's name, so downloading
            // a backup with an already used name replaces the earlier file.
            FileOutputStream fos = this.getActivity().openFileOutput(this.backupToDownload.getName(), Activity.MODE_PRIVATE);
            try {
                for (;;) {
                    // Copies in chunks of up to 4096 bytes. read returns -1 only at end of stream,
                    // and numRead limits the write so a short last chunk is not padded.
                    int numRead = inputStream.read(data, 0, 4096);
                    if (numRead == -1)
                        break;
                    else
                        fos.write(data, 0, numRead);
                }
            } finally {
                inputStream.close();
                fos.close();
            }

            // getFileStreamPath resolves the same name that openFileOutput used, giving the File
            // that was just written.
            downloadedContactFile = this.getActivity().getFileStreamPath(this.backupToDownload.getName());

            return true;
        } catch (NimbusException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void onPostExecute(Object result) {
        EventBus.getDefault().post(new DownloadContactEvent(getDownloadedContactFile(), (Boolean) result, getPurpose()));
        EventBus.getDefault().post(this);
    }

}
