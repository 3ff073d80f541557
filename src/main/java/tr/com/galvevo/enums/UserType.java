package tr.com.galvevo.enums;

/**
 * UserType enum for user type
 *
 */
public enum UserType {
	/**
	 * These names do not all match CampaignType, so converting between them by name() fails for
	 * some.
	 */
	INDIVIDUAL, INSTITUTIONAL, SUBINSTITUTIONAL;
}
