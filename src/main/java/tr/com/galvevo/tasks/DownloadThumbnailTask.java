/*
 * Fetches the thumbnail for a remote entry into a given directory and posts a
 * DownloadThumbnailEvent that pairs the entry with the written file, or with null on any failure.
 * The transfer works like the file download but has no progress or checksum: the response is
 * copied in 4096-byte chunks to a file named after the entry. Before anything is written, the
 * target path is checked to lie within the download directory. The task itself is posted after the
 * event.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.DownloadThumbnailEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

public class DownloadThumbnailTask extends BaseTask {

    private NimbusFile thumbnailToDownload;
    private String downloadPath;

    public DownloadThumbnailTask(NimbusFile thumbnailToDownload, String downloadPath) {
        this.setThumbnailToDownload(thumbnailToDownload);
        this.setDownloadPath(downloadPath);
    }

    protected void onPreExecute() {

    }

    protected File doInBackground(Void... params) {
        try {
            byte[] data = new byte[4096];

            InputStream inputStream = ServiceUtil.callDownload(NimbusService.THUMBNAIL_DOWNLOAD, thumbnailToDownload.getId(), thumbnailToDownload.getHash(),
                    SessionManager.INSTANCE.getSessionToken());
            // Uses the entry's own file name, so a thumbnail overwrites any existing file of that
            // name in the directory.
            File file = new File(getDownloadPath() + "/" + getThumbnailToDownload().getFileName());
            // A name that resolves outside the directory, such as "../t.png", fails this check.
            // The stream is then closed, and the IOException is caught below, giving null.
            if (!isInsideFolder(new File(getDownloadPath() + "/"), file)) {
                inputStream.close();
                throw new IOException("Invalid file name: " + getThumbnailToDownload().getFileName());
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                for (;;) {
                    int numRead = inputStream.read(data, 0, 4096);
                    if (numRead == -1)
                        break;
                    else {
                        fos.write(data, 0, numRead);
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
     * Canonical paths resolve ".." and links. The trailing separator means "/cache/th" accepts
     * "/cache/th/a.png" but not "/cache/thumbs/a.png".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    protected void onPostExecute(Object result) {
        File file = (File) result;
        // No success flag is sent, so subscribers can only tell a failure by the null file.
        EventBus.getDefault().post(new DownloadThumbnailEvent(getThumbnailToDownload(), file));
        EventBus.getDefault().post(this);
    }

    public NimbusFile getThumbnailToDownload() {
        return thumbnailToDownload;
    }

    public void setThumbnailToDownload(NimbusFile thumbnailToDownload) {
        this.thumbnailToDownload = thumbnailToDownload;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

}
