/*
 * Describes one cloud entry. The @Expose fields are filled from the server's JSON through Gson.
 * lastVisitDate and parent_id are set on the device, and parent is an in-memory link to the parent
 * object. getFileExtension derives a lower-case extension from fileName.
 */
package tr.com.galvevo.model;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.Locale;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A file or folder of the cloud, as the server sends it and as it is cached
 * in the database.
 */
@Entity
public class NimbusFile extends Model<NimbusFile> {

    public enum FileType {
        IMAGE, VIDEO, AUDIO, TEXT, PDF, WORD, EXCEL, POWERPOINT, ARCHIVE, BINARY
    }

    /**
     * The server's id of the file, not generated here.
     */
    @PrimaryKey
    @Expose
    private long id;

    @Expose
    private String fileName;

    /**
     * Boxed, so it may be null when the server leaves it out, unlike folder, which then reads
     * false.
     */
    @Expose
    private Long fileSize;

    @Expose
    private boolean folder;

    @Expose
    private String hash;

    /**
     * One of the constants above, filled by Gson from the server's value.
     */
    @Expose
    private FileType fileType;

    @Expose
    private Date creationDate;

    @Expose
    private Date lastUpdateDate;

    /**
     * Set on this device when the folder's list was last fetched.
     */
    private Date lastVisitDate;

    /**
     * Not exposed, so it is not taken from the server's JSON. The three-argument constructor or
     * setParent_id fills it, and it stays 0 when neither does.
     */
    private long parent_id;

    /**
     * The parent folder's object, for walking up; it is no column.
     */
    private transient NimbusFile parent;

    public NimbusFile() {
    }

    /**
     * Gives a bare entry: size, type and dates stay null and folder false until set.
     */
    public NimbusFile(long id, String fileName, long parentId) {
        setId(id);
        setFileName(fileName);
        setParent_id(parentId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public NimbusFile getParent() {
        return parent;
    }

    public void setParent(NimbusFile parent) {
        this.parent = parent;
    }

    /**
     * The lower-case text after the file name's last dot; empty when it has no dot.
     */
    public String getFileExtension() {
        // For "Report.PDF" dot is 6 and the result is "pdf"; for "a.tar.gz" only "gz" is returned;
        // for "name." the result is empty. A null fileName throws.
        int dot = fileName.lastIndexOf('.');
        // Locale.ENGLISH keeps the result the same on every device: under a Turkish locale "GIF"
        // would lower to a dotless ı.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

}
