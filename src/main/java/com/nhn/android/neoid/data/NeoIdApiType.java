/*
 * Lists the API calls; each constant carries a numeric id that getUrl maps to an endpoint URL held
 * in NeoIdConfig.
 */
package com.nhn.android.neoid.data;

public enum NeoIdApiType
{
	TOKEN_LOGIN(0),
	GET_PROFILE(1),
	CHECK_TOKEN(2),
	REVOKE_TOKEN(3),
	ID_LOGIN(4),
	GUEST_LOGIN(6),
	MAP_TOKEN_TO_GUEST(7),
	CALL_FINISH_URL(5);

	int mTypeId;

	NeoIdApiType(int typeId)
	{
		mTypeId = typeId;
	}

	public String getUrl()
	{
		switch (mTypeId)
		{
			case 0: return NeoIdConfig.tokenLoginUrl;
			case 1: return NeoIdConfig.getProfileUrl;
			case 2: return NeoIdConfig.checkTokenUrl;
			case 3: return NeoIdConfig.revokeTokenUrl;
			case 4: return NeoIdConfig.idLoginUrl;
			case 6: return NeoIdConfig.guestLoginUrl;
			case 7: return NeoIdConfig.mapTokenToGuestUrl;
			// CALL_FINISH_URL (id 5) has no case, so its getUrl returns the empty string.
			default: return "";
		}
	}
}
