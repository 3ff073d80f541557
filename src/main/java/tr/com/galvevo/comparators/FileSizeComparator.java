package tr.com.galvevo.comparators;

import java.util.Comparator;

import tr.com.galvevo.model.NimbusFile;

/**
 * Compare files by file size
 * 
 */
public class FileSizeComparator implements Comparator<NimbusFile> {
	/**
	 * Compare two file by file size
	 */
	@Override
	public int compare(NimbusFile nf1, NimbusFile nf2) {
		// Ascending order, so the smallest file sorts first.
		return nf1.getFileSize().compareTo(nf2.getFileSize());
	}
}
