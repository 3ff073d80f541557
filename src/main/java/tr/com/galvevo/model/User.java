/*
 * Defines the stored user entity, mapped by the Orman ORM with Gson-exposed fields, and converts
 * it into the user DTO. Each user row links one-to-one to a UserQuota row and a UserData row, and
 * both are loaded eagerly with it. The username is a unique index. Login and profile tasks get
 * this type back from service calls, store it locally, and call toDto to put it into the session.
 */
package tr.com.galvevo.model;

import com.google.gson.annotations.Expose;

import org.orman.mapper.LoadingPolicy;
import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.Index;
import org.orman.mapper.annotation.OneToOne;
import org.orman.mapper.annotation.PrimaryKey;

import tr.com.galvevo.enums.UserStatus;

/**
 * Entity anotasyonu
 */
@Entity
public class User extends Model<User> {

    /**
     * Unique id anotasyonu
     */
    @PrimaryKey(autoIncrement = true)
    @Expose
    private long _id;

    /**
     * userName alanının unique olarak oluşturulması için indext
     * anotasyonu kullanılır
     */
    @Expose
    @Index(unique = true)
    private String username;

    /**
     * userQuota alanı UserQuota class’ından bir tane oluşturur.
     * Yani bir tane UserQuota class’ından Quota var demektir.
     */
    @Expose
    @OneToOne(load = LoadingPolicy.EAGER)
    private UserQuota userQuota;

    @Expose
    @OneToOne(load = LoadingPolicy.EAGER)
    private UserData userData;

    /**
     * This id is separate from the auto-increment _id key, and toDto copies this one, not _id,
     * into the DTO.
     */
    @Expose
    private long id;

    @Expose
    private UserStatus userStatus;

    /**
     * No method here writes this public field. The constructor's clientId argument goes to
     * client_id instead, and the login tasks read this field directly.
     */
    @Expose
    public transient long clientId;

    @Expose
    private long client_id;

    public User() {
    }

    public User(String username, UserQuota userQuota, UserData userData,
                long clientId) {
        setUsername(username);
        setUserQuota(userQuota);
        setUserData(userData);
        setClient_id(clientId);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getClient_id() {
        return client_id;
    }

    public void setClient_id(long client_id) {
        this.client_id = client_id;
    }

    public UserQuota getUserQuota() {
        return userQuota;
    }

    public void setUserQuota(UserQuota userQuota) {
        this.userQuota = userQuota;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }


    /**
     * Both userData and userQuota must be non-null, because their toDto is called with no check.
     * Neither _id nor the two client id fields is copied.
     */
    public tr.com.galvevo.dtos.User toDto() {
        tr.com.galvevo.dtos.User user = new tr.com.galvevo.dtos.User();
        user.setId(getId());
        user.setUsername(getUsername());
        user.setUserData(getUserData().toDto());
        user.setUserQuota(getUserQuota().toDto());
        user.setUserStatus(getUserStatus());
        return user;
    }

}
