/*
 * Accepts only files that are both visible and readable.
 */
package tr.com.galvevo.util;

import java.io.File;

public class FileFilter implements java.io.FileFilter {

	@Override
	public boolean accept(File pathname) {
		// gizli dosyalari listeleme
		if (pathname.isHidden() || !pathname.canRead()) {
			return false;
		}
		return true;
	}

}
