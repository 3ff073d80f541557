/*
 * Starts server-side file operations as tasks: create folder, search, list, refresh, delete,
 * rename, share and upload-folder check. runningTasks keeps one entry per operation in flight, so
 * a repeated request gets WAITING instead of a second task. Each request method checks
 * connectivity, scans or probes the map under its lock, then stores and executes a new task with
 * the Config.MAX_CONCURRENT_FILE_TASK limit. Matching onEvent handlers, reached through the
 * default EventBus, remove the entry when the result event arrives, which reopens that operation.
 * getFileList can also answer from DatabaseManager and post a GetFileListEvent itself without
 * starting a task.
 */
package tr.com.galvevo.manager;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.ControlUploadFolderEvent;
import tr.com.galvevo.events.CreateFolderEvent;
import tr.com.galvevo.events.DeleteFileEvent;
import tr.com.galvevo.events.GetFileListEvent;
import tr.com.galvevo.events.RenameFileEvent;
import tr.com.galvevo.events.SearchFileEvent;
import tr.com.galvevo.events.ShareFileEvent;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.tasks.BaseTask;
import tr.com.galvevo.tasks.ControlUploadFolderTask;
import tr.com.galvevo.tasks.CreateFolderTask;
import tr.com.galvevo.tasks.DeleteFileTask;
import tr.com.galvevo.tasks.GetFileListTask;
import tr.com.galvevo.tasks.RenameFileTask;
import tr.com.galvevo.tasks.SearchFileTask;
import tr.com.galvevo.tasks.ShareFileTask;

/**
 * Server üzerindeki dosyalar üzerinde işlem gerçekleştiren sınıftır.
 *
 */
public class FileManager extends BaseManager {
    /**
     * Keys are file or folder ids for delete, rename, share, list and upload-folder tasks.
     * Create-folder and search tasks have no id of their own and use random negative numbers.
     * Handlers find entries by id or, for the random keys, by comparing the task's fields.
     */
    private ConcurrentHashMap<Long, BaseTask> runningTasks = new ConcurrentHashMap<Long, BaseTask>();

    public static final FileManager INSTANCE = new FileManager();

    /**
     * Registration lets the onEvent handlers below receive result events from the default
     * EventBus.
     */
    private FileManager() {
        EventBus.getDefault().register(this);
    }

    public ConcurrentHashMap<Long, BaseTask> getRunningTasks() {
        return runningTasks;
    }

