/*
 * Enumerates server result codes and client-side failures, each with a code string and
 * description. When NeoIdConfig.errorLookup is set, its answers, keyed by constant name, take
 * precedence over the built-in code and description, and fromString matches incoming codes against
 * those same values so parsing and getCode agree. A description set with setDesc outranks both;
 * since enum constants are shared, it applies to every later use of that constant.
 */
package com.nhn.android.neoid.data;

import android.text.TextUtils;

public enum NeoIdErrorCode
{
	NONE("0","success"),
	SERVER_ERROR_INVALID_USER("10","invalid user"),
	SERVER_ERROR_CURRENT_ID("20","current id"),
	SERVER_ERROR_INVALID_IDNO("30","invalid id no"),
	SERVER_ERROR_CURRENT_IDNO("40","current id no"),
	SERVER_ERROR_INVALID_PW("50","invalid password"),
	SERVER_ERROR_CURRENT_PW("60","current password"),
	SERVER_ERROR_OLD_PW("70","old password"),
	SERVER_ERROR_NO_MORE_DELETE("110","no more delete"),
	SERVER_ERROR_EXIST_USER("120","exist user"),
	SERVER_ERROR_INVALID_SERVICE_CD("210","invalid service code"),
	SERVER_ERROR_INVALID_SNS_CODE("220","invalid sns code"),
	SERVER_ERROR_INIT_SESSION("310","init session error"),
	SERVER_ERROR_GET_SESSION("320","get session error"),		
	SERVER_ERROR_SET_SESSION("330","set session error"),
	SERVER_ERROR_GET_AUTH_URL("410","get auth url error"),
	SERVER_ERROR_GET_ACCESS_TOKEN("420","get access token error"),
	SERVER_ERROR_GET_USER_INFO("430","get user info error"),
	SERVER_ERROR_SNS_SPECIFIED("440","sns specified error"),
	SERVER_ERROR_BLOCK_IP("900","blocked ip"),
	SERVER_ERROR_PARAMETER("910","parameter error"),
	SERVER_ERROR_UNAUTHORIZED("920","no authority"),
	SERVER_ERROR_INTERNAL("930","internal error"),
    SERVER_ERROR_SERVER_ERROR("2000","server_error"),
    SERVER_ERROR_TEMPORARILY_UNAVAILABLE("2001","temporarily_unavailable"),
    ERROR_NO_CATAGORIZED("9999","no_catagorized_error"),
    CLIENT_ERROR_PARSING_FAIL("3000","parsing_fail"),
    CLIENT_ERROR_NO_CLIENTID("3001","no_clientid"),
    CLIENT_ERROR_CONNECTION_ERROR("3002","connection_error"),
    CLIENT_ERROR_CERTIFICATION_ERROR("3003","certification_error"),
    CLIENT_ERROR_SERVER_RESPONSE_NULL("3100","server_response_null"),
    CLIENT_USER_CANCEL("4000","user_cancel")
    ;
	
	private String mCode;
	private String mDesc;
    /**
     * Set only through setDesc; null until then.
     */
    private String mUserDesc;
	
	NeoIdErrorCode(String codeString, String value)
	{
        mCode = codeString;
        mDesc = value;
	}

	public String getCode() {
        if(NeoIdConfig.errorLookup != null)
        {
            String errorCode = NeoIdConfig.errorLookup.lookupCode(this.name());
            if(!TextUtils.isEmpty(errorCode)) return errorCode;
        }

        return mCode;
    }
    public String getDesc()
    {
        // Precedence is setDesc text, then the lookup's description, then the built-in one; empty
        // answers fall through to the next.
        if(!TextUtils.isEmpty(mUserDesc)) return mUserDesc;

        if(NeoIdConfig.errorLookup != null)
        {
            String errorDesc = NeoIdConfig.errorLookup.lookupDesc(this.name());
            if(!TextUtils.isEmpty(errorDesc)) return errorDesc;
        }

        return mDesc;
    }

    public void setDesc(String desc)
    {
        mUserDesc = desc;
    }

    public static NeoIdErrorCode fromString(String codeString)
    {
    	// A null or empty code counts as success.
    	if(TextUtils.isEmpty(codeString)) return NeoIdErrorCode.NONE;
    	NeoIdErrorCode[] list = values();
    	for(NeoIdErrorCode c : list)
    	{
            String code = null;
            // When the lookup gives a code for a constant, only that code matches it: if
            // SERVER_ERROR_UNAUTHORIZED were mapped to "401", "920" would no longer resolve to it.
            if(NeoIdConfig.errorLookup != null && !TextUtils.isEmpty((code = NeoIdConfig.errorLookup.lookupCode(c.name()))))
            {
                if(codeString.equalsIgnoreCase(code)) return c;
            }
            else
            {
                // Matching ignores case and accepts the constant name too, so both "920" and
                // "server_error_unauthorized" give SERVER_ERROR_UNAUTHORIZED.
                if(codeString.equalsIgnoreCase(c.mCode))  return c;
                if(codeString.equalsIgnoreCase(c.name())) return c;
            }
    	}
    	// Any code matching no constant becomes ERROR_NO_CATAGORIZED (9999).
    	return NeoIdErrorCode.ERROR_NO_CATAGORIZED;
    }

    /**
     * Printing a constant shows its code, possibly overridden, not its name.
     */
    @Override
    public String toString()
    {
        return getCode();
    }
}
