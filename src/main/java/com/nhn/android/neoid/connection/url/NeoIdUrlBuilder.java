/*
 * Builds the request URLs and header maps for the token login, guest login and token-to-guest
 * calls by splitting a list of request data items into header-placed and body-placed entries. Body
 * entries, together with clientId and the device values os, lang and mcc, become the query string
 * (via buildQueryString from BaseUrlBuilder) appended to the URL that NeoIdApiType supplies.
 * Header entries come back separately from the get...Headers methods. The builder holds no state,
 * so URL and header calls can be made in any order with the same list.
 */
package com.nhn.android.neoid.connection.url;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.neoid.util.DeviceInfo;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeoIdUrlBuilder extends BaseUrlBuilder
{
	// Header에 들어갈 Parmeters
	private Map<String,String> getHeaderParams(List<NeoIdApiRequestData> sources)
	{
		// A null list yields null rather than an empty map, so the header getters also return null
		// in that case.
		if(sources == null) return null;
		
		Map<String,String> paramMap = new HashMap<String, String>();
		for(NeoIdApiRequestData source : sources)
		{
			// Keys go into a HashMap, so when two header entries share a key the later one in the
			// list wins.
			if(source.isPlacedInHeader()) paramMap.put(source.getKey(), source.getValue());
		}
		
		return paramMap;
	}
	
	// Body에 들어갈 Parmeters
	private Map<String,String> getBodyParams(List<NeoIdApiRequestData> sources)
	{
		if(sources == null) return null;
		
		Map<String,String> paramMap = new HashMap<String, String>();
		for(NeoIdApiRequestData source : sources)
		{
			if(!source.isPlacedInHeader()) paramMap.put(source.getKey(), source.getValue());
		}
		
		return paramMap;
	}
	
	private Map<String,String> buildCommonParams(Context context, String clientId, List<NeoIdApiRequestData> sources)
	{
		Map<String,String> paramMap = new HashMap<String,String>();
		
		// clientId is left out of the query entirely when it is null or empty.
		if(!TextUtils.isEmpty(clientId)) paramMap.put("clientId", clientId);
		
		Map<String, String> commonParamMap = getBodyParams(sources);
		
		if(commonParamMap != null)
		{
			// Body entries are copied after clientId, so a body entry keyed "clientId" replaces
			// the argument; the device values written next likewise overwrite any body entries
			// named os, lang or mcc.
			for (Map.Entry<String, String> entry : commonParamMap.entrySet())
			 paramMap.put(entry.getKey(), entry.getValue());
		}

		paramMap.put("os", DeviceInfo.getInstance().getOsVersion(context));
		paramMap.put("lang", DeviceInfo.getInstance().getLocale(context));
		paramMap.put("mcc", DeviceInfo.getInstance().getMcc(context));

		return paramMap;
	}
	
	public String getTokenLoginUrl(Context context, String clientId, List<NeoIdApiRequestData> sources)
	{
		Map<String, String> params = buildCommonParams(context, clientId, sources);
		return String.format("%s?%s", NeoIdApiType.TOKEN_LOGIN.getUrl(), buildQueryString(params));
	}
	
	public String getGuestLoginUrl(Context context, String clientId, List<NeoIdApiRequestData> sources)
	{
		Map<String, String> params = buildCommonParams(context, clientId, sources);
		return String.format("%s?%s", NeoIdApiType.GUEST_LOGIN.getUrl(), buildQueryString(params));
	}
	
	public String getMapTokenToGuestUrl(Context context, String clientId, List<NeoIdApiRequestData> sources)
	{
		Map<String, String> params = buildCommonParams(context, clientId, sources);
		return String.format("%s?%s", NeoIdApiType.MAP_TOKEN_TO_GUEST.getUrl(), buildQueryString(params));
	}
	
	/**
	 * context and clientId are not used here; the headers come only from the header-placed entries
	 * of sources.
	 */
	public Map<String,String> getTokenLoginHeaders(Context context, String clientId, List<NeoIdApiRequestData> sources)
	{
		return getHeaderParams(sources);
	}
	
	public Map<String,String> getGuestLoginHeaders(Context context, String clientId, List<NeoIdApiRequestData> sources)
	{
		return getHeaderParams(sources);
	}
	
	public Map<String,String> getMapTokenHeaders(Context context, String clientId, List<NeoIdApiRequestData> sources)
	{
		return getHeaderParams(sources);
	}
}
