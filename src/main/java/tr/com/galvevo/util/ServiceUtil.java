package tr.com.galvevo.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import tr.com.galvevo.connection.NimbusHttpConnection;
import tr.com.galvevo.dtos.ForceUpdate;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.enums.ErrorCode;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.ConnectionManager;
import tr.com.galvevo.model.ParameterNameType;

/**
 * This class handles call to methods in NimbusService enumunator of Services interface
 * with parameter checking control, retrieving and seting response values.
 * 
 */
public class ServiceUtil {
	/**
	 * Prefix for every pooled request: each request URL is this value followed by
	 * service.getUrl(). SystemUtil.setInitials may replace it at startup, so requests built before
	 * that call use the Nimbus URL.
	 */
	public static String baseUrl = Config.APPLICATION_NIMBUS_URL.getValue();
	
	/**
	 * Private check procedure whether service method params and call times params matches or not.
	 * @param service - service method
	 * @param params - call time's params
	 * @return boolean true if matches else false
	 */
	private static boolean checkParams(NimbusService service, Object... params) {
		// Returns true only when the declared parameters and the call-time arguments agree in
		// count and in runtime class, position by position.
		boolean valid = true;
		ParameterNameType[] parameterNameTypes = service.getParameters();
		
		// A service that declares no parameters accepts only a null argument array. An empty
		// varargs array is not null and fails at the next check.
		if(parameterNameTypes==null && params==null)
			return valid;
		if(parameterNameTypes==null || params==null)
			return false;
		if(parameterNameTypes.length!=params.length) {
			return false;
		}
		
		int i = 0;
		for (ParameterNameType parameterNameType : parameterNameTypes) {
			
			// A null argument matches any declared type, because it has no class to compare.
			if(params[i]==null) {
				i++;
				continue;
			}
			
			// Classes must be identical. A subclass instance, or a boxed value against a primitive
			// class, is rejected.
			if(parameterNameType.getParameterType()!=params[i].getClass()) {
				valid = false;
				break;
			}
			
			i++;
		}
		return valid;
	}
	
	/**
	 * Private preparing parameters as HashMap
	 * @param service - service method
	 * @param params - call time's params
	 * @return HashMap<String, Object>
	 */
	private static HashMap<String, Object> prepareParams(NimbusService service, Object... params) {
		// The map stays null when there are no arguments, so the request carries no parameters.
		HashMap<String, Object> paramsMap = null;
		
		if(params==null)
			return paramsMap;
		
		paramsMap = new HashMap<String, Object>();
		
		int i = 0;
		
		// Relies on checkParams having confirmed that the lengths match; otherwise params[i++]
		// could run past the end. If two declared names repeat, the later value overwrites the
		// earlier one.
		ParameterNameType[] parameters = service.getParameters();
		
		for (ParameterNameType parameterNameType : parameters) {
			paramsMap.put(parameterNameType.getParameterName(), params[i++]);
		}
		
		return paramsMap;
	}
	
	/**
	 * Main service method with param(s).
	 * @param service - called service(method)
	 * @param params - service params
	 * @return Result - service result as generic type
	 * @throws NimbusException - only throws library exceptions
	 */
	public static Result call(NimbusService service, Object... params) throws NimbusException {
		return call(service, null, params);
	}
	
	/**
	 * Main service method with param(s) and header(s).
	 * @param service - called service(method)
	 * @param headers - service headers
	 * @param params - service params
	 * @return Result - service result as generic type
	 * @throws NimbusException - only throws library exceptions
	 */
	public static Result call(NimbusService service, HashMap<String, String> headers, Object... params) throws NimbusException {
		// Validation runs before a pooled connection is taken, so a bad call never occupies one.
		if(!checkParams(service, params)) {
			throw new NimbusException(ErrorCode.BAD_SERVICE_PARAMS);
		}
		
		HashMap<String, Object> paramsMap = prepareParams(service, params);
		
		Result result = null;
		
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		
		NimbusHttpConnection connection = null;
		
		try {
			HttpResponse httpResponse = null;
			connection = connectionManager.getHttpConnection();

			// Only POST and GET send a request; any other service type leaves httpResponse null.
			switch (service.getServiceType()) {
			case POST: {
				httpResponse = connection.makeHttpPostRequest(baseUrl+service.getUrl(), headers, paramsMap);
				break;
			}
			case GET: {
				httpResponse = connection.makeHttpGetRequest(baseUrl+service.getUrl(), headers, paramsMap);
				break;
			}	
			}
			
			//get result as Nimbus Root object
			try {
				// Any failure while reading or parsing the body, including a null result at the
				// getRoot() call, is reported as BAD_SERVICE_RETURN_VALUE.
				String mesaj = connection.getResponseText(httpResponse);
				System.out.println("---------------------------------------------------------------------------------");
				System.out.println("ROOOOOTTTT::::::"+mesaj);
				System.out.println("---------------------------------------------------------------------------------");	
				result = JsonUtil.getResultObject(service.getReturnType(), mesaj);
				System.out.println("resultGetResultObject-->>"+result.getRoot());
			} catch (Exception e) {
				System.out.println("Catch While getResultObject");e.printStackTrace();
				throw new NimbusException(ErrorCode.BAD_SERVICE_RETURN_VALUE, e);
			}
		} catch (NimbusException e) {
			// Rethrown unchanged so that the finally block still returns the connection to the
			// manager. The connection is null there if getHttpConnection itself failed.
			throw e;
		} finally {
			connectionManager.releaseHttpConnection(connection);
		}
		return result;
	}
	