    public void setRunningTasks(ConcurrentHashMap<Long, BaseTask> runningTasks) {
        this.runningTasks = runningTasks;
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    /**
     * QUERIED means the answer came from the local database and its GetFileListEvent was posted
     * before the method returned. STARTED means a task was executed. WAITING means a matching
     * entry exists and nothing new was started.
     */
    public enum FileOperationResult {
        QUERIED, STARTED, WAITING, NO_INTERNET_CONNECTION
    }

    /**
     * Dosya sistemi üzerinde klasör oluşturur.
     *
     * @param folderName
     * @param parentId
     * @return Klasör oluşturma işlemi başlatılırsa <b>FileOperationResult.STARTED</b>, aynı işlem sürüyorsa <b>FileOperationResult.WAITING</b> döner.
     */
    public FileOperationResult createFolder(String folderName, long parentId) {
        FileOperationResult result = null;

        if (ConnectionManager.getInstance().isOnline()) {
            synchronized (runningTasks) {
                Set<Long> runningTaskKeys = runningTasks.keySet();

                // A request is a duplicate only when a CreateFolderTask has both the same name and
                // the same parent id; the same name under another parent starts a new task.
                for (Long runningTaskKey : runningTaskKeys) {
                    BaseTask runningTask = runningTasks.get(runningTaskKey);

                    if (runningTask instanceof CreateFolderTask) {
                        CreateFolderTask task = (CreateFolderTask) runningTask;

                        if (task.getFolderName().equals(folderName) && task.getParentId() == parentId) {
                            return FileOperationResult.WAITING;
                        }
                    }
                }

                // The new task is stored and executed before the lock is released. A second
                // identical request waits on the lock and then sees this entry.
                CreateFolderTask task = new CreateFolderTask(folderName, parentId);
                // dosya id'leriyle çakışmaması için benzersiz negatif bir anahtar üretilir
                long randomKey = 0;
                do {
                    // Negating nextLong turns positive values negative. The loop rejects zero, any
                    // non-negative result and any key already in use. Example: nextLong gives 42,
                    // so the key is -42 and is kept if free; nextLong gives -7, so the key is 7
                    // and another draw follows. Long.MIN_VALUE negates to itself and is accepted.
                    randomKey = new Random().nextLong() * -1;
                } while (!(randomKey < 0 && runningTasks.get(randomKey) == null));
                runningTasks.put(randomKey, task);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
                result = FileOperationResult.STARTED;
            }
        } else {
            result = FileOperationResult.NO_INTERNET_CONNECTION;
        }

        return result;
    }

    /**
     * Sunucu üzerinde arama işlemi yapar.
     *
     * @param query
     * @return Arama işlemi başlatılırsa <b>FileOperationResult.STARTED</b>, aynı arama sürüyorsa <b>FileOperationResult.WAITING</b>, internet bağlantısı yoksa <b>FileOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public FileOperationResult searchFile(String query) {
        FileOperationResult result;

        if (!ConnectionManager.getInstance().isOnline()) {
            return FileOperationResult.NO_INTERNET_CONNECTION;
        }

        // Only the duplicate scan holds the lock. The key draw and put below run after the
        // synchronized block ends, directly on the ConcurrentHashMap.
        synchronized (runningTasks) {
            Set<Long> runningTaskKeys = runningTasks.keySet();

            for (Long runningTaskKey : runningTaskKeys) {
                BaseTask runningTask = runningTasks.get(runningTaskKey);

                if (runningTask instanceof SearchFileTask) {
                    SearchFileTask task = (SearchFileTask) runningTask;

                    // Queries match by exact String.equals, so "Foo" and "foo" start separate
                    // searches.
                    if (task.getQuery().equals(query)) {
                        return FileOperationResult.WAITING;
                    }
                }
            }
        }

        SearchFileTask task = new SearchFileTask(query);
        // dosya id'leriyle çakışmaması için benzersiz negatif bir anahtar üretilir
        long randomKey = 0;
        do {
            randomKey = new Random().nextLong() * -1;
        } while (randomKey >= 0 || runningTasks.get(randomKey) != null);
        runningTasks.put(randomKey, task);
        executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
        result = FileOperationResult.STARTED;

        return result;
    }

    /**
     * Önce veritabanında seçilen klasörün son ziyaret zamanına bakar. 30 saniyeden az ise veritabanından seçilen dosya listesini sorgular. Aksi takdirde sunucudan seçilen dosya listesini sorgular.
     *
     * @param folder
     * @return Sorgu gerçekleştirilebilirse <b>FileOperationResult.QUERIED</b> veya <b>FileOperationResult.STARTED</b>, aynı sorgu sürüyorsa <b>FileOperationResult.WAITING</b>, internet bağlantısı yoksa <b>FileOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public FileOperationResult getFileList(NimbusFile folder) {
        if (ConnectionManager.getInstance().isOnline()) {
            // son ziyaret < 30 saniye ise database'den sor
            if (DatabaseManager.INSTANCE.exists(folder)) {
                Date lastVisitDate = DatabaseManager.INSTANCE.getNimbusFileById(folder.getId()).getLastVisitDate();
                // Example: a visit 20,000 ms ago gives 20000 <= 30000, so the stored children are
                // returned. A visit 31,000 ms ago, or no visit date, falls through to the server
                // path.
                if (lastVisitDate != null && Calendar.getInstance().getTimeInMillis() - lastVisitDate.getTime() <= 30000L) {
                    List<NimbusFile> children = DatabaseManager.INSTANCE.getChildren(folder);
                    // Children are copied into an array because Result is built from a NimbusFile
                    // array here.
                    NimbusFile[] childrenArray = new NimbusFile[children.size()];
                    for (int i = 0; i < childrenArray.length; i++) {
                        childrenArray[i] = children.get(i);
                    }
                    Result result = new Result(true, childrenArray);
                    GetFileListEvent getFileListEvent = new GetFileListEvent(result, folder);
                    // This post also reaches onEvent(GetFileListEvent) in this class, which
                    // removes any GetFileListTask stored under the same folder id.
                    EventBus.getDefault().post(getFileListEvent);
                    return FileOperationResult.QUERIED;
                }
            }
            synchronized (runningTasks) {
                Set<Long> runningTaskKeys = runningTasks.keySet();

                for (Long runningTaskKey : runningTaskKeys) {
                    BaseTask runningTask = runningTasks.get(runningTaskKey);

                    // WAITING needs a GetFileListTask keyed by this folder's id.
                    if (runningTask instanceof GetFileListTask && runningTaskKey == folder.getId()) {
                        return FileOperationResult.WAITING;
                    }
                }

                GetFileListTask task = new GetFileListTask(folder);
                // The list task is stored under the folder's id, the same key its GetFileListEvent
                // handler removes.
                runningTasks.put(folder.getId(), task);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
                return FileOperationResult.STARTED;
            }
        } else {
            // çevrimdışıyken klasör daha önce ziyaret edildiyse database'den sor
            Date lastVisitDate = DatabaseManager.INSTANCE.getNimbusFileById(folder.getId()).getLastVisitDate();
            if (lastVisitDate != null) {
                List<NimbusFile> children = DatabaseManager.INSTANCE.getChildren(folder);
                NimbusFile[] childrenArray = new NimbusFile[children.size()];
                for (int i = 0; i < childrenArray.length; i++) {
                    childrenArray[i] = children.get(i);
                }
                Result result = new Result(true, childrenArray);
                GetFileListEvent getFileListEvent = new GetFileListEvent(result, folder);
                EventBus.getDefault().post(getFileListEvent);
                return FileOperationResult.QUERIED;
            } else {
                return FileOperationResult.NO_INTERNET_CONNECTION;
            }
        }
    }

    /***
     * Sunucudan seçilen dosya listesini sorgular.
     * @param folder
     * @return Sorgu başlatılırsa <b>FileOperationResult.STARTED</b>, başka bir liste sorgusu sürüyorsa <b>FileOperationResult.WAITING</b>, internet bağlantısı yoksa <b>FileOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public FileOperationResult refreshFileList(NimbusFile folder) {
        // Unlike getFileList, this never consults the database cache, and its duplicate rule is
        // wider.
        if (ConnectionManager.getInstance().isOnline()) {
            synchronized (runningTasks) {
                Set<Long> runningTaskKeys = runningTasks.keySet();

                for (Long runningTaskKey : runningTaskKeys) {
                    BaseTask runningTask = runningTasks.get(runningTaskKey);

                    // Any GetFileListTask blocks a refresh, whatever folder it is for. Example: a
                    // list of folder 5 in flight makes a refresh of folder 9 return WAITING.
                    if (runningTask instanceof GetFileListTask) {
                        return FileOperationResult.WAITING;
                    }
                }

                GetFileListTask task = new GetFileListTask(folder);
                runningTasks.put(folder.getId(), task);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
                return FileOperationResult.STARTED;
            }
        } else {
            return FileOperationResult.NO_INTERNET_CONNECTION;
        }
    }

    /**
     * Sunucu üzerindeki dosyayı siler.
     *
     * @param fileToDelete
     * @return Dosya silme işlemi başlatılırsa <b>FileOperationResult.STARTED</b>, internet bağlantısı yoksa <b>FileOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public FileOperationResult deleteFile(NimbusFile fileToDelete) {
        if (!ConnectionManager.getInstance().isOnline()) {
            return FileOperationResult.NO_INTERNET_CONNECTION;
        }

        synchronized (runningTasks) {
            // Any entry under the file's id blocks the request, whatever its type. A rename or
            // share of the same file in flight therefore makes a delete return WAITING, and
            // renameFile and shareFile apply the same rule.
            if (runningTasks.containsKey(fileToDelete.getId())) {
                return FileOperationResult.WAITING;
            } else {
                DeleteFileTask task = new DeleteFileTask(fileToDelete);
                // The task is stored before execution while the lock is held, so its event
                // handler, which takes the same lock, finds the entry.
                runningTasks.put(fileToDelete.getId(), task);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
                return FileOperationResult.STARTED;
            }
        }
    }

    /**
     * Sunucu üzerindeki dosyanın ismini değiştirir.
     *
     * @param fileToRename
     * @param newName
     * @return Dosya adını değiştirme işlemi başlatılırsa <b>FileOperationResult.STARTED</b>, internet bağlantısı yoksa <b>FileOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public FileOperationResult renameFile(NimbusFile fileToRename, String newName) {
        if (!ConnectionManager.getInstance().isOnline()) {
            return FileOperationResult.NO_INTERNET_CONNECTION;
        }

        synchronized (runningTasks) {
            if (runningTasks.containsKey(fileToRename.getId())) {
                return FileOperationResult.WAITING;
            } else {
                RenameFileTask task = new RenameFileTask(fileToRename, newName);
                runningTasks.put(fileToRename.getId(), task);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
                return FileOperationResult.STARTED;
            }
        }
    }

    /**
     * Sunucu üzerindeki dosyayı paylaşır.
     *
     * @param fileToShare
     * @param password
     * @param description
     * @param endDate
     * @param email
     * @return Dosya paylaşma işlemi başlatılırsa <b>FileOperationResult.STARTED</b>, internet bağlantısı yoksa <b>FileOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public FileOperationResult shareFile(NimbusFile fileToShare, String password, String description, Date endDate, String email) {
        if (!ConnectionManager.getInstance().isOnline()) {
            return FileOperationResult.NO_INTERNET_CONNECTION;
        }

        synchronized (runningTasks) {
            if (runningTasks.containsKey(fileToShare.getId())) {
                return FileOperationResult.WAITING;
            } else {
                // The password, description, end date and email go to the task as given; none of
                // them is checked here.
                ShareFileTask task = new ShareFileTask(fileToShare, password, description, endDate, email);
                runningTasks.put(fileToShare.getId(), task);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
                return FileOperationResult.STARTED;
            }
        }
    }

    /**
     * Upload klasörünü kontrol eder.
     * @param uploadFolder
     * @return İnternet bağlantısı kullanılabilse bile eğer şu anda bekleyen işler var ise bekler.
     */
    public FileOperationResult controlUploadFolder(NimbusFile uploadFolder) {
        // Only a GetFileListTask under the upload folder's id causes WAITING; a task of any other
        // type under that id does not.
        if (ConnectionManager.getInstance().isOnline()) {
            synchronized (runningTasks) {
                Set<Long> runningTaskKeys = runningTasks.keySet();

                for (Long runningTaskKey : runningTaskKeys) {
                    BaseTask runningTask = runningTasks.get(runningTaskKey);

                    // Same WAITING rule as getFileList: a GetFileListTask keyed by the folder's id.
                    if (runningTask instanceof GetFileListTask && runningTaskKey == uploadFolder.getId()) {
                        return FileOperationResult.WAITING;
                    }
                }

                ControlUploadFolderTask task = new ControlUploadFolderTask(uploadFolder);
                // Stored under the folder's id so onEvent(ControlUploadFolderEvent) can remove it
                // by that id.
                runningTasks.put(uploadFolder.getId(), task);
                executeTask(task, getExecutor(Config.MAX_CONCURRENT_FILE_TASK.getIntValue()));
                return FileOperationResult.STARTED;
            }
        } else {
            return FileOperationResult.NO_INTERNET_CONNECTION;
        }
    }

    /**
     * Create-folder entries have random keys, so this handler matches on folder name and parent id
     * and removes every matching entry. Removing through the key set during iteration is allowed
     * because ConcurrentHashMap iterators do not throw ConcurrentModificationException.
     */
    public void onEvent(CreateFolderEvent createFolderEvent) {
        String folderName = createFolderEvent.getFolderName();
        long parentId = createFolderEvent.getParentId();

        synchronized (runningTasks) {
            Set<Long> runningTaskKeys = runningTasks.keySet();

            for (Long runningTaskKey : runningTaskKeys) {
                BaseTask runningTask = runningTasks.get(runningTaskKey);

                if (runningTask instanceof CreateFolderTask) {
                    CreateFolderTask task = (CreateFolderTask) runningTask;

                    if (task.getFolderName().equals(folderName) && task.getParentId() == parentId) {
                        runningTasks.remove(runningTaskKey);
                    }
                }
            }
        }
    }

    /**
     * Search entries also have random keys and are found by query text; every entry with an equal
     * query is removed.
     */
    public void onEvent(SearchFileEvent searchFileEvent) {
        String query = searchFileEvent.getQuery();

        synchronized (runningTasks) {
            Set<Long> runningTaskKeys = runningTasks.keySet();

            for (Long runningTaskKey : runningTaskKeys) {
                BaseTask runningTask = runningTasks.get(runningTaskKey);

                if (runningTask instanceof SearchFileTask) {
                    SearchFileTask task = (SearchFileTask) runningTask;

                    if (task.getQuery().equals(query)) {
                        runningTasks.remove(runningTaskKey);
                    }
                }
            }
        }
    }

    /**
     * Also runs for the GetFileListEvent that getFileList posts itself from the database cache.
     */
    public void onEvent(GetFileListEvent getFileListEvent) {
        synchronized (runningTasks) {
            Set<Long> runningTaskKeys = runningTasks.keySet();

            for (Long runningTaskKey : runningTaskKeys) {
                // Only the event's folder's own GetFileListTask entry is removed; list tasks of
                // other folders are still running.
                BaseTask runningTask = runningTasks.get(runningTaskKey);

                if (runningTask instanceof GetFileListTask && runningTaskKey == getFileListEvent.getFolder().getId()) {
                    runningTasks.remove(runningTaskKey);
                }
            }
        }
    }

    public void onEvent(ControlUploadFolderEvent controlUploadFolderEvent) {
        synchronized (runningTasks) {
            NimbusFile uploadFolder = controlUploadFolderEvent.getFolder();

            // Removes whatever is stored under the folder's id, whichever task type it is.
            if (runningTasks.containsKey(uploadFolder.getId())) {
                runningTasks.remove(uploadFolder.getId());
            }
        }
    }

    /**
     * Delete, share and rename entries are keyed by the file's id, so each of these handlers
     * removes the entry directly by that id without checking the task type.
     */
    public void onEvent(DeleteFileEvent deleteFileEvent) {
        synchronized (runningTasks) {
            NimbusFile fileToDelete = deleteFileEvent.getFileToDelete();

            if (runningTasks.containsKey(fileToDelete.getId())) {
                runningTasks.remove(fileToDelete.getId());
            }
        }
    }

    public void onEvent(ShareFileEvent shareFileEvent) {
        synchronized (runningTasks) {
            NimbusFile fileToShare = shareFileEvent.getFileToShare();

            if (runningTasks.containsKey(fileToShare.getId())) {
                runningTasks.remove(fileToShare.getId());
            }
        }
    }

    public void onEvent(RenameFileEvent renameFileEvent) {
        synchronized (runningTasks) {
            NimbusFile fileToRename = renameFileEvent.getFileToRename();

            if (runningTasks.containsKey(fileToRename.getId())) {
                runningTasks.remove(fileToRename.getId());
            }
        }
    }
}
