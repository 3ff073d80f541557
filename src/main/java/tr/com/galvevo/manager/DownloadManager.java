/*
 * Accepts download requests for NimbusFile objects, runs at most
 * Config.MAX_CONCURRENT_DOWNLOAD_TASK DownloadFileTask instances at once and queues the rest.
 * downloadFile checks connectivity, the download path and whether the file is already stored. It
 * then either registers a task in runningTasks and executes it, or appends the task to
 * waitingTasks. The EventBus completion and failure handlers free the finished file's slot and
 * promote the oldest queued task, and cancelDownload removes a file from either collection. Every
 * block that touches either collection is synchronized on the runningTasks map.
 */
package tr.com.galvevo.manager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.DownloadCompleteEvent;
import tr.com.galvevo.events.DownloadFailedEvent;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.tasks.DownloadFileTask;

/**
 * Dosya indirme işlerini gerçekleştiren sınıftır.
 *
 */
public class DownloadManager extends BaseManager {
    /**
     * Holds the tasks now executing, keyed by file id, with one task per id. The map object is
     * also the lock for every block that touches either collection, so setRunningTasks replaces
     * the lock as well as the contents.
     */
    private HashMap<Long, DownloadFileTask> runningTasks;
    /**
     * Holds tasks beyond the concurrency limit, in arrival order. onEvent(DownloadCompleteEvent)
     * and onEvent(DownloadFailedEvent) start them from index 0.
     */
    private ArrayList<DownloadFileTask> waitingTasks;

    /**
     * Created when the class loads. The private constructor registers it with the default EventBus
     * so the onEvent handlers below receive task events.
     */
    public static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
        EventBus.getDefault().register(this);
        runningTasks = new HashMap<Long, DownloadFileTask>();
        waitingTasks = new ArrayList<DownloadFileTask>();
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    public HashMap<Long, DownloadFileTask> getRunningTasks() {
        return runningTasks;
    }

    public void setRunningTasks(HashMap<Long, DownloadFileTask> runningTasks) {
        this.runningTasks = runningTasks;
    }

    public ArrayList<DownloadFileTask> getWaitingTasks() {
        return waitingTasks;
    }

    public void setWaitingTasks(ArrayList<DownloadFileTask> waitingTasks) {
        this.waitingTasks = waitingTasks;
    }

    /**
     * İstek sonucu döner.
     */
    public enum DownloadResult {
        NO_INTERNET_CONNECTION, STARTED, WAITING, NO_SDCARD, ALREADY_DOWNLOADING, ALREADY_DOWNLOADED
    }

    /**
     * Dosya indirir.
     *
     * @param fileToDownload
     * @return Dosya indirme isteği gerçekleştirilecekse <b>STARTED</b> döner, gerçekleşmeyecekse nedenini belirten sonucu döner.
     */
    public DownloadResult downloadFile(NimbusFile fileToDownload) {
        DownloadResult result = null;

        // Connectivity is checked first. Offline, a stored file still reports ALREADY_DOWNLOADED
        // and any other file reports NO_INTERNET_CONNECTION, even when the download path is
        // missing too.
        if(!ConnectionManager.getInstance().isOnline()) {
            if(isDownloaded(fileToDownload)) {
                return DownloadResult.ALREADY_DOWNLOADED;
            } else {
                return DownloadResult.NO_INTERNET_CONNECTION;
            }
        }

        if (StoreManager.INSTANCE.getDownloadPath() == null) {
            return DownloadResult.NO_SDCARD;
        }

        // A file that is already stored never takes the lock and goes straight to
        // ALREADY_DOWNLOADED.
        if (!isDownloaded(fileToDownload)) {
            String downloadPath = StoreManager.INSTANCE.getDownloadPath().getAbsolutePath();

            synchronized (runningTasks) {
                // The duplicate check covers both runningTasks and waitingTasks.
                if (runningTasks.containsKey(fileToDownload.getId()) || waitingIndex(fileToDownload) >= 0) {
                    result = DownloadResult.ALREADY_DOWNLOADING;
                } else {
                    // Example with a limit of 3: three entries in runningTasks send a fourth
                    // request to the queue as WAITING. Its task object is built now but is not
                    // executed until a handler below promotes it.
                    if (runningTasks.size() >= Config.MAX_CONCURRENT_DOWNLOAD_TASK.getIntValue()) {
                        DownloadFileTask task = new DownloadFileTask(fileToDownload, downloadPath);
                        waitingTasks.add(task);
                        result = DownloadResult.WAITING;
                    } else {
                        DownloadFileTask task = new DownloadFileTask(fileToDownload, downloadPath);
                        // The entry is stored before execution while the lock is held. A
                        // completion or failure event for this task waits on the same lock in its
                        // handler, so the handler finds the entry in place.
                        runningTasks.put(fileToDownload.getId(), task);
                        executeTask(task, getExecutor(Config.MAX_CONCURRENT_DOWNLOAD_TASK.getIntValue()));
                        result = DownloadResult.STARTED;
                    }
                }
            }
        } else {
            result = DownloadResult.ALREADY_DOWNLOADED;
        }

        return result;
    }

