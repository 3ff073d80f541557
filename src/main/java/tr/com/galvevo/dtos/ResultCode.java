package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import tr.com.galvevo.enums.ResultCodeEnum;

//<p> Result code of a server call </p> <br/> <br/>
public class ResultCode implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private int resultCode;
	@Expose
	private String message;
	@Expose
	private String userMessage;

	//<p> Constructor for defining ResultCodeEnum </p> <br/>
	public ResultCode(ResultCodeEnum resultCodeEnum) {
		// A null enum leaves resultCode at 0 and both messages null.
		if (resultCodeEnum != null) {
			this.resultCode = resultCodeEnum.getErrorCode();
			this.message = resultCodeEnum.getMessage();
			this.userMessage = resultCodeEnum.getUserMessage();
		}
	}

	//<p> Return resultCode value. </p> <br/>
	public int getResultCode() {
		return resultCode;
	}
	//<p> Return message value. </p> <br/>
	public String getMessage() {
		return message;
	}
	//<p> Return userMessage value. </p> <br/>
	public String getUserMessage() {
		return userMessage;
	}
}
