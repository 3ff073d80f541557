/*
 * Uploads a file chosen by the user through an init, one-chunk and finalize exchange with the
 * Nimbus service, then saves the finalized record locally. A start event goes out first,
 * doInBackground yields the stored NimbusFile or null, and onPostExecute maps that value to
 * UploadCompleteEvent or UploadFailedEvent before posting the task itself. Both fields are fixed
 * by the constructor and read throughout.
 */
package tr.com.galvevo.tasks;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.entity.mime.content.FileBody;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.UploadCompleteEvent;
import tr.com.galvevo.events.UploadFailedEvent;
import tr.com.galvevo.events.UploadStartEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.HashUtil;
import tr.com.galvevo.util.ServiceUtil;

public class UploadFileTask extends BaseTask {
    /**
     * Source of the name, size, checksum, MIME type and body, and the key every posted event
     * carries.
     */
    private File   fileToUpload;
    /**
     * Given to init and also forced onto the finalized record before the local insert.
     */
    private long   parentId;

    public UploadFileTask(File fileToUpload, long parentId) {
        super();
        setFileToUpload(fileToUpload);
        setParentId(parentId);
    }

    protected void onPreExecute() {
        // Posts UploadStartEvent; the complete or failed event that follows carries the same File.
        EventBus.getDefault().post(new UploadStartEvent(fileToUpload));
    }

    @Override
    protected NimbusFile doInBackground(Void... params) {
        Result result;
        NimbusFile initFile;
        NimbusFile finilazeFile = null;
        try {
            // The init call carries the name, the byte length and a hex checksum of the file's
            // contents. Its record id is reused by the later calls. A null or unsuccessful result
            // ends the upload with null and sends no cancel.
            result = ServiceUtil.call(NimbusService.FILE_UPLOAD_INIT, getFileToUpload().getName(), getParentId(),
                getFileToUpload().length(), HashUtil.getHexChecksum(getFileToUpload()),
                SessionManager.INSTANCE.getSessionToken());

            if (result != null && result.isSuccess()) {
                initFile = (NimbusFile) result.getRoot();
                // The part's type is the file's MIME type; an unknown extension goes as plain bytes.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(getFileToUpload()).toString()));
                FileBody cbFile = new FileBody(getFileToUpload(), mimeType != null ? mimeType : "application/octet-stream");
                // The full file goes in this one chunk call. If it returns false, the init id is
                // cancelled with its outcome ignored, and the method returns null.
                if (ServiceUtil.callUpload(NimbusService.FILE_UPLOAD_CHUNK, 0L,
                    initFile.getId(), cbFile,
                    SessionManager.INSTANCE.getSession().getToken())) {

                    // Finalize hashes the file again and sends that checksum. On failure nothing
                    // is stored and no cancel is sent.
                    result = ServiceUtil.call(NimbusService.FILE_UPLOAD_FINALIZE,
                        0L, initFile.getId(), HashUtil.getHexChecksum(getFileToUpload()),
                        SessionManager.INSTANCE.getSession().getToken());
                    if (result != null && result.isSuccess()) {
                        finilazeFile = (NimbusFile) result.getRoot();
                        // Overrides the server's parent id with the one given to this task before
                        // the record is written to the database.
                        finilazeFile.setParent_id(getParentId());
                        DatabaseManager.INSTANCE.insertNimbusFile(finilazeFile);
                    }
                } else {
                    ServiceUtil.call(NimbusService.FILE_UPLOAD_CANCEL,
                        initFile.getId(), SessionManager.INSTANCE.getSession().getToken());
                    finilazeFile = null;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // Every caught failure is only printed; the return value is whatever finilazeFile held
            // at that point, which stays null unless it was set before the exception.
            e.printStackTrace();
        } catch (NimbusException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finilazeFile;
    }

    @Override
    protected void onPostExecute(Object resultFile) {
        // Any null outcome, whether from a failed call or a swallowed exception, is reported as
        // UploadFailedEvent.
        if (resultFile != null) {
            EventBus.getDefault().post(new UploadCompleteEvent(fileToUpload, (NimbusFile) resultFile));
        } else {
            EventBus.getDefault().post(new UploadFailedEvent(fileToUpload));
        }
        // Posting the task after its result event lets subscribers to the task type treat this as
        // the last signal.
        EventBus.getDefault().post(this);
    }

    public File getFileToUpload() {
        return fileToUpload;
    }

    public void setFileToUpload(File fileToUpload) {
        this.fileToUpload = fileToUpload;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
