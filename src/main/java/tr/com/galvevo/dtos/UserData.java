/*
 * Plain holder for the user's e-mail and names as Gson maps them, nested in User. Each field is
 * null when the JSON leaves it out, so callers building a display name must handle that.
 */
package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

//<p> Model class for the user's names and e-mail </p> <br/> <br/>
public class UserData {
	@Expose
	private String email;
	@Expose
	private String firstName;
	@Expose
	private String lastName;

	//<p> Return email value. </p> <br/>
	public String getEmail() {
		return email;
	}
	//<p> Set email.</p> <br/>
	public void setEmail(String email) {
		this.email = email;
	}
	//<p> Return firstName value. </p> <br/>
	public String getFirstName() {
		return firstName;
	}
	//<p> Set firstName.</p> <br/>
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	//<p> Return lastName value. </p> <br/>
	public String getLastName() {
		return lastName;
	}
	//<p> Set lastName.</p> <br/>
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
