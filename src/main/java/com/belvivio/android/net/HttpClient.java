/*
 * Sends HTTPS requests to three backends (the payment API, the bridge and the safe store), and
 * every send method takes the same path. openConnection builds the query, applies TLS settings,
 * the connect timeout and optional basic auth, and writes the body. readResponse returns the body
 * only on HTTP 200. The send method then parses that body into the requested type. Failures at
 * each step become a PMError typed by the Target enum through createError or buildError, carrying
 * the raw body or a diagnostic log. The only shared state is the JVM-wide http.keepAlive property,
 * checked before each connection is opened.
 */
package com.belvivio.android.net;

import android.os.Build;
import android.util.Base64;

import com.belvivio.android.api.Client;
import com.belvivio.android.api.Device;
import com.belvivio.android.api.Offer;
import com.belvivio.android.api.Payment;
import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.api.Refund;
import com.belvivio.android.api.Subscription;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.ApiResponseParser;
import com.belvivio.android.service.BridgeIdentification;
import com.belvivio.android.service.BridgeMain;
import com.belvivio.android.service.BridgePayment;
import com.belvivio.android.service.BridgeProcessing;
import com.belvivio.android.service.BridgeProcessingReason;
import com.belvivio.android.service.BridgeProcessingRedirect;
import com.belvivio.android.service.BridgeProcessingRedirectParams;
import com.belvivio.android.service.BridgeProcessingReturn;
import com.belvivio.android.service.BridgeResponseParser;
import com.belvivio.android.service.BridgeTransaction;
import com.belvivio.android.service.PMError;
import com.belvivio.android.service.ResponseParser;
import com.belvivio.android.service.SafeStoreErrorResponse;
import com.belvivio.android.service.StreamUtils;
import com.belvivio.android.service.TlsConfigurator;
import com.belvivio.android.service.UrlQueryBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient - provides connection to the payment API.
 */
@SuppressWarnings("unused")
public final class HttpClient {

    /**
     * HTTP methods that are supported for accessing the API.
     */
	public enum Method {
		/**
		 * Each constant's name is passed unchanged to setRequestMethod; GET and DELETE carry
		 * parameters in the URL, while POST and PUT send them as a UTF-8 request body.
		 */
		GET, POST, PUT, DELETE
	}
	
    /**
     * Bounds only the connect phase, at 15 seconds; no read timeout is set in this class.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;

	/**
	 * Decides how failures are classified: API errors keep the status code, SAFE_STORE errors
	 * split into blocked or incorrect password, and BRIDGE ends in the unknown bridge error.
	 */
	private static enum Target {
		API, BRIDGE, SAFE_STORE
	}

	private static boolean keepAliveDisabled = false;

	/**
	 * Sends a request to the API and parses the JSON-object.
	 * 
	 * @param url REST-Service
	 * @param user User for basic authentication
	 * @param passw Password for basic authentication
	 * @param params Parameters (may be null)
	 * @param method Request method
	 * @param responseType Class type to parse result to
	 * @param unwrapData True if the result is wrapped in a "data" field
	 * @param authenticate True if basic authentication should be sent
	 * @return Parsed data
	 * @throws PMError
	 */
	public final <T> T sendForObject(String url, String user, String passw, Map<String, String> params, Method method, Class<T> responseType, boolean unwrapData, boolean authenticate) throws PMError {
		// Open HTTP connection
		HttpsURLConnection con = openConnection(Target.API, toUrl(url), authenticate, user, passw, params, method);
		// Throws PMError before any parsing when the connection fails or the status is not 200.
		String json = readResponse(con, Target.API);
		try {
			String data = json;
			// Only the value of the top-level data field is parsed when unwrapData is set; a
			// missing field throws and becomes the API error below.
			if (unwrapData) {
				JSONObject jsonObject = new JSONObject(json);
				data = jsonObject.get("data").toString();
			}
			// Parse JSON
			if (responseType.equals(Device.class)) {
				return (T) Device.fromJson(data);
			} else if (responseType.equals(Subscription.class)) {
				return (T) Subscription.fromJson(data);
			} else if (responseType.equals(Offer.class)) {
				return (T) Offer.fromJson(data);
			} else if (responseType.equals(Payment.class)) {
				return (T) Payment.fromJson(data);
			} else if (responseType.equals(Client.class)) {
				return (T) Client.fromJson(data);
			} else if (responseType.equals(Preauthorization.class)) {
				return (T) Preauthorization.fromJson(data);
			} else if (responseType.equals(Transaction.class)) {
				return (T) Transaction.fromJson(data);
			} else if (responseType.equals(Refund.class)) {
				return (T) Refund.fromJson(data);
			}
			// Reached only for a class other than the eight listed; matching is by exact class, so
			// a subclass of a listed type also ends here.
			throw new ApiResponseParser.UnsupportedTypeException();
		} catch (Exception e) {
			// Every failure, whether a parse error or an unsupported type, is reported as an API
			// error that carries the raw response body.
			throw new PMError(PMError.Type.API, json);
		}
	}

