package com.naver.android.pholar.npush;

/**
 * 푸시 알림이 동작되는 경우에 해당하는 플로우 구분자
 */
public enum NpushAlarmType {
    /**
     * A plain enum with no fields, so its names and declaration order are its only data.
     */
    newFollowerAlarm,   //신규 팔로워 등록
    commentAlarm,       //댓글 등록
    likeAlarm,          //좋아요 등록
    scrapAlarm,         //스크랩 등록
    mentionAlarm,       //멘션 등록
    followingAlarm,     //팔로잉 등록
    newPostingAlarm,    //신규 게시
    albumAlarm,         //앨범 등록
    noticeAlarm         //공지사항 등록
}
