/*
 * Data object that Gson turns into JSON for the server. Every field is exposed, and most have only
 * setters; only deviceBrand, deviceId and user can be read back. Because it extends BaseEntityDto,
 * the server id travels with it.
 */
package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

import java.util.Date;

import tr.com.galvevo.enums.ClientType;

//<p> Model class for the device that calls the server, sent with every login </p> <br/> <br/>
public class Client extends BaseEntityDto {
	@Expose
	private String clientName;
	@Expose
	private ClientType clientType;
	@Expose
	private String clientVersion;
	@Expose
	private String deviceBrand;
	@Expose
	private String deviceOS;
	@Expose
	private String deviceId;
	@Expose
	private String deviceIMEI;
	@Expose
	private User user;
	@Expose
	private Date lastConnectionDate;

	//<p> Set clientName.</p> <br/>
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	//<p> Set clientType.</p> <br/>
	public void setClientType(ClientType clientType) {
		this.clientType = clientType;
	}
	//<p> Set clientVersion.</p> <br/>
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	//<p> Return deviceBrand value. </p> <br/>
	public String getDeviceBrand() {
		return deviceBrand;
	}
	//<p> Set deviceBrand.</p> <br/>
	public void setDeviceBrand(String deviceBrand) {
		this.deviceBrand = deviceBrand;
	}
	//<p> Set deviceOS.</p> <br/>
	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}
	//<p> Return deviceId value. </p> <br/>
	public String getDeviceId() {
		return deviceId;
	}
	//<p> Set deviceId.</p> <br/>
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	//<p> Set deviceIMEI.</p> <br/>
	public void setDeviceIMEI(String deviceIMEI) {
		this.deviceIMEI = deviceIMEI;
	}
	//<p> Return user value. </p> <br/>
	public User getUser() {
		return user;
	}
	//<p> Set user.</p> <br/>
	public void setUser(User user) {
		this.user = user;
	}
	//<p> Set lastConnectionDate.</p> <br/>
	public void setLastConnectionDate(Date lastConnectionDate) {
		this.lastConnectionDate = lastConnectionDate;
	}
}
