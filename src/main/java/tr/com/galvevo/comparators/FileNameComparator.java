package tr.com.galvevo.comparators;

import java.util.Comparator;

import tr.com.galvevo.model.NimbusFile;

/**
 * Compares files by file name, folder names are smaller than file names.
 * 
 */
public class FileNameComparator implements Comparator<NimbusFile> {
	/**
	 * Compare two files by file name
	 */
	@Override
	public int compare(NimbusFile nf1, NimbusFile nf2) {
		// When both are folders or both are files, names decide the order; otherwise the folder
		// always comes first.
		if ((nf1.isFolder() && nf2.isFolder()) || (!nf1.isFolder() && !nf2.isFolder())) {
			return nf1.getFileName().compareTo(nf2.getFileName());
		} else {
			return nf1.isFolder() ? -1 : 1;
		}
	}
}
