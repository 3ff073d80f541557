/*
 * Lists a directory's visible, readable files; listFiles returns null when the path is not a
 * readable directory.
 */
package tr.com.galvevo.util;

import java.io.File;

public class FileUtility {
	
	
	public static File[] getDirectoryFiles(String directory) {
		File f = new File(directory);
		File[] files = f.listFiles(new FileFilter());
		return files;
	}

}
