package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

import java.util.Date;

import tr.com.galvevo.model.NimbusFile;

//<p> Model class for PublicShare </p> <br/> <br/>
public class PublicShare {
	@Expose
	private String description;
	@Expose
	private String url;
	@Expose
	private String password;
	@Expose
	private String email;
	@Expose
	private String urlHash;
	/**
	 * getEndDate hands back the stored Date object itself, so changing it from outside changes
	 * this share too.
	 */
	@Expose
	private Date endDate;
	/**
	 * totalDownload is a primitive long, so it stays 0 when the JSON gives no value for it.
	 */
	@Expose
	private long totalDownload;
	/**
	 * file and owner are nested model objects that are serialized whole, not as ids.
	 */
	@Expose
	private NimbusFile file;
	@Expose
	private tr.com.galvevo.model.User owner;

	//<p> Return description value. </p> <br/>
	public String getDescription() {
		return description;
	}
	//<p> Set description.</p> <br/>
	public void setDescription(String description) {
		this.description = description;
	}
	//<p> Return url value. </p> <br/>
	public String getUrl() {
		return url;
	}
	//<p> Set url.</p> <br/>
	public void setUrl(String url) {
		this.url = url;
	}
	//<p> Return password value. </p> <br/>
	public String getPassword() {
		return password;
	}
	//<p> Set password.</p> <br/>
	public void setPassword(String password) {
		// The password is kept and returned as given, with no change on set or get.
		this.password = password;
	}
	//<p> Return email value. </p> <br/>
	public String getEmail() {
		return email;
	}
	//<p> Set email.</p> <br/>
	public void setEmail(String email) {
		this.email = email;
	}
	//<p> Return url Hash value. </p> <br/>
	public String getUrlHash() {
		return urlHash;
	}
	//<p> Set url Hash.</p> <br/>
	public void setUrlHash(String urlHash) {
		this.urlHash = urlHash;
	}
	//<p> Return endDate value. </p> <br/>
	public Date getEndDate() {
		return endDate;
	}
	//<p> Set endDate.</p> <br/>
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	//<p> Return totalDownload value. </p> <br/>
	public long getTotalDownload() {
		return totalDownload;
	}
	//<p> Set totalDownload.</p> <br/>
	public void setTotalDownload(long totalDownload) {
		this.totalDownload = totalDownload;
	}
	//<p> Return file value. </p> <br/>
	public NimbusFile getFile() {
		return file;
	}
	//<p> Set file.</p> <br/>
	public void setFile(NimbusFile file) {
		this.file = file;
	}
	//<p> Return owner value. </p> <br/>
	public tr.com.galvevo.model.User getOwner() {
		return owner;
	}
	//<p> Set owner.</p> <br/>
	public void setOwner(tr.com.galvevo.model.User owner) {
		this.owner = owner;
	}
}
