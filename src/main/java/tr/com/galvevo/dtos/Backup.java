/*
 * Carries a backup's name and last update time, with the id from BaseEntityDto. The Expose marks
 * decide what Gson maps when it is built with excludeFieldsWithoutExposeAnnotation.
 */
package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

//<p> Model class for a contacts backup kept on the server </p> <br/> <br/>
public class Backup extends BaseEntityDto {
	@Expose
	private String name;
	@Expose
	private Date lastUpdateDate;

	//<p> Return name value. </p> <br/>
	public String getName() {
		return name;
	}
	//<p> Set name.</p> <br/>
	public void setName(String name) {
		this.name = name;
	}
	//<p> Return lastUpdateDate value. </p> <br/>
	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}
	//<p> Set lastUpdateDate.</p> <br/>
	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	//<p> Return lastUpdateDate as day and time, empty when unknown. </p> <br/>
	public String getLastUpdateDateString() {
		if (lastUpdateDate == null)
			return "";
		// A new formatter is made on every call and uses the device's time zone: two-digit day and
		// month, a four-digit year and 24-hour time.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(lastUpdateDate);
	}
}
