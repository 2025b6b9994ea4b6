/*
 * Parses NeoId API responses for the login flow and records the result in the LoginSession
 * singleton as a side effect. A null response or empty body becomes a
 * CLIENT_ERROR_SERVER_RESPONSE_NULL response. Otherwise the body's "result" object is read into a
 * map, and rtn_msg, rtn_cd and memberNo are taken from it. Its rtn_data field, itself a JSON
 * string, is flattened into a string map. The session setters run next, and a response carrying
 * that message, code and map is returned.
 */
package com.naver.android.pholar.login;

import android.text.TextUtils;

import com.naver.android.pholar.api.model.Profile;
import com.nhn.android.neoid.connection.ResponseData;
import com.nhn.android.neoid.data.NeoIdApiType;
import com.nhn.android.neoid.data.NeoIdErrorCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PholarContentParser extends com.nhn.android.neoid.data.NeoIdContentParser {
    final private String logTag = "PholarNeoIdContentParser";

    @Override
    public com.nhn.android.neoid.data.NeoIdApiResponse parse(NeoIdApiType type, ResponseData response) throws JSONException {
        if(response == null){
            // A null response gives a client error with an empty map. An empty body gives the same
            // error code but keeps response.url and the body.
            return new com.nhn.android.neoid.data.NeoIdApiResponse(type, "", "", NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getDesc(), NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getCode(), new HashMap<String, String>());
        }else{
            if (TextUtils.isEmpty(response.content)) {
                return new com.nhn.android.neoid.data.NeoIdApiResponse(type, response.url, response.content, NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getDesc(), NeoIdErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getCode(), new HashMap<String, String>());
            }else{
                LoginSession loginSession = LoginSession.getInstance();
                if ((response != null) && (!TextUtils.isEmpty(response.content))) {
                    // A body that is not JSON, or has no "result" object, throws JSONException out
                    // of parse.
                    JSONObject jsonObject = new JSONObject(response.content).getJSONObject("result");
                    Iterator temp = jsonObject.keys();
                    Map resultMap = new HashMap();
                    while (temp.hasNext()) {
                        Object key = temp.next();
                        String value = null;
                        // JSON null values are stored as Java null rather than as text.
                        if (!jsonObject.isNull((String)key)) {
                            value = jsonObject.getString( (String) key);
                        }
                        resultMap.put(key, value);
                        if (com.nhn.android.neoid.data.NeoIdConfig.debug) {
                        }
                    }
                    Map<String, String> processedData = new HashMap<String, String>();
                    String rtnData = "";
                    String resultCode = "";
                    String message = "";
                    String memberNo = "";
                    try {
                        message = (String)resultMap.get("rtn_msg");
                        resultCode = (String)resultMap.get("rtn_cd");
                        rtnData = (String)resultMap.get("rtn_data");
                        // memberNo comes from the top-level result, not from rtn_data.
                        memberNo = (String)resultMap.get("memberNo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // rtn_data holds nested JSON text; for example '{"idNo":"12","mode":"m"}'
                    // becomes the map idNo=12, mode=m, with every value read as a string.
                    if (!TextUtils.isEmpty(rtnData)) {
                        JSONObject rtnDataJsonObject = new JSONObject(rtnData);
                        if (com.nhn.android.neoid.data.NeoIdConfig.debug) {
                        }
                        Iterator rtnDataValues = rtnDataJsonObject.keys();

                        while (rtnDataValues.hasNext()) {
                            Object value = rtnDataValues.next();
                            processedData.put(((String)value), rtnDataJsonObject.getString(((String)value)));
                            if (com.nhn.android.neoid.data.NeoIdConfig.debug) {
                            }
                        }
                    }
                    // A failure here, such as a non-numeric memberNo, is ignored so the response
                    // is still returned. Fields missing from rtn_data are set to null (the
                    // nickname is left as it was).
                    try {
                        loginSession.setErrorCode(resultCode);
                        loginSession.setIdNo(processedData.get("idNo"));
                        loginSession.setMode(processedData.get("mode"));
                        loginSession.setSnsCd(processedData.get("snsCd"));
                        loginSession.setToken(processedData.get("token"));
                        // The screens read the member's nickname from the session's profile, which
                        // only a later profile load brings; until then it holds the login's one.
                        if (processedData.get("nickname") != null) {
                            if (loginSession.getProfile() == null) {
                                loginSession.setProfile(new Profile());
                            }
                            loginSession.setNickname(processedData.get("nickname"));
                        }
                        if (!TextUtils.isEmpty(memberNo)) {
                            loginSession.setMemberNo(Long.parseLong(memberNo));
                        }
                    } catch (Exception e) {
                    }

                    // message and resultCode are null when the result lacked rtn_msg or rtn_cd.
                    return new com.nhn.android.neoid.data.NeoIdApiResponse(type, response.url, response.content, message, resultCode, processedData);
                } else {
                    return super.parse(type, response);
                }
            }
        }
    }
}
