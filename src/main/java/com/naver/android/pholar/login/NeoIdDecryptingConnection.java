/*
 * Extends the NeoId URL builder so the token-login URL from the superclass is passed through
 * ApiKeyStore.sign before it is used. If signing throws, the stack trace is printed and the
 * unsigned URL is returned.
 */
package com.naver.android.pholar.login;

import android.content.Context;

import com.nhn.android.neoid.data.NeoIdApiRequestData;

import java.util.List;

/**
 * 상위 클래스가 만든 URL을 변환해서 돌려준다. 변환에 실패하면 원래 URL을 그대로 쓴다.
 */
public class NeoIdDecryptingConnection extends com.nhn.android.neoid.connection.url.NeoIdUrlBuilder {
    @Override
    public String getTokenLoginUrl(final Context context, final String deviceId, final List<NeoIdApiRequestData> requestDataList) {
        String tokenUrl = super.getTokenLoginUrl(context, deviceId, requestDataList);
        try {
            tokenUrl = com.naver.api.auth.key.ApiKeyStore.sign(tokenUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenUrl;
    }


}
