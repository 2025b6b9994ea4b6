package com.nhn.android.neoid.connection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one CommonConnection request: a transport status, the HTTP status code, the body and
 * the cookies received.
 */
public class ResponseData {

	public enum ResponseDataStat {
		SUCCESS, FAIL, BUSY, CANCEL, URL_ERROR, CONNECTION_TIMEOUT, CONNECTION_FAIL, NO_PEER_CERTIFICATE
	}

	/** The requested URL; NeoIdApiResponse keeps it as the request tag. */
	public String url;
	public ResponseDataStat stat = ResponseDataStat.FAIL;
	public String message;
	public int statusCode = -1;
	public String content;
	public List<String> cookies = new ArrayList<String>();

	public ResponseData(String url) {
		this.url = url;
	}

	public void setStatus(ResponseDataStat stat, String message) {
		this.stat = stat;
		this.message = message;
	}

	/**
	 * Reads the status code and the body as UTF-8. Only HTTP 200 counts as SUCCESS.
	 */
	public void setResponse(HttpResponse response, List<String> receivedCookies) throws IOException {
		statusCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		content = (entity != null) ? EntityUtils.toString(entity, "UTF-8") : null;
		if (receivedCookies != null) {
			cookies = receivedCookies;
		}
		if (statusCode == 200) {
			setStatus(ResponseDataStat.SUCCESS, null);
		} else {
			setStatus(ResponseDataStat.FAIL, "HTTP " + statusCode);
		}
	}
}
