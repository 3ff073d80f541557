/*
 * Holds a download percentage as a plain int, with a getter and setter.
 */
package tr.com.galvevo.events;

public class DownloadProgressEvent {

	/**
	 * The value is stored as given; nothing here clamps it to the range 0 through 100.
	 */
	private int downloadPercentage;
	
	public DownloadProgressEvent( int downloadPercentage ){
		setDownloadPercentage(downloadPercentage);
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}
	
	
}
