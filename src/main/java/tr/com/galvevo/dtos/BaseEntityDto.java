/*
 * The id is a boxed Long, so it stays null, not 0, when the JSON has none.
 */
package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

//<p> Base class for the dtos that have a server id </p> <br/> <br/>
public class BaseEntityDto {
	@Expose
	private Long id;

	//<p> Return id value. </p> <br/>
	public Long getId() {
		return id;
	}
	//<p> Set id.</p> <br/>
	public void setId(Long id) {
		this.id = id;
	}
}
