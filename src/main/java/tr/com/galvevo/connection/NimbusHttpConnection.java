package tr.com.galvevo.connection;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HttpContext;

import tr.com.galvevo.enums.ErrorCode;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.util.JsonUtil;

/**
 * This class helps to connect server using GET and POST requests.
 * 
 */
public class NimbusHttpConnection {
	/**
	 * Shared by every request made through this connection.
	 */
	private HttpClient client;
	private HttpContext context;

	/**
	 * Creates a connection using the given client and context.
	 * 
	 * @param baseClient
	 *            base http client
	 * @param context
	 *            http context used for requests
	 */
	public NimbusHttpConnection(HttpClient baseClient, HttpContext context) {
		client = baseClient;
		this.context = context;
	}

	/**
	 * Prepare http get request.
	 * 
	 * @param url
	 *            url of the resource to query
	 * @param headers
	 *            headers needs to pass
	 * @param params
	 *            parameters needs to pass
	 * @return http get request
	 */
	public static HttpGet prepareHttpGetRequest(String url, HashMap<String, String> headers,
			HashMap<String, Object> params) {
		String connStr = "";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if (params != null) {
			for (String param : params.keySet()) {
				Object paramValue = params.get(param);

				// A null value is still sent, as an empty parameter such as "key=".
				if (paramValue == null) {
					paramMap.put(param, "");
					continue;
				}

				if (paramValue instanceof String) {
					try {
						paramMap.put(param, URLEncoder.encode((String) paramValue, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (paramValue.getClass().isArray()) { // handle arrays, of objects or primitives
					for (int i = 0; i < Array.getLength(paramValue); i++) {
						try {
							String value = URLEncoder.encode(Array.get(paramValue, i).toString(), "utf-8");
							// Each element is its own "key=value" pair; the map keeps one value per
							// key, so the later pairs are carried in that value.
							paramMap.put(param, i == 0 ? value : paramMap.get(param) + "&" + param + "=" + value);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Dates keep only the day in local time, followed by a fixed T00:00:00 time
					// part.
					if (paramValue instanceof Date) {
						try {
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

							paramMap.put(param, URLEncoder.encode(fmt.format(paramValue) + "T00:00:00", "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// Any other type is serialized to JSON and then URL-encoded.
						try {
							paramMap.put(param, URLEncoder.encode(JsonUtil.getJson(paramValue), "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// The first pair gets "?" and later pairs get "&". HashMap order is unspecified, so the
		// parameter order in the URL can vary between calls.
		for (String param : paramMap.keySet()) {
			if (connStr.length() < 1) {
				connStr += "?";
			} else {
				connStr += "&";
			}
			connStr += param + "=" + paramMap.get(param);
		}
		// The url should not already hold a query string, since "?" is always added before the
		// first pair.
		HttpGet getReq = new HttpGet(url + connStr);

		// Headers are optional; null means none are set.
		if (headers != null) {
			for (String headerKey : headers.keySet()) {
				getReq.setHeader(headerKey, headers.get(headerKey));
			}
		}

		return getReq;
	}

	/**
	 * Prepare http post request.
	 * 
	 * @param url
	 *            url of the resource to query
	 * @param headers
	 *            headers needs to pass
	 * @param params
	 *            parameters needs to pass
	 * @return http post request
	 */
	public static HttpPost prepareHttpPostRequest(String url, HashMap<String, String> headers,
			HashMap<String, Object> params) throws NimbusException {
		HttpPost postReq = new HttpPost(url);
		if (headers != null) {
			for (String headerKey : headers.keySet()) {
				postReq.setHeader(headerKey, headers.get(headerKey));
			}
		}

		// The multipart body is attached even when params is null or empty.
		MultipartEntity mpEntity = new MultipartEntity();
		if (params != null) {
			for (String param : params.keySet()) {
				Object paramValue = params.get(param);
				try {
					if (paramValue == null) {
						mpEntity.addPart(param, new StringBody(""));
					} else if (paramValue instanceof FileBody) {
						mpEntity.addPart(param, (FileBody) paramValue);
					} else if (paramValue instanceof String) {
						mpEntity.addPart(param, new StringBody((String) paramValue, Charset.forName("utf-8")));
					} else if (paramValue instanceof Date) {
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
						StringBuilder sb = new StringBuilder();
						sb.append(fmt.format(paramValue) + "T00:00:00");
						mpEntity.addPart(param, new StringBody(sb.toString(), Charset.forName("utf-8")));
					} else {
						mpEntity.addPart(param, new StringBody(JsonUtil.getJson(paramValue), Charset.forName("utf-8")));
					}
				} catch (UnsupportedEncodingException e) {
					throw new NimbusException(ErrorCode.SERVICE_UNSUPPORTED_ENCODING_EXCEPTION, e);
				}
			}
		}

		postReq.setEntity(mpEntity);

		return postReq;
	}

	/**
	 * Make a http get request with headers
	 * 
	 * @param url
	 *            url of the resource to query
	 * @param headers
	 *            headers needs to pass
	 * @param params
	 *            parameters needs to pass
	 * @return http get request response
	 * @throws NimbusException
	 *             if something goes wrong
	 */
	public HttpResponse makeHttpGetRequest(String url, HashMap<String, String> headers, HashMap<String, Object> params)
			throws NimbusException {
		HttpGet getReq = prepareHttpGetRequest(url, headers, params);
		try {
			Log.i("connection", "client:" + client);
			// The shared context keeps state such as cookies across requests on this connection.
			return client.execute(getReq, context);
		} catch (ClientProtocolException e) {
			throw new NimbusException(ErrorCode.SERVICE_CLIENT_PROTOCOL_EXCEPTION, e);
		} catch (IOException e) {
			Log.e("connection", "error message:" + e.toString());
			throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
		}
	}

	/**
	 * Make a http get request
	 * 
	 * @param url
	 *            url of the resource to query
	 * @param params
	 *            parameters needs to pass
	 * @return http get request response
	 * @throws NimbusException
	 *             if something goes wrong
	 */
	public HttpResponse makeHttpGetRequest(String url, HashMap<String, Object> params) throws NimbusException {
		HttpGet getReq = prepareHttpGetRequest(url, null, params);
		try {
			return client.execute(getReq, context);
		} catch (ClientProtocolException e) {
			throw new NimbusException(ErrorCode.SERVICE_CLIENT_PROTOCOL_EXCEPTION, e);
		} catch (IOException e) {
			throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
		}
	}

	/**
	 * Make a http post request with headers
	 * 
	 * @param url
	 *            url of the resource to query
	 * @param headers
	 *            headers needs to pass
	 * @param params
	 *            parameters needs to pass
	 * @return http post request response
	 * @throws NimbusException
	 *             if something goes wrong
	 */
	public HttpResponse makeHttpPostRequest(String url, HashMap<String, String> headers, HashMap<String, Object> params)
			throws NimbusException {
		HttpPost postReq = prepareHttpPostRequest(url, headers, params);
		try {
			Log.i("connection", "client:" + client);
			return client.execute(postReq, context);
		} catch (ClientProtocolException e) {
			throw new NimbusException(ErrorCode.SERVICE_CLIENT_PROTOCOL_EXCEPTION, e);
		} catch (IOException e) {
			Log.e("connection", "error message:" + e.toString());
			throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
		}
	}

	/**
	 * Make a http post request
	 * 
	 * @param url
	 *            url of the resource to query
	 * @param params
	 *            parameters needs to pass
	 * @return http post request response
	 * @throws NimbusException
	 *             if something goes wrong
	 */
	public HttpResponse makeHttpPostRequest(String url, HashMap<String, Object> params) throws NimbusException {
		HttpPost postReq = prepareHttpPostRequest(url, null, params);
		try {
			return client.execute(postReq, context);
		} catch (ClientProtocolException e) {
			throw new NimbusException(ErrorCode.SERVICE_CLIENT_PROTOCOL_EXCEPTION, e);
		} catch (IOException e) {
			throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
		}
	}

	/**
	 * Get response text from http response.
	 * 
	 * @param response
	 *            http response
	 * @return response text
	 * @throws NimbusException
	 *             if the body cannot be read
	 */
	public String getResponseText(HttpResponse response) throws NimbusException {
		ByteArrayOutputStream baos = null;

		InputStream is = null;
		String s = null;

		// Only status 200 is read; for any other status this returns null.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				is = response.getEntity().getContent();

				// A gzip-encoded body is unwrapped before reading, or the text would be compressed
				// bytes.
				if (isThereAHeaderVal(response, "Content-Encoding", "gzip")) {
					is = new GZIPInputStream(is);
				}
			} catch (IllegalStateException e1) {
				throw new NimbusException(ErrorCode.SERVICE_ENTITY_EXCEPTION, e1);
			} catch (IOException e) {
				throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
			}

			try {
				baos = new ByteArrayOutputStream();

				// The body is copied in 1024-byte chunks until end of stream.
				byte[] tmp = new byte[1024];
				int l = 0;
				while ((l = is.read(tmp)) != -1) {
					baos.write(tmp, 0, l);
				}
				// Decodes with the platform default charset, not the charset named by the
				// response.
				s = new String(baos.toByteArray());

			} catch (IOException e) {
				throw new NimbusException(ErrorCode.SERVICE_IO_EXCEPTION, e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}

		return s;
	}

	/**
	 * Get input stream from http response.
	 * 
	 * @param response
	 *            http response
	 * @return response input stream
	 */
	public InputStream getResponseStream(HttpResponse response) {
		InputStream is = null;
		// Returns null for any status other than 200. The caller owns the returned stream and must
		// close it.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				is = response.getEntity().getContent();
			} catch (IllegalStateException e1) {
			} catch (IOException e) {
			}
		}
		return is;
	}

	/**
	 * Tells whether the first header with the given name contains val.
	 */
	public static boolean isThereAHeaderVal(HttpResponse response, String header, String val) {
		Header[] headers = response.getHeaders(header);
		boolean foundGZIP = false;
		// Only the first header is checked, and by substring, so a value of "x-gzip" also matches
		// "gzip".
		if (headers != null && headers.length > 0 && headers[0].getValue().contains(val)) {
			foundGZIP = true;
		}

		return foundGZIP;
	}
}
