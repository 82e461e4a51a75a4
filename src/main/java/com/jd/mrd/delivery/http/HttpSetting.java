/*
 * Describes one request and builds its URL: callers set the host, function id and query params,
 * then creatFinalUrl joins them. The host defaults to the configured server address, and the
 * LinkedHashMap keeps params in insertion order.
 */
package com.jd.mrd.delivery.http;

import com.jd.mrd.common.msg.ClientConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request of the app's HTTP server: host, function id (a path, which may hold its own query),
 * query params and, for a POST, JSON params.
 */
public class HttpSetting {

	private String host = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer);

	private String functionId = "";

	private final Map<String, String> mapParams = new LinkedHashMap<String, String>();

	private JSONObject jsonParams;

	public void setHost(String host) {
		this.host = host;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	/** Values go into the URL as given; callers encode them. */
	public void putMapParams(String key, String value) {
		// Putting an existing key replaces its value but keeps its first position in the query.
		mapParams.put(key, value);
	}

	public JSONObject getJsonParams() {
		return jsonParams;
	}

	public void setJsonParams(JSONObject jsonParams) {
		this.jsonParams = jsonParams;
	}

	/**
	 * Fixed at false in this class; only an override can report true.
	 */
	public boolean isPost() {
		return false;
	}

	public boolean isImgrequest() {
		return false;
	}

	/**
	 * host + "/" + functionId (one "/" between them) + the map params after "?", or after "&" when the
	 * function id already holds a query. The same URL however often it is called.
	 */
	public String creatFinalUrl() {
		StringBuilder url = new StringBuilder(host.replaceAll("/+$", ""));
		url.append('/').append(functionId.replaceAll("^/+", ""));
		char separator = functionId.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> e : mapParams.entrySet()) {
			url.append(separator).append(e.getKey()).append('=').append(e.getValue());
			separator = '&';
		}
		return url.toString();
	}
}
