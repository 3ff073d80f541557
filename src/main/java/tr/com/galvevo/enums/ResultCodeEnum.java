/*
 * Maps a result code to its texts. SUCCESS, with code 0, is the only constant, so no other code
 * has a matching value here.
 */
package tr.com.galvevo.enums;

/**
 * Result code of a server call with its message and user message.
 */
public enum ResultCodeEnum {

	SUCCESS(0, "Success", "");

	private int errorCode;
	private String message;
	private String userMessage;

	private ResultCodeEnum(int errorCode, String message, String userMessage) {
		this.errorCode = errorCode;
		this.message = message;
		this.userMessage = userMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public String getUserMessage() {
		return userMessage;
	}
}
