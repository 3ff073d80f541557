/*
 * Pairs the NimbusFile whose thumbnail was requested with the local File it was downloaded to.
 */
package tr.com.galvevo.events;

import java.io.File;

import tr.com.galvevo.model.NimbusFile;

public class DownloadThumbnailEvent {

	private NimbusFile thumbnailToDownload;
	private File downloadedThumbnail;
	
	/**
	 * The arguments arrive thumbnail first but are set in the reverse order. The two setters are
	 * independent, so the order has no effect.
	 */
	public DownloadThumbnailEvent(NimbusFile thumbnailToDownload,
			File downloadedThumbnail) {
		setDownloadedThumbnail(downloadedThumbnail);
		setThumbnailToDownload(thumbnailToDownload);
	}
	
	public File getDownloadedThumbnail() {
		return downloadedThumbnail;
	}
	public void setDownloadedThumbnail(File downloadedThumbnail) {
		this.downloadedThumbnail = downloadedThumbnail;
	}
	public NimbusFile getThumbnailToDownload() {
		return thumbnailToDownload;
	}
	public void setThumbnailToDownload(NimbusFile thumbnailToDownload) {
		this.thumbnailToDownload = thumbnailToDownload;
	}
	
	
}
