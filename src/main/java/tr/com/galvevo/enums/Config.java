/*
 * Global settings held as enum constants with mutable text values. Each constant exists once per
 * class loader, so setValue is seen by every later getValue. Numeric limits are kept as text and
 * parsed on each getIntValue call.
 */
package tr.com.galvevo.enums;

/**
 * Application settings. Each constant holds its value as text; setValue changes it for every
 * caller. The server addresses come from the Java system properties nimbus.url and avea.url,
 * read when this enum loads, and are empty when those are not set.
 */
public enum Config {

	APPLICATION_NIMBUS_URL(System.getProperty("nimbus.url", "")),
	APPLICATION_AVEA_URL(System.getProperty("avea.url", "")),
	APPLICATION_TYPE(""),
	/**
	 * Build version of this app, the manifest's versionName. A stored older one makes
	 * FirstPageActivity recreate the tables.
	 */
	APPLICATION_BUILD_VERSION("1.0"),
	MAX_CONCURRENT_FILE_TASK("3"),
	MAX_CONCURRENT_USER_TASK("3"),
	MAX_CONCURRENT_DOWNLOAD_TASK("3"),
	MAX_CONCURRENT_UPLOAD_TASK("3"),
	MAX_CONCURRENT_THUMB_TASK("3"),
	MAX_CONCURRENT_CAMERA_SYNC_UPLOAD_TASK("1"),
	MAX_FOLDER_NAME_LENGH("255");

	private String value;

	private Config(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The value as a number; only for the constants that hold one.
	 */
	public int getIntValue() {
		// Throws NumberFormatException for text that is not an integer, such as 1.0.
		return Integer.parseInt(value);
	}
}
