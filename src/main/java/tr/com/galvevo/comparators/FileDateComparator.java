package tr.com.galvevo.comparators;

import java.util.Comparator;

import tr.com.galvevo.model.NimbusFile;

/**
 * Compare files by creation date.
 * 
 */
public class FileDateComparator implements Comparator<NimbusFile> {
	/**
	 * Compare two files by creation date.
	 */
	@Override
	public int compare(NimbusFile nf1, NimbusFile nf2) {
		// Ascending order, so earlier creation dates sort before later ones.
		return nf1.getCreationDate().compareTo(nf2.getCreationDate());
	}
}
