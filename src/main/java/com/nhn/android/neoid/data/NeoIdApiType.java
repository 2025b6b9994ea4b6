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
		// The switch keys on the type id, not declaration order. CALL_FINISH_URL (id 5) has no
		// case, so its URL is "".
		switch (mTypeId)
		{
			case 0: return NeoIdConfig.TOKEN_LOGIN_URL;
			case 1: return NeoIdConfig.GET_PROFILE_URL;
			case 2: return NeoIdConfig.CHECK_TOKEN_URL;
			case 3: return NeoIdConfig.REVOKE_TOKEN_URL;
			case 4: return NeoIdConfig.ID_LOGIN_URL;
			case 6: return NeoIdConfig.GUEST_LOGIN_URL;
			case 7: return NeoIdConfig.MAP_TOKEN_TO_GUEST_URL;
			default: return "";
		}
	}
}
