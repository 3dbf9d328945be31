/*
 * Describes one HTTP call as data: URL, method, MIME type, headers, an ordered list of name and
 * value parameters, timeout, retry count, a cancel flag and an optional callback. The parameters
 * can be read as a list, a JSON object or string, or a map. getBody chooses the list while
 * paramType keeps its default and the JSON string otherwise. requestBefore and requestAfter
 * forward to the listener only when one is set, so whatever runs the request calls them around the
 * exchange.
 */
package com.dorteto.adv.library.common.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpRequest {
	private String url;
	private String contentType;
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * POST unless the one-argument constructor or setRequestMethod replaces it.
	 */
	private String requestMethod = "POST";

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	//connect and read timeout in ms, 0 for the default
	private int timeout = 0;

	//parameter type
	private String paramType = "NameValuePair";

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Set post mode or get mode
	 *
	 * @param requestMethod POST || GET
	 */
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	/**
	 * Set up MIME type
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return MIME type
	 */
	public String getContentType() {
		return contentType;
	}

	public HttpRequest(String requestMethod) {
		setRequestMethod(requestMethod);
	}

	public HttpRequest() {
	}

	protected RequestCallback listener;

	public void setListener(RequestCallback listener) {
		this.listener = listener;
	}

	/**
	 * Insertion order is kept and duplicate names are allowed.
	 */
	protected List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void addParam(String key, String value) {
		try {
			params.add(new BasicNameValuePair(key, value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The router's API name, sent as the "method" parameter.
	 */
	public void setApiMethod(String apiMethod) {
		// Calling this twice adds two "method" entries, and the JSON and map views then keep only
		// the later value.
		addParam("method", apiMethod);
	}

	public void putHeader(String key, String value) {
		this.headers.put(key, value);
	}


	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getParamsJsonString() {
		JSONObject jsonObject = this.toJsonObject();
		return jsonObject.toString();
	}

	/**
	 * Later entries overwrite earlier ones with the same name, so parameters a=1 then a=2 give
	 * {"a":"2"}. An exception stops the loop but still returns what was added so far.
	 */
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (params != null && !params.isEmpty()) {
				for (NameValuePair param : params) {
					jsonObject.put(param.getName(), param.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * This uses the same overwrite rule as toJsonObject, so duplicate names keep the last value.
	 */
	public Map<String, String> toParamMap() {
		Map<String, String> paramMap = new HashMap<>();
		try {
			if (params != null && !params.isEmpty()) {
				for (NameValuePair param : params) {
					paramMap.put(param.getName(), param.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramMap;
	}

	public List<NameValuePair> getParams() {
		return params;
	}


	public boolean cancelled;
	/**
	 * Starts at 2 and is public, so the caller may change it directly.
	 */
	public int retryTimes = 2;

	public Object getBody() {
		// With the default paramType this returns the live list itself, not a copy.
		if (paramType == "NameValuePair") {
			return getParams();
		} else {
			return getParamsJsonString();
		}
	}


	/**
	 * Only set here and read by isCacheable.
	 */
	private boolean cacheable = true;
	protected Future<?> future;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	public void requestBefore() {
		if (listener != null) {
			listener.requestBefore();
		}
	}

	public void requestAfter(HttpResponse2 response) {
		if (listener != null) {
			listener.requestAfter(response);
		}
	}

	public boolean isCacheable() {
		return cacheable;
	}

}
