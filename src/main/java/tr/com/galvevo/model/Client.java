package tr.com.galvevo.model;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * Entity anotasyonu. Its table is made with the others; nothing stores rows in it.
 */
@Entity
public class Client extends Model<Client> {
    /**
     * Unique id anotasyonu
     */
    @PrimaryKey(autoIncrement = true)
    private long _id;

}
