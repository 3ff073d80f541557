/*
 * Sets a list row's icon. A local File is judged first by whether it is a directory and then by
 * the text after the last dot of its name. A NimbusFile is judged by its folder flag and then by
 * its file type. Any kind not matched gets the binary icon.
 */
package tr.com.galvevo.utils;

import android.widget.ImageView;

import java.io.File;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.model.NimbusFile;

public class IconUtility {
	public static String returnAfterDot(String fileName) {
		// lastIndexOf returns -1 when there is no dot, so the whole name comes back: "README"
		// gives "README", and "a.tar.gz" gives "gz".
		return fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
	}

	public static void setImageForFile(ImageView rowIcon, File file) {
		String fileName = file.getName();
		// Directories are checked before the extension, so a folder named "x.jpg" still gets the
		// folder icon.
		String afterDot = returnAfterDot(fileName);

		// If is directory
		if (file.isDirectory()) {
			rowIcon.setImageResource(R.drawable.tt_klasor);
		} // If is photo
		else if (afterDot.equals("jpg") || afterDot.equals("png")
				|| afterDot.equals("gif") || afterDot.equals("img")
				|| afterDot.equals("psd")) {
			rowIcon.setImageResource(R.drawable.tt_foto);
		} // If is music
		else if (afterDot.equals("3gp") || afterDot.equals("wav")
				|| afterDot.equals("raw") || afterDot.equals("mp3")
				|| afterDot.equals("flac") || afterDot.equals("ALAC")
				|| afterDot.equals("AIFF")) {
			// Matching uses equals, so case counts. "3gp" lands here while "3GP" goes to the video
			// branch below, and "JPG" or "MP3" match nothing and get the binary icon.
			rowIcon.setImageResource(R.drawable.tt_muzik);
		} // If is video
		else if (afterDot.equals("3GP") || afterDot.equals("avi")
				|| afterDot.equals("flv") || afterDot.equals("mpeg")
				|| afterDot.equals("wmv") || afterDot.equals("mkv")) {
			rowIcon.setImageResource(R.drawable.tt_video);
		} // If is pdf
		else if (afterDot.equals("pdf")) {
			rowIcon.setImageResource(R.drawable.tt_pdf);
		} // If is text
		else if (afterDot.equals("text") || afterDot.equals("txt")
				|| afterDot.equals("asc") || afterDot.equals("rtf")
				|| afterDot.equals("odt")) {
			rowIcon.setImageResource(R.drawable.tt_yazi);
		} // If is zip
		else if (afterDot.equals("rar") || afterDot.equals("7z")
				|| afterDot.equals("apk") || afterDot.equals("tgz")
				|| afterDot.equals("zip")) {
			rowIcon.setImageResource(R.drawable.tt_zip);
		} // If is a word file
		else if (afterDot.equals("doc") || afterDot.equals("docx")) {
			rowIcon.setImageResource(R.drawable.tt_word);
		} // If is a powerpoint file
		else if (afterDot.equals("pptx") || afterDot.equals("pptm")
				|| afterDot.equals("ppt")) {
			rowIcon.setImageResource(R.drawable.tt_powerpoint);
		} // If is a excel file
		else if (afterDot.equals("xls") || afterDot.equals("xlsx")
				|| afterDot.equals("xlsm") || afterDot.equals("xlsb")) {
			rowIcon.setImageResource(R.drawable.tt_excel);
		} else {
			rowIcon.setImageResource(R.drawable.tt_binary);
		}
	}

	/**
	 * A folder gets the folder icon whatever its type. Otherwise each type maps to its own icon,
	 * with BINARY and any unlisted value giving the binary icon. getFileType must not return null,
	 * because switching on a null enum throws NullPointerException.
	 */
	public static void setImage(ImageView rowIcon, NimbusFile file) {
		if (file.isFolder()) {
			rowIcon.setImageResource(R.drawable.tt_klasor);
		} else {
			switch (file.getFileType()) {
			case IMAGE:
				rowIcon.setImageResource(R.drawable.tt_foto);
				break;
			case VIDEO:
				rowIcon.setImageResource(R.drawable.tt_video);
				break;
			case TEXT:
				rowIcon.setImageResource(R.drawable.tt_yazi);
				break;
			case ARCHIVE:
				rowIcon.setImageResource(R.drawable.tt_zip);
				break;
			case BINARY:
				rowIcon.setImageResource(R.drawable.tt_binary);
				break;
			case AUDIO:
				rowIcon.setImageResource(R.drawable.tt_muzik);
				break;
			case WORD:
				rowIcon.setImageResource(R.drawable.tt_word);
				break;
			case EXCEL:
				rowIcon.setImageResource(R.drawable.tt_excel);
				break;
			case POWERPOINT:
				rowIcon.setImageResource(R.drawable.tt_powerpoint);
				break;
			case PDF:
				rowIcon.setImageResource(R.drawable.tt_pdf);
				break;
			default:
				rowIcon.setImageResource(R.drawable.tt_binary);
				break;
			}
		}
	}
}
