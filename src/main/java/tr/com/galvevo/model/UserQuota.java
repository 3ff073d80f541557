/*
 * Holds a user's four quota values as an Orman entity with an auto-increment key, and copies them
 * into the quota DTO. User links to one row of this type and calls toDto when it builds its own
 * DTO.
 */
package tr.com.galvevo.model;

import com.google.gson.annotations.Expose;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * Entity anotasyonu
 */
@Entity
public class UserQuota extends Model<UserQuota> {
    /**
     * Unique id anotasyonu
     */
    @PrimaryKey(autoIncrement = true)
    @Expose
    private long _id;

    /**
     * The quota values are plain longs with no range check in this class, so the constructor and
     * setters accept any value, negatives included.
     */
    @Expose
    private long userQuota;

    @Expose
    private long versionQuota;

    @Expose
    private long totalQuota;

    @Expose
    private long backupQuota;

    public UserQuota() {
    }

    /**
     * Sets the four values through the setters, so _id keeps its default 0 here.
     */
    public UserQuota(long userQuota, long versionQuota, long totalQuota,
                     long backupQuota) {
        setUserQuota(userQuota);
        setVersionQuota(versionQuota);
        setTotalQuota(totalQuota);
        setBackupQuota(backupQuota);
    }


    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getUserQuota() {
        return userQuota;
    }

    public void setUserQuota(long userQuota) {
        this.userQuota = userQuota;
    }

    public long getVersionQuota() {
        return versionQuota;
    }

    public void setVersionQuota(long versionQuota) {
        this.versionQuota = versionQuota;
    }

    public long getTotalQuota() {
        return totalQuota;
    }

    public void setTotalQuota(long totalQuota) {
        this.totalQuota = totalQuota;
    }

    public long getBackupQuota() {
        return backupQuota;
    }

    public void setBackupQuota(long backupQuota) {
        this.backupQuota = backupQuota;
    }

    /**
     * Copies the backup, total, user and version quotas unchanged; the _id key is not carried
     * over.
     */
    public tr.com.galvevo.dtos.UserQuota toDto() {
        tr.com.galvevo.dtos.UserQuota quota = new tr.com.galvevo.dtos.UserQuota();
        quota.setBackupQuota(getBackupQuota());
        quota.setTotalQuota(getTotalQuota());
        quota.setUserQuota(getUserQuota());
        quota.setVersionQuota(getVersionQuota());

        return quota;
    }


}
