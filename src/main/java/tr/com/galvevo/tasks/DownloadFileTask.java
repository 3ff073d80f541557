/*
 * Downloads one remote file, or a folder as a zip archive, into a given directory and reports
 * start, progress and outcome on the default EventBus. onPreExecute announces the start, and
 * doInBackground streams the response to disk while publishing percentage progress. onPostExecute
 * then chooses between a complete and a failed event. A plain file is accepted only if its hex
 * checksum equals the hash held on the NimbusFile, while a folder archive is accepted whenever a
 * file was written. The task object is posted last in every case.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.events.DownloadProgressEvent;
import tr.com.galvevo.events.DownloadStartEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.HashUtil;
import tr.com.galvevo.util.ServiceUtil;

public class DownloadFileTask extends BaseTask {

    private NimbusFile fileToDownload;
    private String downloadPath;

    public DownloadFileTask(NimbusFile fileToDownload, String downloadPath) {
        this.setFileToDownload(fileToDownload);
        this.setDownloadPath(downloadPath);
    }

    protected void onPreExecute() {
        EventBus.getDefault().post(new DownloadStartEvent(fileToDownload));
    }

    protected File doInBackground(Void... params) {
        File file;

        try {
            byte[] data = new byte[4096];
            long downloadedSoFar = 0;

            long fileSize = getFileToDownload().getFileSize();
            InputStream inputStream = ServiceUtil.callDownload(NimbusService.FILE_DOWNLOAD, getFileToDownload().getId(), getFileToDownload().getHash(),
                    SessionManager.INSTANCE.getSessionToken());
            // Folders arrive as an archive, so ".zip" is appended. For example, folder "Photos"
            // with download path "/sdcard/dl" becomes "/sdcard/dl/Photos.zip".
            if (getFileToDownload().isFolder()) {
                file = new File(getDownloadPath() + "/" + getFileToDownload().getFileName() + ".zip");
            } else {
                file = new File(getDownloadPath() + "/" + getFileToDownload().getFileName());
            }
            // The name comes from the remote entry, so the resolved target must stay under the
            // download directory. A name like "../x" resolves outside it, and the IOException is
            // caught below, giving a null result and then a failed event.
            if (!isInsideFolder(new File(getDownloadPath() + "/"), file)) {
                inputStream.close();
                throw new IOException("Invalid file name: " + getFileToDownload().getFileName());
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                for (;;) {
                    int numRead = inputStream.read(data, 0, 4096);
                    if (numRead == -1)
                        break;
                    else {
                        fos.write(data, 0, numRead);
                        downloadedSoFar += numRead;
                        // Gives the percent of the expected size, computed in double and
                        // truncated. For example, 8192 of 16384 bytes gives 50. One update is
                        // published per chunk.
                        publishProgress((int) (((downloadedSoFar + 0.0) / (fileSize + 0.0)) * 100));
                    }
                }
            } finally {
                inputStream.close();
                fos.close();
            }

            return file;
        } catch (NimbusException e) {
            e.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator
     * keeps a sibling such as "/sdcard/dl2/a" from passing as inside "/sdcard/dl", because that
     * path does not start with "/sdcard/dl/".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    protected void onProgressUpdate(Integer... progress) {
        EventBus.getDefault().post(new DownloadProgressEvent(progress[0]));
    }

    protected void onPostExecute(Object result) {
        File file = (File) result;
        try {
            if (getFileToDownload().isFolder()) {
                if (file != null) {
                    EventBus.getDefault().post(new DownloadCompleteEvent(file, getFileToDownload()));
                } else {
                    EventBus.getDefault().post(new DownloadFailedEvent(getFileToDownload()));
                }
            } else {
                // The null check comes first, so the checksum never runs on a failed download. If
                // computing the checksum throws, neither event is posted and only the final task
                // post runs.
                if (file != null && HashUtil.getHexChecksum(file).equals(getFileToDownload().getHash())) {
                    EventBus.getDefault().post(new DownloadCompleteEvent(file, getFileToDownload()));
                } else {
                    EventBus.getDefault().post(new DownloadFailedEvent(getFileToDownload()));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(this);
    }

    public NimbusFile getFileToDownload() {
        return fileToDownload;
    }

    public void setFileToDownload(NimbusFile fileToDownload) {
        this.fileToDownload = fileToDownload;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

}
