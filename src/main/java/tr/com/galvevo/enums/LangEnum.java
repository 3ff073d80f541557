package tr.com.galvevo.enums;

/**
 * Language Enum for turkish and english
 *
 */
public enum LangEnum {
	/**
	 * Lowercase constants, so name() yields "tr" and "en".
	 */
	tr,
	en;
}
