/*
 * Wraps a response body, parsing it as JSON and taking its "code" field as the application result
 * code. isSuccess needs both an HTTP statusCode of 200 and a code of 0.
 */
package com.dorteto.adv.library.common.http;

import android.text.TextUtils;

import com.dorteto.adv.library.common.utils.IJsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class HttpResponse2 {
	private JSONObject json;


	public String message;
	public int code = -1;
	/**
	 * No constructor sets this, so the caller must assign it, or isSuccess stays false.
	 */
	public int statusCode = -1;
	private String errorMessage;

	public JSONObject getJson() {
		return json;
	}


	private String rawBody;
	private Map<String, String> headers;

	public HttpResponse2(String body) {
		rawBody = body;
		// Empty bodies or bodies starting with "<html>" stay unparsed, leaving json null and code
		// at -1.
		if (!TextUtils.isEmpty(body) && !body.startsWith("<html>")) {
			JSONObject json = IJsonUtil.newJSONObject(body);
			if (json != null) {
                // A missing or null "code" counts as 0, so a JSON body without it succeeds once
                // statusCode is 200.
                if (!json.isNull("code")) {
                    code = IJsonUtil.getInt("code", json);
                } else {
                    code = 0;
                }
			    this.json = json;
			}
		}
	}

	public HttpResponse2(int code) {
		this.code = code;
	}

	public HttpResponse2(Map<String, String> headers, String body) {
		this(body);
		this.headers = headers;
	}

	public boolean isSuccess() {
        return 200 == statusCode && code == 0;
    }

	public String getErrorMessage() {
		return errorMessage;
	}
}