	/**
	 * Works like sendForObject, except that the list is always read from the top-level data field,
	 * which each type's listFromJson turns into elements.
	 */
	public final <T> Collection<T> sendForList(String url, String user, String passw, Map<String, String> params, Method method, Class<T> responseType, boolean unwrapData, boolean authenticate) throws PMError {
		// Open HTTP connection
		HttpsURLConnection con = openConnection(Target.API, toUrl(url), authenticate, user, passw, params, method);
		String json = readResponse(con, Target.API);
		// Parse JSON
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.get("data").toString();
			if (responseType.equals(Device.class)) {
				return (Collection<T>) Device.listFromJson(data);
			} else if (responseType.equals(Subscription.class)) {
				return (Collection<T>) Subscription.listFromJson(data);
			} else if (responseType.equals(Offer.class)) {
				return (Collection<T>) Offer.listFromJson(data);
			} else if (responseType.equals(Payment.class)) {
				return (Collection<T>) Payment.listFromJson(data);
			} else if (responseType.equals(Client.class)) {
				return (Collection<T>) Client.listFromJson(data);
			} else if (responseType.equals(Preauthorization.class)) {
				return (Collection<T>) Preauthorization.listFromJson(data);
			} else if (responseType.equals(Transaction.class)) {
				return (Collection<T>) Transaction.listFromJson(data);
			} else if (responseType.equals(Refund.class)) {
				return (Collection<T>) Refund.listFromJson(data);
			}
			throw new ApiResponseParser.UnsupportedTypeException();
			
		} catch (Exception e) {
			throw new PMError(PMError.Type.API, json);
		}
	}
	
    /**
     * Sends a request to the Bridge-API and parses the JSON-object.
     * 
     * @param url REST-Service
     * @param params Parameters (may be null)
     * @param method HTTP method
     * @param filter Prefix wrapped around the response, removed before parsing
     * @return Parsed data
     * @throws PMError
     */
	public final BridgeMain sendForBridge(String url, Map<String, String> params, Method method, String filter) throws PMError {
		// Open connection
		HttpsURLConnection con = openConnection(Target.BRIDGE, toUrl(url), false, null, null, params, method);
		// The body is expected as JSONP: the filter, one opening character, the JSON, then one
		// closing character. With filter "cb" and body cb({"a":1}), the substring from index 3 to
		// length minus one gives {"a":1}. This stripping runs outside the try, so the body must be
		// at least filter.length() + 2 characters.
		String tempJson = readResponse(con, Target.BRIDGE);
		// Strip JSONP
		String json = tempJson.substring(filter.length() + 1, tempJson.length() - 1);
		// Parse JSON
		try {
			Object result;
			if(BridgeMain.class.equals(BridgeIdentification.class)){
				result = BridgeIdentification.fromJson(json);
			}else if(BridgeMain.class.equals(BridgeProcessing.class)){
				result = BridgeProcessing.parse(json);
			}else if(BridgeMain.class.equals(BridgeTransaction.class)){
				result = BridgeTransaction.fromJson(json);
			}else if(BridgeMain.class.equals(BridgeProcessingRedirect.class)){
				result = BridgeProcessingRedirect.fromJson(json);
			}else if(BridgeMain.class.equals(BridgeProcessingRedirectParams.class)){
				result = BridgeProcessingRedirectParams.fromJson(json);
			}else if(BridgeMain.class.equals(BridgePayment.class)){
				result = BridgePayment.fromJson(json);
			}else if(BridgeMain.class.equals(BridgeMain.class)){
				result = BridgeMain.fromJson(json);
			}else if(BridgeMain.class.equals(BridgeProcessingReturn.class)){
				result = BridgeProcessingReturn.fromJson(json);
			}else if(BridgeMain.class.equals(BridgeProcessingReason.class)){
				result = BridgeProcessingReason.fromJson(json);
			}else{
				throw new BridgeResponseParser.UnknownTypeException();
			}
			// A result that is not a BridgeMain fails this cast and, like any parse failure,
			// becomes an unknown bridge error carrying the stripped JSON.
			return (BridgeMain) result;
		} catch (Exception e) {
			throw new PMError(PMError.BridgeError.UNKNOWN, json);
		}
	}

    /**
     * Sends a request to the SafeStore-Service and parses the JSON-object.
     * 
     * @param url REST-Service
     * @param user User for basic authentication
     * @param passw Password for basic authentication
     * @param params Parameters (may be null)
     * @param method HTTP method
     * @param responseType Class type to parse result to
     * @return Parsed data
     * @throws PMError
     */
	public final <T> T sendForSafeStore(String url, String user, String passw, Map<String, String> params, Method method, Class<T> responseType, boolean unwrapData, boolean authenticate) throws PMError {
		// Open HTTP connection
		HttpsURLConnection con = openConnection(Target.SAFE_STORE, toUrl(url), authenticate, user, passw, params, method);
		String json = readResponse(con, Target.SAFE_STORE);
		// Parse JSON
		try {
			// Parsing is delegated to ResponseParser; any exception becomes a safe-store error
			// holding the raw body.
			return ResponseParser.parseResponse(json, responseType, true);
		} catch (Exception e) {
			throw new PMError(PMError.Type.SAFE_STORE, json);
		}
	}
	
    /**
     * Sends a request to the SafeStore-Service and parses the JSON-object.
     * 
     * @param url REST-Service
     * @param user User for basic authentication
     * @param passw Password for basic authentication
     * @param params Parameters (may be null)
     * @param method HTTP method
     * @param responseType Class type to parse result to
     * @return Parsed data
     * @throws PMError
     */
	public final <T> Collection<T> sendForSafeStoreList(String url, String user, String passw, Map<String, String> params, Method method, Class<T> responseType, boolean unwrapData, boolean authenticate) throws PMError {
		// Open HTTP connection
		HttpsURLConnection con = openConnection(Target.SAFE_STORE, toUrl(url), authenticate, user, passw, params, method);
		String json = readResponse(con, Target.SAFE_STORE);
		// Parse JSON
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.get("data").toString();
			// Only Payment lists are read from the safe store; any other type throws and is
			// reported as a safe-store error.
			if (!responseType.equals(Payment.class)) {
				throw new ResponseParser.UnsupportedTypeException();
			}
			return (Collection<T>) Payment.listFromJson(data);
		} catch (Exception e) {
			throw new PMError(PMError.Type.SAFE_STORE, json);
		}
	}

	
	/**
	 * Reads the body first and the status second. Because HttpURLConnection's getInputStream
	 * throws for a status of 400 or above, those responses reach buildError, which reads the error
	 * stream instead. A body that was read with another non-200 status is passed to createError.
	 */
	private String readResponse(HttpsURLConnection con, Target target) throws PMError {
		try {
			String body = StreamUtils.readString(con.getInputStream());
			int statusCode = con.getResponseCode();
			if (statusCode == HttpsURLConnection.HTTP_OK) {
				return body;
			} else {
				// createError can itself throw when a safe-store body does not parse as
				// SafeStoreErrorResponse; that exception also lands in the catch below.
				throw createError(target, statusCode, body);
			}
		} catch (Exception e) {
			throw buildError(con, e, target);
		}
	}
	
    /**
     * Maps a non-200 response to a PMError by target. API keeps the body and the status code,
     * SAFE_STORE checks the parsed body's blocked flag, and every other target, here BRIDGE, gives
     * an unknown bridge error.
     */
    private static PMError createError(Target target, int statusCode, String body) throws JSONException, ResponseParser.UnsupportedTypeException {
		PMError error;
		switch (target) {
		case API: {
			error = new PMError(body, statusCode);
			break;
		}
		case SAFE_STORE: {
			if (ResponseParser.parseResponse(body, SafeStoreErrorResponse.class, false).isBlocked()) {
				error = new PMError(PMError.SafeStoreError.SAFE_STORE_BLOCKED, body);
			} else {
				error = new PMError(PMError.SafeStoreError.SAFE_STORE_INCORRECT_PASSWORD, body);
			}
			break;
		}
		default: {
			error = new PMError(PMError.BridgeError.UNKNOWN, body);
			break;
		}
		}
		return error;
	}
    
	/**
	 * Returns a connection whose body is already written for POST and PUT, so the caller only
	 * reads the response; null params mean no query at all, for any method.
	 */
	private HttpsURLConnection openConnection(Target target, URL url, boolean authenticate, String user, String passw, Map<String, String> params, Method method) throws PMError {
		HttpsURLConnection con = null;
		String query = null;
		if (params != null) {
			query = UrlQueryBuilder.buildQueryString(params);
		}
		// Runs before the connection is created, so the keep-alive property is already in place
		// when it opens.
		configureKeepAlive();
		String query_url = query;
		// For GET and DELETE, query string Q turns base URL U into U?Q and the URL is rebuilt; an
		// invalid result throws PMError before any connection exists.
		if (query != null && (method == Method.GET || method == Method.DELETE)) {
			query_url = url.toString() + "?" + query;
			url = toUrl(query_url);
		}
		try {
			// The cast needs an https URL. Any other scheme throws here, and with con still null,
			// buildError reports an IO error.
			con = (HttpsURLConnection) url.openConnection();
			TlsConfigurator.configure(con);
			con.setConnectTimeout(CONNECT_TIMEOUT_MS);
			con.setRequestMethod(method.name());
			if (authenticate) {
				setBasicAuth(con, user, passw);
			}
			// setDoOutput must be set before getOutputStream, which throws otherwise.
			if (query != null && method != Method.GET && method != Method.DELETE) {
				con.setDoOutput(true);
				con.getOutputStream().write(query.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			throw buildError(con, e, target);
		}
		return con;
	}

	private static URL toUrl(String urlString) throws PMError {
		try {
			return new URL(urlString);
		} catch (MalformedURLException e) {
			// Turns a malformed address into an internal PMError that quotes the address, so
			// callers handle a single exception type.
			throw new PMError(PMError.Type.INTERNAL, "Internal error #1: Invalid address \"" + urlString + "\"");
		}
	}

	private static void setBasicAuth(HttpURLConnection c, String user, String passw) throws UnsupportedEncodingException {
		String credentials = user + ":" + passw;

		// Builds the Basic header from user:passw encoded in UTF-8; NO_WRAP keeps the Base64 on
		// one line, because a line break would corrupt the header value.
		c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
	}

	/**
	 * Disables HTTP keep-alive on SDK versions below 10.
	 */
	private static void configureKeepAlive() {
		try {
			// GINGERBREAD_MR1 is SDK 10. With SDK "8" the check fails and keep-alive is turned off
			// JVM-wide, while SDK 10 or later, or an unparsable value, leaves the property
			// unchanged. Nothing in this class sets it back.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * Builds a diagnostic log from what can still be read from the connection: the status, the
	 * error body and, for SAFE_STORE, the parsed error response. It then adds the exception's
	 * class and stack trace. Each read is guarded on its own, so one failing read does not hide
	 * the others.
	 */
	private static PMError buildError(HttpsURLConnection con, Exception e, Target target) {
		int hcode = 0;
		String httpbody = null;
		SafeStoreErrorResponse sse = null;

		StringBuffer sb = new StringBuffer();
		if (con != null) {
			try {
				hcode = con.getResponseCode();
				sb.append("HTTP Status code:" + hcode + ";\n");
			} catch (Exception ex) {
				// Intentionally ignored
			}
			try {
				httpbody = StreamUtils.readString(con.getErrorStream());
				sb.append("HTTP Body:" + httpbody + ";\n");
			} catch (Exception ex) {
				// Intentionally ignored
			}
			if (target == Target.SAFE_STORE) {
				try {
					sse = ResponseParser.parseResponse(httpbody, SafeStoreErrorResponse.class, false);
					sb.append("HTTP Body:" + httpbody + ";\n");
				} catch (Exception ex) {
					// Intentionally ignored
				}
			}
		}
		if (e != null) {
			sb.append("Exception:" + e.getClass().getName() + ";\n");
			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			sb.append("Stacktrace" + writer.toString() + ";\n");
		}
		String log = sb.toString();
		// A status code or a non-empty error body means the server answered, so the error is typed
		// by target. A failure that leaves status 0 and no body, for example when con is null,
		// gives PMError.Type.IO.
		if (hcode > 0 || (!(httpbody == null || httpbody.isEmpty()))){
			if (target == Target.BRIDGE) {
				return new PMError(PMError.BridgeError.UNKNOWN, log);
			} else if (target == Target.SAFE_STORE) {
				// Only a parsed body with the blocked flag gives SAFE_STORE_BLOCKED; an unparsable
				// or missing body counts as an incorrect password.
				if (sse != null && sse.isBlocked()) {
					return new PMError(PMError.SafeStoreError.SAFE_STORE_BLOCKED, log);
				}
				return new PMError(PMError.SafeStoreError.SAFE_STORE_INCORRECT_PASSWORD, log);
			} else {
				return new PMError(PMError.Type.API, log);
			}	
		}
		return new PMError(PMError.Type.IO, log);
	}
}
