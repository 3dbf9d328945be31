/*
 * Sends one HTTP request through the Apache HttpClient and wraps the outcome in an HttpResponse2.
 * request picks doGet or doPost from the request method, and both build a fresh client with the
 * request's timeout, add the caller's headers, execute, and copy the response headers and status
 * code. The response body is read only for cacheable requests. Any exception becomes an error
 * HttpResponse2 rather than propagating, and the client's connection manager is shut down on every
 * path.
 */
package com.dorteto.adv.library.common.http;

import com.dorteto.adv.library.common.utils.AdLog;
import com.dorteto.adv.library.common.utils.INetworkUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求
 */
public class HttpUtil {

	/**
	 * 默认http请求
	 * @param request 请求参数
	 * @return 结果
	 */
	public static HttpResponse2 request(HttpRequest request) {
		// The comparison is exact and case-sensitive, so "get", null or any other method all go to
		// doPost.
		if ("GET".equals(request.getRequestMethod())) {
			return doGet(request);
		}
		return doPost(request);
	}

	/**
	 * Post方式http请求
	 * @param request 请求参数
	 * @return 结果
	 */
	public static HttpResponse2 doPost(HttpRequest request) {
		Map<String, String> headerParams = request.getHeaders();
		Object postParams = request.getBody();
		String linkUrl = request.getUrl();
		
		AdLog.w("HttpUtil", "http--linkUrl:" + linkUrl);

		DefaultHttpClient httpClient = null;
		try {
			
			BasicHttpParams httpParams = new BasicHttpParams();
			// Used in milliseconds for both connecting and reading, so 30000 is 30 s. A positive
			// getTimeout() value replaces it: 5000 gives 5 s for each.
			int timeout = 30000;
			if (request.getTimeout() > 0) {
				timeout = request.getTimeout();
			}
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost(linkUrl);

			HttpResponse2 httpResponse = null;
			Map<String, String> responseHeader = null;
			String responseBody = null;

			// 打印请求参数
			StringBuffer reqStr = new StringBuffer();
			// A String body is sent as "content=" plus its URL-encoded text, labelled
			// application/json. A List is sent as a UTF-8 form. Any other body type leaves the
			// POST without an entity.
			if(postParams instanceof String){
				
				String postParamsStr = String.valueOf(postParams);
				reqStr.append(postParamsStr);
				
				StringEntity postEntity = new StringEntity("content=" +URLEncoder.encode(postParamsStr), "UTF-8");
				postEntity.setContentType("application/json");
				httpPost.setEntity(postEntity);
				
			} else if (postParams instanceof List) {
				// The cast is unchecked; an element that is not a NameValuePair fails while
				// building the entity, and the catch block turns that into an error response.
				@SuppressWarnings("unchecked")
				List<NameValuePair> params = (List<NameValuePair>) postParams;
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				if (params == null || params.size() == 0) {
					
				} else {
					for (NameValuePair nameValuePair : params) {
						reqStr.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue() + "; ");
					}
				}
			}
			// The request body is logged before the headers are added, and the URL was logged
			// before the client was built, so these lines appear even if execution later fails.
			AdLog.w("HttpUtil", "http--request:" + reqStr.toString());

			// 添加HTTP请求Header参数
			if (headerParams != null) {
				StringBuffer headerStr = new StringBuffer();
				Iterator<Map.Entry<String, String>> iter = headerParams.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					headerStr.append(entry).append("; ");
					httpPost.addHeader(entry.getKey(), entry.getValue());
				}
				AdLog.w("HttpUtil", "http--header:" + headerStr.toString());
			}

			// A non-2xx status does not throw here; it is returned in statusCode like any other
			// status, and only I/O or protocol failures reach the catch block.
			HttpResponse response = httpClient.execute(httpPost);
			
			// 返回Response Header
			Header[] headers = response.getAllHeaders();
			StringBuffer responseHeaderStr = new StringBuffer();
			if (headers != null && headers.length > 0) {
				// The map stays null when the response has no headers. A repeated header name
				// keeps only its last value, since put overwrites earlier ones.
				responseHeader = new HashMap<String, String>();
				for (Header header : headers) {
					responseHeaderStr.append(header.getName()).append("=").append(header.getValue()).append("; ");
					responseHeader.put(header.getName(), header.getValue());
				}
				AdLog.w("HttpUtil", "http--responseHeader: " + responseHeaderStr.toString());
			}

			int statusCode = response.getStatusLine().getStatusCode();
			AdLog.w("HttpUtil", "http--response status code: " + statusCode);
			// When the request is not cacheable the entity is never read, so the caller gets the
			// headers-free response and only the status code.
			if (request.isCacheable()) {
				responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
				httpResponse = new HttpResponse2(responseHeader, responseBody);
				AdLog.w("HttpUtil", "http-(" + request.getContentType() + ")-responseBody(post):" + responseBody);
			} else {
				httpResponse = new HttpResponse2(null);
			}
			httpResponse.statusCode = statusCode;

