/*
 * Pairs a parameter name with its expected Java class. Both are fixed at construction with no
 * setters, so one instance describes that parameter for every call.
 */
package tr.com.galvevo.model;

/**
 * Name and Java type of one parameter of a server call; ServiceUtil checks the call's arguments
 * against the type and sends each under the name.
 */
public class ParameterNameType {
	private String parameterName;
	private Class<?> parameterType;

	public ParameterNameType(String parameterName, Class<?> parameterType) {
		this.parameterName = parameterName;
		this.parameterType = parameterType;
	}

	public String getParameterName() {
		return parameterName;
	}

	public Class<?> getParameterType() {
		return parameterType;
	}
}
