/*
 * Runs the login-related API calls. Each public method gets a URL and headers from the SDK
 * connection manager, then executeRequest sends them through CommonConnection.request on the
 * shared client. executeRequest turns the ResponseData into a NeoIdApiResponse. Successful
 * responses are parsed by the SDK store according to the given NeoIdApiType; every other outcome
 * becomes a response with an error code picked from the HTTP status code or the connection status.
 */
package com.nhn.android.neoid.connection;

import android.content.Context;
import android.util.Log;

import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.connection.ResponseData.ResponseDataStat;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiResponse;
import com.nhn.android.neoid.data.NeoIdApiType;
import com.nhn.android.neoid.data.NeoIdConfig;
import com.nhn.android.neoid.data.NeoIdErrorCode;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NeoIdLoginConnection extends CommonConnection {
	
	/**
	 * Passes no headers, so only cookie handling in CommonConnection adds any.
	 */
	public static NeoIdApiResponse callFinish(Context context, String finishRequestUrl) {
		return executeRequest(context, NeoIdApiType.CALL_FINISH_URL, finishRequestUrl, null);
	}
	// login by token
	public static NeoIdApiResponse tokenLogin(Context context, String clientId,
			List<NeoIdApiRequestData> fields) {
		String url = NeoIdSdkManager.getConnectionManager().getTokenLoginUrl(context, clientId, fields);
		Map<String,String> headers = NeoIdSdkManager.getConnectionManager().getTokenLoginHeaders(context, clientId, fields);
		
		return executeRequest(context, NeoIdApiType.TOKEN_LOGIN, url, headers);
	}

	// login by guest
	public static NeoIdApiResponse guestLogin(Context context, String clientId,
			List<NeoIdApiRequestData> fields) {
		String url = NeoIdSdkManager.getConnectionManager().getGuestLoginUrl(context, clientId, fields);
		Map<String,String> headers = NeoIdSdkManager.getConnectionManager().getGuestLoginHeaders(context, clientId, fields);

		return executeRequest(context, NeoIdApiType.GUEST_LOGIN, url, headers);
	}
	
	/**
	 * 토큰을 게스트로 매핑한다.
	 */
	public static NeoIdApiResponse mapTokenToGuest(Context context, String clientId,
			List<NeoIdApiRequestData> fields) {
		// Headers come from getMapTokenHeaders, built from the same client id and fields as the
		// URL.
		String url = NeoIdSdkManager.getConnectionManager().getMapTokenToGuestUrl(context, clientId, fields);
		Map<String,String> headers = NeoIdSdkManager.getConnectionManager().getMapTokenHeaders(context, clientId, fields);

		return executeRequest(context, NeoIdApiType.MAP_TOKEN_TO_GUEST, url, headers);
	}

	/**
	 * Passes a null user agent, so the device user agent is used, and takes the shared client, so
	 * a login call made while another is running gets BUSY and ends as ERROR_NO_CATAGORIZED.
	 */
	private static NeoIdApiResponse executeRequest(Context context, NeoIdApiType requestCode, String url, Map<String,String> headers) {
		// execute http request, get response body
		ResponseData responseData = CommonConnection.request(context, url, null, headers);

		// Only a SUCCESS status is handed to the store, which parses the body according to
		// requestCode.
		if (responseData.stat.equals(ResponseDataStat.SUCCESS)) {
			NeoIdApiResponse neoidResult;
			try {
				neoidResult = NeoIdSdkManager.getStore().parse(requestCode, responseData);
			} catch (JSONException e) {
				if (NeoIdConfig.debug && responseData != null) {
					Log.d("NeoIdSDK|NeoIdLoginConnection", "content:" + responseData.content);
				}
				e.printStackTrace();
				// A body that can't be parsed as the expected JSON gives
				// CLIENT_ERROR_PARSING_FAIL, and the raw content is kept for the caller.
				neoidResult = new NeoIdApiResponse(requestCode, responseData.url, 
						responseData.content, NeoIdErrorCode.CLIENT_ERROR_PARSING_FAIL);
			}
			return neoidResult;
		} else if (responseData.statusCode == 503) {
			return new NeoIdApiResponse(requestCode, responseData.url, 
					responseData.content, NeoIdErrorCode.SERVER_ERROR_TEMPORARILY_UNAVAILABLE);
		} else if (responseData.statusCode == 500) {
			return new NeoIdApiResponse(requestCode, responseData.url, 
					responseData.content, NeoIdErrorCode.SERVER_ERROR_SERVER_ERROR);
		} else if (responseData.stat.equals(ResponseDataStat.CONNECTION_TIMEOUT)
				|| responseData.stat.equals(ResponseDataStat.CONNECTION_FAIL)) {
			// Timeouts and general connection failures share one client-side connection error
			// code.
			return new NeoIdApiResponse(requestCode, responseData.url, 
					responseData.content, NeoIdErrorCode.CLIENT_ERROR_CONNECTION_ERROR);
		} else if (responseData.stat.equals(ResponseDataStat.NO_PEER_CERTIFICATE)) {
			return new NeoIdApiResponse(requestCode, responseData.url, 
					responseData.content, NeoIdErrorCode.CLIENT_ERROR_CERTIFICATION_ERROR);
		} else {
			// BUSY, URL_ERROR, CANCEL, FAIL and any other status end here; for example, a failed
			// cookie save after a 200 response arrives as FAIL and lands in this branch.
			return new NeoIdApiResponse(requestCode, responseData.url, 
					responseData.content, NeoIdErrorCode.ERROR_NO_CATAGORIZED);
		}
	}
}