			return httpResponse;
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			int errorCode = -1;
			// Code 9000 marks a missing network, chosen when the message mentions ENETUNREACH or
			// when INetworkUtils reports no connection. For example, a timeout while online yields
			// code -1, statusCode 404 and a "Connect Fail" log.
			if ((errorMsg != null && errorMsg.contains("ENETUNREACH")) || !isNetworkAvailable()) {
				errorCode = 9000;
			}
			HttpResponse2 errorResponse = new HttpResponse2(errorCode);
			errorResponse.message = errorMsg;
			String failMessage = "Connect Fail \uff0c" + errorMsg;
			if(errorCode == 9000){
				failMessage = "No Net \uff0c" + errorMsg;
			} else {
				errorResponse.statusCode = 404;
			}
			AdLog.e("HttpUtil", "http--response:" + failMessage);
			return errorResponse;
		} finally {
			// Each call owns its client, so shutting down its connection manager releases that
			// call's connections whether the request succeeded or threw.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Get方式http请求
	 * @param request 请求参数
	 * @return 结果
	 */
	public static HttpResponse2 doGet(HttpRequest request) {
		Map<String, String> headerParams = request.getHeaders();
		
		List<NameValuePair> getParams = request.getParams();
		
		
		String linkUrl = request.getUrl();

		DefaultHttpClient httpClient = null;
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			int timeout = 30000;
			if (request.getTimeout() > 0) {
				timeout = request.getTimeout();
			}
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			httpClient = new DefaultHttpClient(httpParams);
			
			// Names and values are appended URL-encoded as UTF-8; base h/p with a=1 and b="x y"
			// becomes h/p?a=1&b=x+y. Empty or null parameters leave the URL unchanged.
			if (getParams != null && getParams.size() != 0) {
                 StringBuffer buf = new StringBuffer();
                 for(int i=0;i<getParams.size();i++){
                     // A null value is turned into the text "null" by String.valueOf before
                     // encoding, so a pair (k, null) adds k=null to the URL.
                     if(i==0){buf.append("?");}else{buf.append("&");} buf.append( URLEncoder.encode(getParams.get(i).getName(), "UTF-8")+"=" + URLEncoder.encode(String.valueOf(getParams.get(i).getValue()), "UTF-8"));
                 }
                 linkUrl+=buf.toString();
            }
			
			HttpGet httpGet = new HttpGet(linkUrl);
			
			// Unlike doPost, the URL is logged after the query string is appended, so the log
			// shows the full address sent.
			AdLog.w("HttpUtil", "http--linkUrl:" + linkUrl);

			HttpResponse2 httpResponse = null;
			Map<String, String> responseHeader = null;
			String responseBody = null;

			// 添加HTTP请求Header参数
			StringBuffer headerStr = new StringBuffer();
			if (headerParams != null) {
				Iterator<Map.Entry<String, String>> iter = headerParams.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					headerStr.append(entry).append("; ");
					httpGet.addHeader(entry.getKey(), entry.getValue());
				}
				AdLog.w("HttpUtil", "http--header:" + headerStr.toString());
			}

			HttpResponse response = httpClient.execute(httpGet);

			// 返回Response Header
			Header[] headers = response.getAllHeaders();
			StringBuffer responseHeaderStr = new StringBuffer();
			if (headers != null && headers.length > 0) {
				responseHeader = new HashMap<String, String>();
				for (Header header : headers) {
					responseHeaderStr.append(header.getName()).append("=").append(header.getValue()).append("; ");
					responseHeader.put(header.getName(), header.getValue());
				}
				AdLog.w("HttpUtil", "http--responseHeader: " + responseHeaderStr.toString());
			}

			int statusCode = response.getStatusLine().getStatusCode();
			AdLog.w("HttpUtil", "http--response status code: " + statusCode);
			if (request.isCacheable()) {
				responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
				httpResponse = new HttpResponse2(responseHeader, responseBody);
				// GET bodies log at debug level, while doPost logs its body as a warning. The
				// status-code, header and error handling match doPost.
				AdLog.d("HttpUtil", "http-(" + request.getContentType() + ")-responseBody(get):" + responseBody);
			} else {
				httpResponse = new HttpResponse2(null);
			}
			httpResponse.statusCode = statusCode;

			return httpResponse;
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			
			int errorCode = -1;
			if ((errorMsg != null && errorMsg.contains("ENETUNREACH")) || !isNetworkAvailable()) {
				errorCode = 9000;
			}
			HttpResponse2 errorResponse = new HttpResponse2(errorCode);
			errorResponse.message = errorMsg;
			String failMessage = "Connect Fail \uff0c" + errorMsg;
			if(errorCode == 9000){
				failMessage = "No Net \uff0c" + errorMsg;
			} else {
				errorResponse.statusCode = 404;
			}
			AdLog.e("HttpUtil", "http--response:" + failMessage);
			return errorResponse;

		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		// Delegates to INetworkUtils. Both request methods call it only after an exception, to
		// choose between the no-network and the connect-failure codes.
		return INetworkUtils.isNetworkAvailable();
	}

}
