/*
 * Checked exception that carries an ErrorCode. The one-argument form takes its message from the
 * code. The two-argument form keeps the wrapped exception and passes that exception's own cause to
 * the superclass.
 */
package tr.com.galvevo.exception;

import tr.com.galvevo.enums.ErrorCode;

public class NimbusException extends Exception {

	private ErrorCode errorCode;
	private Exception exception;

	public NimbusException(ErrorCode errorCode)
	{
		super(errorCode.getErrorMessage());
		this.errorCode = errorCode;
	}

	public NimbusException(ErrorCode errorCode, Exception exception)
	{
		super(exception.getCause());
		this.errorCode = errorCode;
		this.exception = exception;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public Exception getException() {
		return exception;
	}
}
