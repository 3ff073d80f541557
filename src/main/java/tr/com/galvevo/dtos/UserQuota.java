package tr.com.galvevo.dtos;

//<p> Model class for User Quota limits </p> <br/> <br/>
public class UserQuota {
	private long userQuota;
	private long versionQuota;
	private long totalQuota;
	private long backupQuota;

	//<p> Constructor for UserQuota Class. </p> <br/>
	public UserQuota(){	
	}
	//<p> Constructor for UserQuota Class. </p> <br/>
	public UserQuota(long userQuota, long versionQuota, long totalQuota, long backupQuota){
		// The four long parameters share one type, so passing them in a different order compiles
		// but stores the values in the wrong fields.
		setUserQuota(userQuota);
		setVersionQuota(versionQuota);
		setTotalQuota(totalQuota);
		setBackupQuota(backupQuota);
	}
	//<p> Return userQuota value. </p> <br/>
	public long getUserQuota() {
		return userQuota;
	}
	//<p> Set userQuota.</p> <br/>
	public void setUserQuota(long userQuota) {
		this.userQuota = userQuota;
	}
	//<p> Return versionQuota value. </p> <br/>
	public long getVersionQuota() {
		return versionQuota;
	}
	//<p> Set versionQuota.</p> <br/>
	public void setVersionQuota(long versionQuota) {
		this.versionQuota = versionQuota;
	}
	//<p> Return totalQuota value. </p> <br/>
	public long getTotalQuota() {
		return totalQuota;
	}
	//<p> Set totalQuota.</p> <br/>
	public void setTotalQuota(long totalQuota) {
		this.totalQuota = totalQuota;
	}
	//<p> Return backupQuota value. </p> <br/>
	public long getBackupQuota() {
		return backupQuota;
	}
	//<p> Set backupQuota.</p> <br/>
	public void setBackupQuota(long backupQuota) {
		this.backupQuota = backupQuota;
	}
}