    /**
     * Dosya indirme iptal işlemini gerçekleştirir.
     *
     * @param fileToDownload
     * @return İptal işlemi gerçekleşmişse True döner.
     */
    public boolean cancelDownload(NimbusFile fileToDownload) {
        boolean isCancelled = false;
        synchronized (runningTasks) {
            Set<Long> keySet = runningTasks.keySet();
            for (Long fileId : keySet) {
                if (fileId == fileToDownload.getId()) {
                    DownloadFileTask task = runningTasks.get(fileId);
                    // The entry is removed only when cancel reports success, so a task that could
                    // not be cancelled still counts against the limit. Removing it here does not
                    // promote a queued task; only the onEvent handlers do that.
                    isCancelled = task.cancel(true);

                    if (isCancelled) {
                        runningTasks.remove(fileId);
                    }

                    break;
                }
            }

            // A download still in the queue is taken out of it, so it never starts.
            int waiting = waitingIndex(fileToDownload);
            if (waiting >= 0) {
                waitingTasks.remove(waiting);
                isCancelled = true;
            }

            // True if a running task was cancelled or a queued one was removed; false when the
            // file was in neither collection.
            return isCancelled;
        }
    }

    /**
     * The index in waitingTasks of the queued download of this file, or -1. Called under the lock.
     */
    private int waitingIndex(NimbusFile fileToDownload) {
        // Compares file ids in queue order and returns the first match. downloadFile never queues
        // a second task for an id that is already queued or running.
        for (int i = 0; i < waitingTasks.size(); i++) {
            if (waitingTasks.get(i).getFileToDownload().getId() == fileToDownload.getId()) {
                return i;
            }
        }
        return -1;
    }

    private boolean isDownloaded(NimbusFile fileToDownload) {
        // A file counts as downloaded whenever StoreManager.isUpdated reports false for it, so
        // downloadFile rests on that store check both online and offline.
        return !StoreManager.INSTANCE.isUpdated(fileToDownload);
    }

    /**
     * Frees the completed file's slot and starts the head of the queue, so tasks leave
     * waitingTasks in arrival order. Example with a limit of 2: A and B run while C and D wait;
     * when A completes, A is removed, C is stored and executed, and D moves to index 0.
     */
    public void onEvent(DownloadCompleteEvent downloadCompleteEvent) {
        synchronized (runningTasks) {
            NimbusFile requestedFile = downloadCompleteEvent.getRequestedFile();

            if (runningTasks.containsKey(requestedFile.getId())) {
                runningTasks.remove(requestedFile.getId());
            }

            if (waitingTasks.size() > 0) {
                DownloadFileTask task = waitingTasks.get(0);
                runningTasks.put(task.getFileToDownload().getId(), task);
                waitingTasks.remove(0);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_DOWNLOAD_TASK.getIntValue()));
            }
        }
    }

    /**
     * Mirrors the completion handler for a failed download.
     */
    public void onEvent(DownloadFailedEvent downloadFailedEvent) {
        synchronized (runningTasks) {
            NimbusFile requestedFile = downloadFailedEvent.getRequestedFile();

            if (runningTasks.containsKey(requestedFile.getId())) {
                runningTasks.remove(requestedFile.getId());
            }

            // A failure frees its slot as a completion does, so the oldest queued task starts.
            if (waitingTasks.size() > 0) {
                DownloadFileTask task = waitingTasks.get(0);
                runningTasks.put(task.getFileToDownload().getId(), task);
                waitingTasks.remove(0);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_DOWNLOAD_TASK.getIntValue()));
            }
        }
    }
}
