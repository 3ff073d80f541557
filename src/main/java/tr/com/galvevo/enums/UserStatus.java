package tr.com.galvevo.enums;

/**
 * UserStatus enum for user status
 *
 */
public enum UserStatus {
	/**
	 * Six states; nothing in this enum defines which transitions are allowed.
	 */
	NEW, ACTIVE, PASSIVE, SUSPEND, INACTIVE, DELETED;
}
