/*
 * Global static string arrays, one per image list; both are null until assigned.
 */
package tr.com.galvevo.gallery;

public class Images {
	
	public static String[] imageThumbUrls;

	public static String[] imageUrls;

}
