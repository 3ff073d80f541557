package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import tr.com.galvevo.enums.ResultCodeEnum;

//<p> Results for Server calls </p> <br/> <br/>
public class Result implements Serializable {	
	
	private static final long serialVersionUID = 1L;

	@Expose
	private boolean success;
	@Expose
	private ResultCode resultCode;
	@Expose
	private Object root;
	@Expose
	private long totalCount;
	
	//<p> Constructor for defining result enums. </p> <br/>
	public Result(ResultCodeEnum resultCode, boolean success, Object root) {
		// A ResultCode is always created, even for a null enum, so getResultCode never returns
		// null from this constructor.
		this.resultCode = new ResultCode(resultCode);
		this.success = success;
		this.root = root;
		// Any non-null root counts as 1, even a list; use the totalCount constructor to give a
		// real count.
		if (root != null)
			this.totalCount = 1;
		else
			this.totalCount = 0;
	}
	//<p> Constructor for defining result enums. </p> <br/>
	public Result(boolean success, Object root) {
		this(null, success, root);
	}	
	//<p> Constructor for defining result enums. </p> <br/>
	public Result(boolean success, Object root, long totalCount){
		this(null, success, root);
		// Set after delegating so it replaces the 0 or 1 default.
		this.totalCount = totalCount;
	}
	//<p> Constructor for defining result enums. </p> <br/>
	public Result(Object root, boolean success, ResultCode resultCode) {
		this.root = root;
		this.success = success;
		// The given ResultCode is stored as is, so here it can be null.
		this.resultCode = resultCode;
		if (root != null)
			this.totalCount = 1;
		else
			this.totalCount = 0;
	}
	
	//<p> Return success value. </p> <br/>
	public boolean isSuccess() {
		return success;
	}
	//<p> Return resultCode value. </p> <br/>
	public ResultCode getResultCode() {
		return resultCode;
	}
	//<p> Return root value. </p> <br/>
	public Object getRoot() {
		return root;
	}
	//<p> Return totalCount value. </p> <br/>
	public long getTotalCount() {
		return totalCount;
	}
}