	/**
	 * Download from the given full url with a new connection.
	 * @param url - full url to download
	 * @return InputStream - inputstream from connection getEntity()
	 * @throws NimbusException - only throws library exceptions
	 */
	public static InputStream callAveaDownload(String url) throws NimbusException {	
		NimbusHttpConnection connection = null;
		try {
			// Uses a new client outside the ConnectionManager pool and takes the URL as given,
			// without baseUrl. The caller owns the returned stream and must close it.
			connection = new NimbusHttpConnection(new DefaultHttpClient(), null);
			HttpResponse httpResponse = connection.makeHttpGetRequest(url, null, null);
			
			try {
				return httpResponse.getEntity().getContent();
			} catch (Exception e) {
				throw new NimbusException(ErrorCode.BAD_SERVICE_RETURN_VALUE, e);
			}
		} catch (NimbusException e) {
			throw e;
		}
	}
	
	/**
	 * Calls the service at its own url with a new connection and parses the response as ForceUpdate.
	 * @param service - called service(method)
	 * @return ForceUpdate
	 * @throws NimbusException
	 */
	public static ForceUpdate callAvea(NimbusService service) throws NimbusException {
		Gson gson = new Gson();
		HttpResponse httpResponse = null;
		NimbusHttpConnection connection = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// The service URL is used as an absolute address: baseUrl is not prepended. The
			// connection comes from a new client, not from the pool, shut down once the body is read.
			connection = new NimbusHttpConnection(httpClient, new BasicHttpContext());
			switch (service.getServiceType()) {
			case POST: {
				httpResponse = connection.makeHttpPostRequest(service.getUrl(), null, null);
				break;
			}
			case GET: {
				httpResponse = connection.makeHttpGetRequest(service.getUrl(), null, null);
				break;
			}	
			}
			
			//get result as ForceUpdate object
			try {
				// The response body is parsed directly into ForceUpdate with Gson; any parse or
				// read error becomes BAD_SERVICE_RETURN_VALUE.
				ForceUpdate result = gson.fromJson(connection.getResponseText(httpResponse), ForceUpdate.class);
				return result;
			} catch (Exception e) {
				throw new NimbusException(ErrorCode.BAD_SERVICE_RETURN_VALUE, e);
			}
		} catch (NimbusException e) {
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Main service download method with param(s).
	 * @param service - called service(method)
	 * @param params - service params
	 * @return InputStream - inputstream from connection getEntity()
	 * @throws NimbusException - only throws library exceptions
	 */
	public static InputStream callDownload(NimbusService service, Object... params) throws NimbusException {
		return callDownload(service, null, params);
	}
	
	/**
	 * Main service download method with param(s) and header(s).
	 * @param service - called service(method)
	 * @param headers - service headers
	 * @param params - service params
	 * @return InputStream - inputstream from connection getEntity()
	 * @throws NimbusException - only throws library exceptions
	 */
	public static InputStream callDownload(NimbusService service, HashMap<String, String> headers, Object... params) throws NimbusException {
		if(!checkParams(service, params)) {
			throw new NimbusException(ErrorCode.BAD_SERVICE_PARAMS);
		}
		
		HashMap<String, Object> paramsMap = prepareParams(service, params);
		
		InputStream result = null;
		
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		
		NimbusHttpConnection connection = null;
		
		try {
			HttpResponse httpResponse = null;
			connection = connectionManager.getHttpConnection();

			switch (service.getServiceType()) {
			case POST: {
				httpResponse = connection.makeHttpPostRequest(baseUrl+service.getUrl(), headers, paramsMap);
				break;
			}
			case GET: {
				httpResponse = connection.makeHttpGetRequest(baseUrl+service.getUrl(), headers, paramsMap);
				break;
			}	
			}
			
			//get result as InputStream
			try {
				// Entity state errors and I/O errors map to separate error codes so callers can
				// tell them apart.
				result = httpResponse.getEntity().getContent();
			} catch (IllegalStateException e) {
				throw new NimbusException(ErrorCode.SERVICE_ENTITY_EXCEPTION, e);
			} catch (IOException e) {
				throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
			}
			
		} catch (NimbusException e) {
			throw e;
		} finally {
			connectionManager.releaseHttpConnection(connection);
		}
		return result;
	}

	/**
	 * Main service uploading method with param(s), 
	 * returns true if uploading complete properly.
	 * @param service - called service(method)
	 * @param params - service params
	 * @return boolean
	 * @throws NimbusException - only throws library exceptions
	 */
	public static boolean callUpload(NimbusService service, Object... params) throws NimbusException {
		return callUpload(service, null, params);
	}
	
	/**
	 * Main service uploading method with param(s) and header(s), 
	 * returns true if uploading complete properly.
	 * @param service - called service(method)
	 * @param headers - service headers
	 * @param params - service params
	 * @return boolean
	 * @throws NimbusException - only throws library exceptions
	 */
	public static boolean callUpload(NimbusService service, HashMap<String, String> headers, Object... params) throws NimbusException {
		if(!checkParams(service, params)) {
			throw new NimbusException(ErrorCode.BAD_SERVICE_PARAMS);
		}
		
		HashMap<String, Object> paramsMap = prepareParams(service, params);
		
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		
		NimbusHttpConnection connection = null;
		
		try {
			HttpResponse httpResponse = null;
			connection = connectionManager.getHttpConnection();

			switch (service.getServiceType()) {
			case POST: {
				httpResponse = connection.makeHttpPostRequest(baseUrl+service.getUrl(), headers, paramsMap);
				break;
			}
			case GET: {
				httpResponse = connection.makeHttpGetRequest(baseUrl+service.getUrl(), headers, paramsMap);
				break;
			}	
			}

			//close the response content
			try {
				HttpEntity entity = httpResponse.getEntity();
				// The body is not read; closing its stream is the only handling of the response
				// content.
				entity.getContent().close();
			} catch (IllegalStateException e) {
				throw new NimbusException(ErrorCode.SERVICE_ENTITY_EXCEPTION, e);
			} catch (IOException e) {
				throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
			}
			
		} catch (NimbusException e) {
			throw e;
		} finally {
			connectionManager.releaseHttpConnection(connection);
		}
		
		// Never returns false: every failure leaves this method as a NimbusException instead.
		return true;
	}

	/**
	 * Simple usage of service methods, returns the response text.
	 * @param service
	 * @param params
	 * @return
	 * @throws NimbusException
	 */
	public static String callSimple(NimbusService service, Object... params) throws NimbusException {
		if(!checkParams(service, params)) {
			throw new NimbusException(ErrorCode.BAD_SERVICE_PARAMS);
		}
		
		HashMap<String, Object> paramsMap = prepareParams(service, params);
		
		String responseText = null;
		
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		NimbusHttpConnection connection = null;
		try {
			HttpResponse httpResponse = null;
			connection = connectionManager.getHttpConnection();
			switch (service.getServiceType()) {
			case POST: {
				// Unlike the other pooled calls, no headers are sent.
				httpResponse = connection.makeHttpPostRequest(baseUrl+service.getUrl(), null, paramsMap);
				break;
			}
			case GET: {
				httpResponse = connection.makeHttpGetRequest(baseUrl+service.getUrl(), null, paramsMap);
				break;
			}	
			}
			try {
				responseText = connection.getResponseText(httpResponse);
			} catch (IllegalStateException e) {
				throw new NimbusException(ErrorCode.SERVICE_ENTITY_EXCEPTION, e);
			}
		} catch (NimbusException e) {
			throw e;
		} finally {
			connectionManager.releaseHttpConnection(connection);
		}
		return responseText;
	}
}
