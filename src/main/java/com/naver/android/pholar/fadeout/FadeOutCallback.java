package com.naver.android.pholar.fadeout;

/**
 * rc is 0 only together with created == true. 1 means the JSON did not parse, and 2 means a null
 * response or a Volley error.
 */
public interface FadeOutCallback {
    /**
     * 페이드아웃공지 취득에 대한 결과
     *
     * @param created 페이드아웃공지 취득 결과
     * @param rc 결과번호 <br> ( 0 - 취득 성공, 1 - 취득 실패(json), 2 - 취득 실패(서버) )
     */
    public void onResult(boolean created, int rc);
}
