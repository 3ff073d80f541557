package tr.com.galvevo.enums;

/**
 * HTTP Methods
 *
 */
public enum HttpMethod {
	/**
	 * Only these two methods exist; each NimbusService constant picks one.
	 */
	POST,
	GET;
}
