package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

//<p> Model class for ForceUpdate </p> <br/> <br/>
public class ForceUpdate {
	@Expose
	private boolean forceUpdate;	// Flag for force update
	@Expose
	private String version; //Application version
	@Expose
	private String message;
	@Expose
	private String url;
	
	//<p> Constructor for ForceUpdate Class. </p> <br/>
	public ForceUpdate(boolean forceUpdate, String version, String message, String url){
		setForceUpdate(forceUpdate);
		setVersion(version);
		setMessage(message);
		setUrl(url);
	}
	//<p> Compares two version. </p> <br/>
	public static boolean compareVersions(String compareThis, String toThis){
		// Returns true only when compareThis is strictly newer than toThis; equal versions, and a
		// null on either side, give false.
		if(compareThis == null || toThis == null){
			return false;
		}
		// Parts are split on literal dots, and a part that is not an integer, once reached, makes
		// Integer.parseInt throw NumberFormatException.
		String[] firstArray = compareThis.split("\\.");
		String[] secondArray = toThis.split("\\.");
		int size = 0;
		// size is the longer part count, and a missing trailing part counts as zero.
		if (firstArray.length > secondArray.length || firstArray.length == secondArray.length){
			size = firstArray.length;
		}else{
			size = secondArray.length;
		}		
		// Parts compare as numbers from the left; the first that differs decides. Example:
		// "1.12" against "2.0" compares 1 with 2, so the result is false.
		for(int i=0; i<size; i++){
			int first = i < firstArray.length ? Integer.parseInt(firstArray[i]) : 0;
			int second = i < secondArray.length ? Integer.parseInt(secondArray[i]) : 0;
			if(first != second){
				return first > second;
			}
		}		
		return false;
	}
	//<p> Return forceUpdate value. </p> <br/>
	public boolean isForceUpdate() {
		return forceUpdate;
	}
	//<p> Set forceUpdate.</p> <br/>
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	//<p> Return version value. </p> <br/>
	public String getVersion() {
		return version;
	}
	//<p> Set version.</p> <br/>
	public void setVersion(String version) {
		this.version = version;
	}
	//<p> Return message value. </p> <br/>
	public String getMessage() {
		return message;
	}
	//<p> Set message.</p> <br/>
	public void setMessage(String message) {
		this.message = message;
	}
	//<p> Return url value. </p> <br/>
	public String getUrl() {
		return url;
	}
	//<p> Set url.</p> <br/>
	public void setUrl(String url) {
		this.url = url;
	}
}
