/*
 * Gson target for the logged-in user: an id and a username, with nested UserData and UserQuota
 * objects and a UserStatus. It does not extend BaseEntityDto, and its id is a primitive long, so a
 * missing id reads as 0 rather than null.
 */
package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

import tr.com.galvevo.enums.UserStatus;

//<p> Model class for the logged-in user </p> <br/> <br/>
public class User {
	@Expose
	private long id;
	@Expose
	private String username;
	@Expose
	private UserData userData;
	@Expose
	private UserQuota userQuota;
	/**
	 * Gson maps this enum from the constant name by default; an unknown name leaves it null.
	 */
	@Expose
	private UserStatus userStatus;

	//<p> Return id value. </p> <br/>
	public long getId() {
		return id;
	}
	//<p> Set id.</p> <br/>
	public void setId(long id) {
		this.id = id;
	}
	//<p> Return username value. </p> <br/>
	public String getUsername() {
		return username;
	}
	//<p> Set username.</p> <br/>
	public void setUsername(String username) {
		this.username = username;
	}
	//<p> Return userData value. </p> <br/>
	public UserData getUserData() {
		return userData;
	}
	//<p> Set userData.</p> <br/>
	public void setUserData(UserData userData) {
		this.userData = userData;
	}
	//<p> Return userQuota value. </p> <br/>
	public UserQuota getUserQuota() {
		return userQuota;
	}
	//<p> Set userQuota.</p> <br/>
	public void setUserQuota(UserQuota userQuota) {
		this.userQuota = userQuota;
	}
	//<p> Return userStatus value. </p> <br/>
	public UserStatus getUserStatus() {
		return userStatus;
	}
	//<p> Set userStatus.</p> <br/>
	public void setUserStatus(UserStatus userStatus) {
		this.userStatus = userStatus;
	}
}
