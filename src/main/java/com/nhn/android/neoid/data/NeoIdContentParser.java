/*
 * Turns a raw server response into a NeoIdApiResponse. Every field of the top-level JSON object is
 * read as a string; rtn_cd and rtn_msg become the error code and description, and rtn_data, itself
 * JSON object text, is flattened into the map passed to the response, whose constructor then
 * updates the stored token. Content that is not valid JSON makes parse throw JSONException to its
 * caller.
 */
package com.nhn.android.neoid.data;

import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.neoid.connection.ResponseData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeoIdContentParser
{
	public NeoIdApiResponse parse(NeoIdApiType apiType, ResponseData data) throws JSONException
	{
		// A null response and empty content both yield CLIENT_ERROR_SERVER_RESPONSE_NULL; getCode
		// is passed so that fromString resolves back to the same constant even when an errorLookup
		// overrides the code.
		if(data == null)
		{
			Map<String,String> info = new HashMap<String, String>();
			return new NeoIdApiResponse(apiType, "", "", NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getDesc(), NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getCode(), info);
		}
		
		if(TextUtils.isEmpty(data.content))
		{
			Map<String,String> info = new HashMap<String, String>();
			return new NeoIdApiResponse(apiType, data.url, data.content, NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getDesc(), NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getCode(), info);
		}

		JSONObject obj = new JSONObject(data.content);
		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdContentParser", "len :" + obj.length());
		if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdContentParser", "str :" + obj.toString());

		Iterator<String> mainKeys = obj.keys();
		Map<String,String> map = new HashMap<String,String>();

		while(mainKeys.hasNext())
		{
			String key = mainKeys.next();
			String value = null;
			// A JSON null is stored as a Java null value rather than converted to text.
			if(!obj.isNull(key))
			{
				// getString turns non-string values into text, e.g. the number 0 becomes "0" and a
				// nested object its JSON text, which is how rtn_data reaches the second parse
				// below.
				value = obj.getString(key);
			}
			
			map.put(key, value);
			
			if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdContentParser", "key:" + key + ",value:" + value);
		}

		String rtnCd = "";
		String rtnDataStr = "";
		String rtnMsg = "";
		Map<String,String> rtnDataMap = new HashMap<String, String>();
		try
		{
			// A missing key gives null here; a null rtn_cd later resolves to NONE in
			// NeoIdErrorCode.fromString.
			rtnMsg = map.get("rtn_msg");
			rtnCd = map.get("rtn_cd");
			rtnDataStr = map.get("rtn_data");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			rtnDataStr = "";
		}
		
		if(!TextUtils.isEmpty(rtnDataStr))
		{
			// If rtn_data is not JSON object text, this throws JSONException out of parse.
			JSONObject rtnObj = new JSONObject(rtnDataStr);
			if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdContentParser", "len :" + rtnObj.length());
			if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdContentParser", "str :" + rtnObj.toString());
			// rtn_data의 모든 key를 동적으로 읽어 map에 저장
			Iterator<String> inKeys = rtnObj.keys();
			
			while(inKeys.hasNext())
			{
				String inKey = inKeys.next();
				String inValue = rtnObj.getString(inKey);
				
				rtnDataMap.put(inKey, inValue);
				
				if(NeoIdConfig.debug) Log.d("NeoIdSDK|NeoIdContentParser", "key:" + inKey + ",value:" + inValue);
			}
		}
		
		return new NeoIdApiResponse(apiType, data.url, data.content, rtnMsg, rtnCd, rtnDataMap);
	}
}
