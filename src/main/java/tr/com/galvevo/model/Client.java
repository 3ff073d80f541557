package tr.com.galvevo.model;

import org.zentador.mapper.Model;
import org.zentador.mapper.annotation.Entity;
import org.zentador.mapper.annotation.PrimaryKey;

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
