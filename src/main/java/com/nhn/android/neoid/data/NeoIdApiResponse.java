/*
 * Holds the outcome of one API call (type, request tag, raw content, error code, description and
 * parsed key/value map) and, while being constructed, updates the stored token and guest ids
 * through NeoIdPreferenceManager. Both constructors end by calling applyTokenChanges, so creating
 * a response writes preferences using the context from NeoIdSdkManager.getContext(). The first
 * constructor takes an error code directly and never stores values from a map, only clears them.
 * The second takes the server's code string, resolved by NeoIdErrorCode.fromString, and the map
 * NeoIdContentParser builds from rtn_data.
 */
package com.nhn.android.neoid.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.neoid.NeoIdSdkManager;

import java.util.HashMap;
import java.util.Map;

public class NeoIdApiResponse
{
	private NeoIdApiType apiType;
	private String requestTag;
	private String content;
	private NeoIdErrorCode errorCode;
	private String errorDesc;
	/**
	 * This empty map is kept only by the first constructor; the second replaces it with its info
	 * argument, which may be null.
	 */
	private Map<String,String> responseMap = new HashMap<String, String>();

	public NeoIdApiResponse(NeoIdApiType apiType, String requestTag, String content, NeoIdErrorCode errorCode)
	{
		this.apiType = apiType;
		this.requestTag = requestTag;
		this.content = content;
		this.errorCode = errorCode;
		// errorCode must not be null here, since its description is read immediately.
		this.errorDesc = errorCode.getDesc();
		
		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "NeoIdApiResponse no returndata, apitype:" + apiType);
		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "NeoIdApiResponse no returndata, errorCode:" + errorCode);
		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "NeoIdApiResponse no returndata, errorDescription:" + errorDesc);

		// With a null map, applyTokenChanges can only clear stored values, never store a new
		// token.
		Map<String,String> info = null;
		applyTokenChanges(apiType, errorCode, info);
	}
	
	public NeoIdApiResponse(NeoIdApiType apiType, String requestTag, String content, String errorDescription, String errorCode, Map<String,String> info)
	{
		this.apiType = apiType;
		this.requestTag = requestTag;
		this.content = content;
		// A null or empty code string resolves to NONE, so a response without rtn_cd is handled as
		// a success.
		this.errorCode = NeoIdErrorCode.fromString(errorCode);
		this.errorDesc = errorDescription;
		this.responseMap = info;

		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "NeoIdApiResponse apitype:" + apiType);
		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "NeoIdApiResponse errorCode:" + this.errorCode);
		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "NeoIdApiResponse errorDescription:" + this.errorDesc);
		
		applyTokenChanges(apiType, this.errorCode, this.responseMap);
	}
	
	@Override
	public String toString()
	{
		return "content:" + content;
	}

	
	private void applyTokenChanges(NeoIdApiType apiType, NeoIdErrorCode errorCode, Map<String,String> info)
	{
		// A new manager per call is cheap: its constructor reuses the SharedPreferences opened by
		// the first instance.
		Context ctx = NeoIdSdkManager.getContext();
		NeoIdPreferenceManager prefs = new NeoIdPreferenceManager(ctx);
		
		// Code 920 clears the token and guest ids for any API type, and the type-specific branches
		// below still run afterwards.
		if (NeoIdErrorCode.SERVER_ERROR_UNAUTHORIZED.equals(errorCode))
		{
			prefs.setAccessToken("");
			prefs.setGuestId("");
			prefs.setGuestIdNo("");
            if (NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "unauthorized / token deleted, "+NeoIdSdkManager.getTokenState());
		}

		// 회원토큰 폐기함수 호출
		if (NeoIdApiType.REVOKE_TOKEN.equals(apiType))
		{
			prefs.setAccessToken("");
			prefs.setGuestId("");
			prefs.setGuestIdNo("");
            if (NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "revoke token / token deleted, "+NeoIdSdkManager.getTokenState());
		}
		else if (NeoIdApiType.MAP_TOKEN_TO_GUEST.equals(apiType)) // 토큰to게스트api 호출결과
		{
			// An existing-user result (120) clears everything, while success clears only the guest
			// ids so that a token from info below can take the place of the guest session.
			if (NeoIdErrorCode.SERVER_ERROR_EXIST_USER.equals(errorCode))
			{
				prefs.setAccessToken("");
				prefs.setGuestId("");
				prefs.setGuestIdNo("");
	            if (NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "map token api fail(exist user)! / idno, token deleted, "+NeoIdSdkManager.getTokenState());
			}
			else if (NeoIdErrorCode.NONE.equals(errorCode))
			{
				prefs.setGuestIdNo("");
				prefs.setGuestId("");
	            if (NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "map token api success! / idno deleted, "+NeoIdSdkManager.getTokenState());
			}

			// access_token is preferred and token is the fallback, e.g. {"token":"abc"} stores
			// abc; empty values leave the stored token and token type as they were.
			if (info != null)
			{
				String key = null;

				// access_token이 없으면 token 값을 사용
				String tokenType = info.get("token_type");
				key = info.get("access_token");
				if (TextUtils.isEmpty(key))
					key = info.get("token");
				if (!TextUtils.isEmpty(key))
					prefs.setAccessToken(key);

				if (!TextUtils.isEmpty(tokenType))
					prefs.setTokenType(tokenType);

			}// end of if-info != null
		} // end of if-MAP_TOKEN_TO_GUEST
		else if (NeoIdApiType.TOKEN_LOGIN.equals(apiType) || NeoIdApiType.ID_LOGIN.equals(apiType) || NeoIdApiType.CALL_FINISH_URL.equals(apiType))
		{
			// Token login, id login and finish-url calls drop the guest ids on success; the token
			// from info is stored whatever the error code.
			if (NeoIdErrorCode.NONE.equals(errorCode))
			{
				prefs.setGuestIdNo("");
				prefs.setGuestId("");
	            if (NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdApiResponse", "login success! / idno deleted, "+NeoIdSdkManager.getTokenState());
			}
			
			if (info != null)
			{
				String key = null;
				
				String tokenType = info.get("token_type");
				key = info.get("access_token");
				if (TextUtils.isEmpty(key))
					key = info.get("token");
				// Written only when non-empty: if info has neither key, the existing token is kept.
				if (!TextUtils.isEmpty(key))
					prefs.setAccessToken(key);
				if (!TextUtils.isEmpty(tokenType))
					prefs.setTokenType(tokenType);
			}// end of if-info != null
		}
		else if(NeoIdApiType.GUEST_LOGIN.equals(apiType) && info != null)
		{
			// For guest login the error code is not checked: idNo and id are written as given,
			// even when missing from info, while token and token type are written only when
			// non-empty.
			String idNo =info.get("idNo");
			String guestId =info.get("id");
			String tokenType = info.get("token_type");
			String key = info.get("access_token");
			if (TextUtils.isEmpty(key)) key = info.get("token");
			
			prefs.setGuestIdNo(idNo);
			prefs.setGuestId(guestId);
			if (!TextUtils.isEmpty(key))
				prefs.setAccessToken(key);
			if (!TextUtils.isEmpty(tokenType))
				prefs.setTokenType(tokenType);
		}		
	}
	
	
	public NeoIdErrorCode getErrorCode()
	{
		return errorCode;
	}
	
	public String getErrorDesc()
	{
		return errorDesc;
	}
	
	public String getTag()
	{
		return requestTag;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public Map<String,String> getResponseMap()
	{
		// Can be null when the second constructor received a null map.
		return responseMap;
	}
}
