package com.nhn.android.neoid.connection.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Common part of the API URL builders.
 */
public class BaseUrlBuilder
{
	/**
	 * "k1=v1&k2=v2" with keys and values URL-encoded as UTF-8. Null values are sent empty.
	 */
	protected String buildQueryString(Map<String,String> params)
	{
		StringBuilder sb = new StringBuilder();
		if (params == null) return "";

		try
		{
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				if (sb.length() > 0) sb.append('&');
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}
}
