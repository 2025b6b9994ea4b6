/*
 * Performs one HTTP GET and packs its outcome into a ResponseData whose status tells callers
 * whether the call succeeded or how it failed. request builds a fresh DefaultHttpClient for each
 * call through createClient and newClient. It then sets the caller's headers and, when cookie auth
 * is on, the stored cookies and the NEO_SES session cookie. After executing, it shuts the client
 * down and saves the cookies it received. The static sharedClient and cancelled fields are shared
 * by all callers, and sharedClient also marks the shared path as busy.
 */
package com.nhn.android.neoid.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.connection.ResponseData.ResponseDataStat;
import com.nhn.android.neoid.data.NeoIdConfig;
import com.nhn.android.neoid.util.CookieUtil;
import com.nhn.android.neoid.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Do network connection.
 * 
 */
public class CommonConnection {
	
	/**
	 * request sets this during its synchronized setup and clears it after shutdown; while it is
	 * non-null, every other non-isolated request gets BUSY instead of waiting.
	 */
	protected static DefaultHttpClient sharedClient;
	/**
	 * Reset to false at the start of each request; if it is true once the client has been shut
	 * down, request discards the result, returns CANCEL and skips saving cookies.
	 */
	protected static boolean cancelled;

	/**
	 * request url & get response text
	 * 
	 * @param strRequestUrl
	 *            : request url
	 */
	public static ResponseData request(Context context, String strRequestUrl,
			String userAgent, Map<String, String> headers) {
		// Takes the shared client, so a second call made while one is still running returns BUSY
		// at once.
		return request(context, strRequestUrl, userAgent, headers, false);
	}
	/**
	 * @param isolateClient If this parameter is false, HttpClient is shared. So only
	 * one thread can use this method.
	 */
	public static ResponseData request(Context context, String requestUrl,
			String userAgent, Map<String, String> headers, boolean isolateClient) {
		ResponseData responseData = new ResponseData(requestUrl);
		List<String> receivedCookies = new ArrayList<String>();
		DefaultHttpClient httpClient = null;
		
		HttpGet httpRequest;
		HttpResponse response = null;
		
		// The busy check and the claim on sharedClient happen under the class lock, so two threads
		// can't both see it null and both take it.
		synchronized (CommonConnection.class) {
			if (!isolateClient && sharedClient != null) {
				responseData.setStatus(ResponseDataStat.BUSY,
						"HttpClient already in use.");
				return responseData;
			}
			if (NeoIdConfig.debug) {
				Log.d("NeoIdSDK|CommonConnection", "request url : " + requestUrl);	
			}			
			// A null or empty URL stops here with URL_ERROR before any client is built, leaving
			// sharedClient null for the next caller.
			if (requestUrl == null || requestUrl.length() == 0) {
				responseData.setStatus(ResponseDataStat.URL_ERROR,
						"strRequestUrl is null");
				return responseData;
			}
			// create the HttpClient with the user agent
			if (isolateClient) {
				// A non-empty userAgent wins; otherwise the device user agent from DeviceInfo is
				// used.
				if (userAgent != null && userAgent.length() > 0)
					httpClient = CommonConnection.createClient(userAgent);
				else
					httpClient = CommonConnection.createClient(context);
			} else {
				if (userAgent != null && userAgent.length() > 0)
					sharedClient = CommonConnection.createClient(userAgent);
				else
					sharedClient = CommonConnection.createClient(context);
			}
			cancelled = false;
		}
		
		try {
			httpRequest = new HttpGet(requestUrl);
			// set header
			if (headers != null) {
				for (String key : headers.keySet()) {
					// Entries with an empty key or an empty value are skipped, so they never reach
					// the request.
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(headers.get(key))) {
						httpRequest.removeHeaders(key); // 동일한 header 가 있으면 삭제
						httpRequest.setHeader(key, headers.get(key));
						
						if (NeoIdConfig.debug) {
							Log.d("NeoIdSDK|CommonConnection", "header:key=" + key + ",value=" + headers.get(key));
						}
					}
				}
			}

			// set cookie
			if (NeoIdConfig.useCookieAuth) {
				// Stored cookies for the URL are added only when the caller did not pass a
				// non-empty Cookie header, with the key matched in any letter case.
				if (!hasCookieEntry(headers)) {
					String strCookies = CookieUtil.getCookieHeader(requestUrl);
					if (!TextUtils.isEmpty(strCookies)) {
						httpRequest.setHeader("Cookie", strCookies);
					}
				}

				// setHeader replaces any Cookie header set above, so when no NEO_SES= is present
				// the request carries only the session cookie; with an empty token the earlier
				// header stays.
				if (!hasSessionCookie(httpRequest)) {
					String sessionToken = NeoIdSdkManager.getSessionToken();
					if (!TextUtils.isEmpty(sessionToken)) {
						httpRequest.setHeader("Cookie", "NEO_SES=" + sessionToken);
					}
				}
			}
			
			// execute http method
			if (isolateClient) {
				response = httpClient.execute(httpRequest);
			} else {
				response = sharedClient.execute(httpRequest);
			}
		} catch (ConnectTimeoutException e) {
			// request connect fail
			responseData.setStatus(ResponseDataStat.CONNECTION_TIMEOUT,
					e.getMessage());
			e.printStackTrace();
		} catch (SSLPeerUnverifiedException e) {
			// request connect fail
			responseData.setStatus(ResponseDataStat.NO_PEER_CERTIFICATE,
					e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			// request connect fail
			responseData.setStatus(ResponseDataStat.CONNECTION_FAIL,
					e.getMessage());
			e.printStackTrace();
		}

		// response stays null when execute threw, so the status set by the catch is kept and
		// receivedCookies stays empty.
		if (response != null) {
			try {
				// set contents
				receivedCookies = CookieUtil.getCookies(response);
				responseData.setResponse(response, receivedCookies);
			} catch (Exception e) {
				// set response fail
				responseData
						.setStatus(
								ResponseDataStat.FAIL,
								"setResponseData() on request() failed :"
										+ e.getMessage());
				e.printStackTrace();
			}
		}
		// Each client serves a single request and is shut down here whether the call succeeded or
		// not.
		try {
			// release HttpClient
			if (isolateClient) {
				httpClient.getConnectionManager().shutdown();
			} else {
				sharedClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// close HttpClient fail
			e.printStackTrace();
		} finally {
			// Clearing sharedClient in finally frees the shared slot even when shutdown throws, so
			// later shared requests don't keep getting BUSY.
			if (!isolateClient) {
				sharedClient = null;
			}
		}
		
		// Checked after cleanup so the client is released first; the new ResponseData drops any
		// content or error gathered so far.
		if (cancelled) {
			responseData = new ResponseData(requestUrl);
			responseData.setStatus(ResponseDataStat.CANCEL, "User cancel");
			return responseData;
		}

		// save cookie
		if (NeoIdConfig.useCookieAuth) {
			// An interrupt while saving marks the result FAIL even though the HTTP call itself may
			// have succeeded.
			try {
				CookieUtil.saveCookies(requestUrl, receivedCookies);
			} catch (InterruptedException e) {
				// save cookie fail
				responseData.setStatus(ResponseDataStat.FAIL,
						"setCookie() failed :" + e.getMessage());
				e.printStackTrace();
			}
		}

		return responseData;
	}

	/**
	 * True when a header named cookie in any letter case has a non-empty value containing
	 * NEO_SES=; for example, "a=1; NEO_SES=xyz" counts.
	 */
	private static boolean hasSessionCookie(HttpGet httpRequest) {
		Header[] headers = httpRequest.getAllHeaders();

		if (headers != null) {
			for (Header h : headers) {
				String key = h.getName();
				String value = h.getValue();
				if (key.equalsIgnoreCase("cookie") && !TextUtils.isEmpty(value) && value.contains("NEO_SES="))
					return true;
			}
		}
		return false;
	}

	/**
	 * True only if the caller's map has a cookie key in any letter case with a non-empty value; a
	 * null map gives false through findCookieKey.
	 */
	private static boolean hasCookieEntry(Map<String,String> headers) {
		String cookieHeaderKey = findCookieKey(headers);
		if (TextUtils.isEmpty(cookieHeaderKey)) {
			return false;
		} else {
			String cookieValue = headers.get(cookieHeaderKey);
			return !TextUtils.isEmpty(cookieValue);
		}
	}

	/**
	 * Returns the map's own spelling of the first key equal to cookie ignoring case, so that
	 * hasCookieEntry can look up its value; returns null when there is none or headers is null.
	 */
	private static String findCookieKey(Map<String,String> headers) {
		if (headers != null) {
			for (String key : headers.keySet()) {
				if ("cookie".equalsIgnoreCase(key))
					return key;
			}
		}
		return null;
	}
	
	public static DefaultHttpClient createClient(Context context) {
		return createClient(DeviceInfo.getInstance().getUserAgent(context));
	}

	/**
	 * The user agent is stored as the client parameter http.useragent, so it applies to every
	 * request this client sends.
	 */
	protected static DefaultHttpClient createClient(String userAgent) {
		// new HttpClient
		DefaultHttpClient httpClient = newClient();

		// set user agent
		httpClient.getParams().setParameter("http.useragent", userAgent);
		if (NeoIdConfig.debug) {
			Log.d("NeoIdSDK|CommonConnection", "user-agent:" + userAgent);
		}

		return httpClient;
	}

	/**
	 * All three timeouts use the same NeoIdConfig.TIMEOUT value, in milliseconds.
	 */
	private static DefaultHttpClient newClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, NeoIdConfig.TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, NeoIdConfig.TIMEOUT);
		// Set the timeout in milliseconds used when retrieving a
		// Connection from the ClientConnectionManager
		ConnManagerParams.setTimeout(httpParameters, NeoIdConfig.TIMEOUT);

		return httpClient;
	}
}
