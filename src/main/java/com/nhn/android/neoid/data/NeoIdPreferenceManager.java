/*
 * Stores the access token, token type and guest ids in a private SharedPreferences file named
 * NeoIdPreferenceData. Instances are thin wrappers: context and SharedPreferences are static, the
 * first constructor call with a non-null context opens the file, and later instances and every
 * PREF_KEY constant read and write through that shared field. Each key records its value type by
 * canonical class name, which selects the typed put or get call. Until a non-null context has been
 * passed once, every write returns false after its retries and every read returns null.
 */
package com.nhn.android.neoid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class NeoIdPreferenceManager {

	private static Context context;
	/**
	 * Opened once and never replaced, even if a later constructor gets a different context.
	 */
	private static SharedPreferences preferences = null;

	public NeoIdPreferenceManager(Context context) {
		NeoIdPreferenceManager.context = context;
		// A null context is only logged; the static context has already been overwritten with
		// null.
		if (NeoIdPreferenceManager.context == null)
			Log.e("NeoIdSDK|NeoIdPreferenceManager", "context is null!");
		else {
			if (preferences == null)
				preferences = NeoIdPreferenceManager.context.getSharedPreferences(
						"NeoIdPreferenceData", Context.MODE_PRIVATE);
		}
	}

	public boolean setAccessToken(String value) {
		return PREF_KEY.NEOID_ACCESS_TOKEN.set(value);
	}

	public String getAccessToken() {
		// An absent and an empty value both return null, so writing "" is how callers clear the
		// token.
		String v = (String) PREF_KEY.NEOID_ACCESS_TOKEN.get();
		if (TextUtils.isEmpty(v))
			return null;
		else
			return v;
	}

	/**
	 * Unlike the other setters, the result of the write is discarded.
	 */
	public void setTokenType(String value) {
		PREF_KEY.TOKEN_TYPE.set(value);
	}
	
	public boolean setGuestIdNo(String value) {
		return PREF_KEY.GUEST_IDNO.set(value);
	}

	public boolean setGuestId(String value) {
		return PREF_KEY.GUEST_ID.set(value);
	}

	protected static enum PREF_KEY {
		NEOID_ACCESS_TOKEN("ACCESS_TOKEN", String.class), 
		TOKEN_TYPE("TOKEN_TYPE", String.class),
		GUEST_IDNO("GUEST_IDNO", String.class),
		GUEST_ID("GUEST_ID", String.class);
		
		private String mKey;
		private String mType;

		private PREF_KEY(String key, Class<?> type) {
			mKey = key;
			// Stored as the canonical name, e.g. "java.lang.String"; all four keys are String, so
			// only the string branches of putValue and readValue are reached.
			mType = type.getCanonicalName();
		}

		public String getValue() {
			return mKey;
		}

		// 실패 시 50ms 간격으로 최대 3회 시도
		public boolean set(Object value)
		{
			boolean result = false;
			// Up to three attempts: the first runs at once, the next two after 50 ms sleeps each,
			// so a failing write blocks the calling thread for about 100 ms before returning
			// false.
			for(int i=0; !result && i<3; i++)
			{
				if(i>0)
				{
					Log.e("NeoIdSDK|NeoIdPreferenceManager", "preference set() fail (cnt:" + i + ")");
					try { Thread.sleep(50); } catch (Exception e) { e.printStackTrace(); }
				}

				result = putValue(preferences, value);
			}
			return result;
		}

	    private boolean putValue(SharedPreferences pref, Object value)
	    {
	        if (pref == null) return false;

	        // A value of the wrong type throws ClassCastException, caught below and reported as
	        // false.
	        SharedPreferences.Editor editor = pref.edit();
	        if(editor == null) return false;
	        
	        try
	        {
		        // If the type matches no branch, nothing is put but commit still runs and its
		        // result is returned.
		        if (mType.equals(int.class.getCanonicalName()))
		            editor.putInt(mKey, (Integer)value);
		        else if (mType.equals(long.class.getCanonicalName()))
		            editor.putLong(mKey, (Long)value);
		        else if (mType.equals(String.class.getCanonicalName()))
		            editor.putString(mKey, (String)value);
		        else if (mType.equals(boolean.class.getCanonicalName()))
		            editor.putBoolean(mKey, (Boolean)value);
	
		        // commit writes synchronously and reports success, which is what ends the retry
		        // loop in set.
		        return editor.commit();
	        } 
	        catch (Exception e)
	        {
	        	if (NeoIdConfig.debug) Log.e("NeoIdSDK|NeoIdPreferenceManager", "Prefernce Set() fail, key:" + mKey + ", mType:" + mType + "e:" + e.getMessage());
	        	return false;
	        }
	    }

	    /**
	     * Removal is tried once, without the retries that set uses.
	     */
	    public boolean del()
	    {
	        return removeValue(preferences);
	    }
	    
		private boolean removeValue(SharedPreferences pref)
		{
	        if (pref == null) return false;

	        SharedPreferences.Editor editor = pref.edit();
	        if(editor == null) return false;
	        
	        try
	        {
	            editor.remove(mKey);
	            return editor.commit();
	        }
	        catch (Exception e)
	        {
	        	if (NeoIdConfig.debug) Log.e("NeoIdSDK|NeoIdPreferenceManager", "Prefernce del() fail, key:" + mKey + ", mType:" + mType + "e:" + e.getMessage());
	        	return false;
	        }
		}	    

		public Object get()
		{
			Object val = null;
			try
			{
				val = readValue(preferences);
			} 
			catch (Exception e)
			{
				if (NeoIdConfig.debug) Log.e("NeoIdSDK|NeoIdPreferenceManager", "get() fail, e:" + e.getMessage());
			}
			
			return val;
		}
		
		private Object readValue(SharedPreferences pref)
		{
			Object result = null;
			try
			{
		        // Defaults for a missing key are 0 for int and long, "" for String and true for
		        // boolean; with no preferences open, the exception is caught here and null is
		        // returned.
		        if (mType.equals(int.class.getCanonicalName()))
		        	result = pref.getInt(mKey, 0);
		        else if (mType.equals(long.class.getCanonicalName()))
		        	result = pref.getLong(mKey, 0L);
		        else if (mType.equals(String.class.getCanonicalName()))
		        	result = pref.getString(mKey, "");
		        else if (mType.equals(boolean.class.getCanonicalName()))
		        	result = pref.getBoolean(mKey, true);
			}
			catch (Exception e)
			{
	        	if (NeoIdConfig.debug) Log.e("NeoIdSDK|NeoIdPreferenceManager", "get(), key:" + mKey + ", pref:" + (pref == null ? "null" : "ok"));
			}
			return result;
		}
	}
}
