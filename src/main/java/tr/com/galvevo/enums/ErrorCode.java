/*
 * Pairs each failure with a numeric code, an English developer message and a user message key. The
 * codes are grouped by area: 800 for connection, the 3000s for service calls, the 4000s for
 * downloads and the 5000s for events.
 */
package tr.com.galvevo.enums;

/**
 * ErrorCode with message and user message key
 *
 */
public enum ErrorCode {
	
	NO_CONNECTION(800, "No Connection", "connection.no"),
	
	BAD_SERVICE_RETURN_VALUE(3000, "Bad service return value", "service.returnValue.bad"),
	BAD_SERVICE_PARAMS(3001, "Bad service params", "service.params.bad"),
	SERVICE_CLIENT_PROTOCOL_EXCEPTION(3002, "Service client protocol exception", "service.exception.clientProtocol"),
	SERVICE_IO_EXCEPTION(3003, "Service IO exception", "service.exception.io"),
	SERVICE_UNSUPPORTED_ENCODING_EXCEPTION(3004, "Service unsupported encoding exception ", "service.exception.unsupportedEncoding"),
	SERVICE_ENTITY_EXCEPTION(3005, "Service entity exception", "service.exception.entity"),
	
	DOWNLOAD_ALREADY_EXIST(4000, "Download already exist", "downloadmanager.download.already.exist"),
	
	EVENT_ACTION_PARAMETER_MISMATCH(5000, "Event and action parameter mismatch", "eventmanager.evet.parameter.mismatch"),
	NO_SUCH_EVENT(5001, "No such event", "eventmanager.nosuchevent");
	
	/**
	 * The constructor alone sets these fields and there are no setters, so each constant's values
	 * stay fixed.
	 */
	private int errorCode;
	private String errorMessage;
	private String errorUserMessageKey;
	
	private ErrorCode(int errorCode, String errorMessage, String errorUserMessageKey) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorUserMessageKey = errorUserMessageKey; 
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorUserMessageKey() {
		return errorUserMessageKey;
	}
	
}
