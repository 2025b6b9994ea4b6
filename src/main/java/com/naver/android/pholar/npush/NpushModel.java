package com.naver.android.pholar.npush;

import java.io.Serializable;

/**
 * Serializable so it can travel as an Intent extra from the notification to PholarPushService and
 * on to LauncherActivity. Changing the fields changes the serialized form.
 */
public class NpushModel implements Serializable {
    public int version;
    public String content;
    public long postMemberNo;
    public long postNo;
    public int endType;
    public long actionMemberNo;
    public String actionNickname;
    /**
     * Expected as "type|url". NpushNotifier posts without an icon unless splitting on "|" gives
     * exactly two parts.
     */
    public String iconInfo;
    public String tag;
    public String scheme;
    public String messageKey;

    /**
     * Pholar 전용 Push Model입니다.
     *
     * @param version          푸시 버전 정보
     * @param content          푸시 메시지 내용
     * @param postMemberNo     작성자 회원번호
     * @param postNo           글번호
     * @param actionMemberNo   동작을 일으킨 회원 번호
     * @param actionNickname   동작을 일으킨 회원의 닉네임
     * @param iconInfo          아이콘 이미지 정보. "|"를 기준으로 앞부분은 이미지 타입 Key(s 또는 원형), 뒷부분은 Image URL 정보
     * @param tag               태그 정보
     * @param scheme		    Scheme 정보
     * @param messageKey	    읽음 처리를 위한 키값
     */
    public NpushModel (int version, String content, long postMemberNo, long postNo, int
            endType, long actionMemberNo, String actionNickname, String iconInfo, String tag, String scheme, String messageKey) {
        this.version = version;
        this.content = content;
        this.postMemberNo = postMemberNo;
        this.postNo = postNo;
        this.endType = endType;
        this.actionMemberNo = actionMemberNo;
        this.actionNickname = actionNickname;
        this.iconInfo = iconInfo;
        this.tag = tag;
        this.scheme = scheme;
        this.messageKey = messageKey;
    }
}
