/*
 * Stores a user's email and names as a table row through the ORM, and converts them to the dtos
 * UserData. Gson reads and writes all four fields through @Expose, the id included, while toDto
 * leaves the id behind.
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
public class UserData extends Model<UserData> {
    /**
     * Unique id anotasyonu
     */
    @PrimaryKey(autoIncrement = true)
    @Expose
    private long _id;

    @Expose
    private String email;

    @Expose
    private String firstName;

    @Expose
    private String lastName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Copies the three names; _id is not carried into the DTO.
     */
    public tr.com.galvevo.dtos.UserData toDto() {
        // A new dto each time, so later changes to this entity do not reach it.
        tr.com.galvevo.dtos.UserData userData = new tr.com.galvevo.dtos.UserData();
        userData.setEmail(getEmail());
        userData.setFirstName(getFirstName());
        userData.setLastName(getLastName());
        return userData;
    }

}
