package tr.com.galvevo.enums;

/**
 * SortType enum for sorting
 *
 */
public enum SortType {
	/**
	 * Names are camelCase, so name() gives values like "nameSort".
	 */
	nameSort,
	dateSort,
	sizeSort;
}
