/*
 * Builds the request URLs for the app's backend API and for the outside services it calls: map
 * images, place search, autocomplete, media upload and comments. Most methods start from
 * pholarBuilder or globalBuilder, add one endpoint path and some query parameters, and sign the
 * text through signUrl or signString, which return null when ApiKeyStore.sign throws. The base
 * host comes from apiEnvironment: the ConnectionManager config once that is initialized, otherwise
 * a fallback AutoCompleteConfig built fresh on each call. Other methods return unsigned web page
 * addresses with locale parameters, and a few build parameter maps for comment requests. No state
 * is kept here; each call reads LocaleSettings, LoginSession, NpushPrefs and ConnectionManager
 * anew.
 */
package com.naver.android.pholar.api;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.naver.android.gpop.config.ConnectionManager;
import com.naver.android.gpop.config.GpopConfig;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.config.AutoCompleteConfig;
import com.naver.android.pholar.endpage.CommentItem;
import com.naver.android.pholar.locationgallery.StaticMapUrlHelper;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.npush.NpushAlarmType;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.api.auth.key.ApiKeyStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and only static methods, so every result reflects the configuration, locale and
 * session that the singletons hold at the moment of the call.
 */
public class PholarApiUrls {
    // hotPosts
    public static String hotPostsUrl() {
        // Takes no parameters; the result is the signed endpoint string, or null if signing
        // throws, as for every method that ends in signUrl.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("hotPostsV2.json");
        return signUrl(uriBuilder);
    }

    public static String recommendHomeUrl(int likedNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        // The version value is a fixed literal, the same one sent by the other recommend, feed,
        // activity and push endpoints in this class.
        uriBuilder.appendPath("recommendHomeV2.json");
        uriBuilder.appendQueryParameter("version", "2.20.00");
        // likedNo is sent as its decimal text under the name seed.
        uriBuilder.appendQueryParameter("seed", String.valueOf(likedNo));
        return signUrl(uriBuilder);
    }

    public static String recommendMemberUrl(int likedNo, int offset, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("recommendMemberV2.json");
        uriBuilder.appendQueryParameter("version", "2.20.00");
        uriBuilder.appendQueryParameter("seed", String.valueOf(likedNo));
        // Offset and size are sent exactly as given, with no bounds check, so zero or negative
        // values reach the server unchanged.
        uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        return signUrl(uriBuilder);
    }

    public static String recommendAlbumUrl(int seed, int offset, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Same parameter scheme as recommendMemberUrl, with the seed taken straight from the
        // caller.
        uriBuilder.appendPath("recommendAlbumV2.json");
        uriBuilder.appendQueryParameter("version", "2.20.00");
        uriBuilder.appendQueryParameter("seed", String.valueOf(seed));
        uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        return signUrl(uriBuilder);
    }

    public static String recommendPostUrl(int seed, int offset, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Same parameter scheme as recommendAlbumUrl, against the post endpoint.
        uriBuilder.appendPath("recommendPostV2.json");
        uriBuilder.appendQueryParameter("version", "2.20.00");
        uriBuilder.appendQueryParameter("seed", String.valueOf(seed));
        uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        return signUrl(uriBuilder);
    }

    public static String tagInfoUrl(String tag) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("tagInfoV2.json");
        // linkedTagSize is fixed at 5. Uri.Builder percent-encodes the tag, so callers pass it
        // unencoded even when it has spaces or non-ASCII letters.
        uriBuilder.appendQueryParameter("linkedTagSize", "5");
        uriBuilder.appendQueryParameter("tag", tag);
        return signUrl(uriBuilder);
    }

    public static String tagAlbumsUrl(String tag, int page, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Page-based paging with no cursor; page and size are passed through unchanged.
        uriBuilder.appendPath("tagAlbumsV2.json");
        uriBuilder.appendQueryParameter("tag", tag);
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        return signUrl(uriBuilder);
    }

    public static String tagPostsUrl(String tag, int page, int pageSize, long lastMemberNo,
                                     long lastPostNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("tagPostsV2.json");
        uriBuilder.appendQueryParameter("tag", tag);
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        // Both cursor values must be positive before either is sent. With lastMemberNo 5 and
        // lastPostNo 0, neither parameter is added and the request relies on page alone.
        if (lastMemberNo > 0 && lastPostNo > 0) {
            uriBuilder.appendQueryParameter("lastPostMemberNo", String.valueOf(lastMemberNo));
            uriBuilder.appendQueryParameter("lastPostNo", String.valueOf(lastPostNo));
        }
        return signUrl(uriBuilder);
    }

    public static String locationInfoUrl(String locationCode) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Same shape as tagInfoUrl, with a location code in place of the tag.
        uriBuilder.appendPath("locationInfoV2.json");
        uriBuilder.appendQueryParameter("linkedTagSize", "5");
        uriBuilder.appendQueryParameter("locationCode", locationCode);
        return signUrl(uriBuilder);
    }

    public static String locationPostsUrl(String locationCode, int page, int pageSize,
                                          long lastMemberNo, long lastPostNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("locationPostsV2.json");
        uriBuilder.appendQueryParameter("locationCode", locationCode);
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        // The same both-or-neither cursor rule as tagPostsUrl applies to the last post's member
        // and post numbers.
        if (lastMemberNo > 0 && lastPostNo > 0) {
            uriBuilder.appendQueryParameter("lastPostMemberNo", String.valueOf(lastMemberNo));
            uriBuilder.appendQueryParameter("lastPostNo", String.valueOf(lastPostNo));
        }
        return signUrl(uriBuilder);
    }

    public static String googleStaticMapUrl(double lat, double lon, int width, int height) {
        // The query is built by plain concatenation, so the coordinates use Java's default double
        // text: lat 37.5 and lon 127.0 give center=37.5,127.0. The marker separator is written
        // already percent-encoded as %7C.
        String baseUrl = "http://maps.googleapis.com";
        // The full address, host included, goes to StaticMapUrlHelper.signedPath, and the host is
        // then put in front of whatever that helper returns.
        return baseUrl + StaticMapUrlHelper
                .signedPath(baseUrl + "/maps/api/staticmap?center="
                        + lat + "," + lon
                        + "&markers=color:purple%7C" + lat + "," + lon
                        + "&zoom=15"
                        + "&size=" + width + "x" + height
                        + "&language=ko"
                        + "&region=KR"
                        + "&client=YOUR_GME_CLIENT_ID"
                        + "&channel=naver_pholar");

    }

    public static String staticMapUrl(double lat, double lon, int width, int height) {
        // Parsed from a fixed address and extended with buildUpon, so the result does not depend
        // on apiEnvironment.
        Uri uri = Uri.parse("https://simg.static.portal.example/static.map/image");
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("baselayer", "default");
        // Coordinates are written longitude first here and in markers, the reverse of
        // googleStaticMapUrl.
        uriBuilder.appendQueryParameter("center", lon + "," + lat);
        // Width and height are halved by integer division while scale is 2. A request for 601 by
        // 400 pixels therefore sends w=300 and h=200.
        uriBuilder.appendQueryParameter("w", String.valueOf(width / 2));
        uriBuilder.appendQueryParameter("h", String.valueOf(height / 2));
        uriBuilder.appendQueryParameter("level", "12");
        uriBuilder.appendQueryParameter("markers", "type,default2," + lon + "," + lat);
        uriBuilder.appendQueryParameter("scale", "2");
        uriBuilder.appendQueryParameter("version", "1.1");
        uriBuilder.appendQueryParameter("format", "jpg");
        uriBuilder.appendQueryParameter("caller", "naver_pholar");

        // Returned unsigned, unlike the API endpoints built from pholarBuilder.
        return uriBuilder.toString();
    }

    /**
     * 팔로우, 언팔로우
     */
    public static String followUserUrl(long targetMemberNo, boolean isFollow) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("followUserV2.json");
        uriBuilder.appendQueryParameter("targetMemberNo", String.valueOf(targetMemberNo));
        // isFollow is sent as the text true or false, so one endpoint serves both directions.
        uriBuilder.appendQueryParameter("isFollow", String.valueOf(isFollow));
        return signUrl(uriBuilder);
    }

    public static String followAlbumUrl(long albumOwnerMemberNo, long targetAlbumNo, boolean isFollow) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("followAlbumV2.json");
        // The album is named by its owner's member number together with the album number.
        uriBuilder.appendQueryParameter("albumOwnerMemberNo", String.valueOf(albumOwnerMemberNo));
        uriBuilder.appendQueryParameter("targetAlbumNo", String.valueOf(targetAlbumNo));
        uriBuilder.appendQueryParameter("isFollow", String.valueOf(isFollow));
        return signUrl(uriBuilder);
    }

    /**
     * 최근 소식
     */
    public static String myFeedsUrl(long lastFeedId, int size) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getMyFeedsV2.json");
        // Uses the shared fixed version literal and a caller-chosen page size.
        uriBuilder.appendQueryParameter("version", "2.20.00");
        uriBuilder.appendQueryParameter("size", String.valueOf(size));
        // A lastFeedId of zero or below sends no cursor and starts from the beginning; only a
        // positive id is passed on.
        if (lastFeedId > 0) {
            uriBuilder.appendQueryParameter("lastFeedId", String.valueOf(lastFeedId));
        }
        return signUrl(uriBuilder);
    }

    /**
     * 회원 데이터
     */
    public static String viewUserInfoUrl(long memberNo) {
        // Delegates with isViewing fixed at false.
        return userInfoUrl(memberNo, false);
    }

    public static String userInfoUrl(long targetMemberNo, boolean isViewing) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getUserInfoV2.json");
        // Both values are sent as text: the member number as decimal and the flag as true or
        // false.
        uriBuilder.appendQueryParameter("targetMemberNo", String.valueOf(targetMemberNo));
        uriBuilder.appendQueryParameter("isViewing", String.valueOf(isViewing));
        return signUrl(uriBuilder);
    }

    /**
     * 팔로워
     */
    public static String followersUrl(long memberNo, int pageSize, long lastId) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getFollowersV2.json");
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        // The cursor is sent as lastRowId only when lastId is positive, so 0 asks for the first
        // page.
        if (lastId > 0) {
            uriBuilder.appendQueryParameter("lastRowId", String.valueOf(lastId));
        }
        return signUrl(uriBuilder);
    }

    /**
     * 팔로워 (앨범)
     */
    public static String albumFollowersUrl(long memberNo, long albumNo, int pageSize, long lastId) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getAlbumFollowersV2.json");
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        // The member number is sent as albumOwnerMemberNo here, not as memberNo as in
        // followersUrl.
        uriBuilder.appendQueryParameter("albumOwnerMemberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("albumNo", String.valueOf(albumNo));
        if (lastId > 0) {
            uriBuilder.appendQueryParameter("lastRowId", String.valueOf(lastId));
        }
        return signUrl(uriBuilder);
    }

    /**
     * 팔로잉
     */
    public static String followingUsersUrl(long memberNo, int pageSize, long lastId) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Same cursor rule as followersUrl, against the following-users endpoint.
        uriBuilder.appendPath("getFollowingUsersV2.json");
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        if (lastId > 0) {
            uriBuilder.appendQueryParameter("lastRowId", String.valueOf(lastId));
        }
        return signUrl(uriBuilder);
    }

    public static String followingAlbumsUrl(long memberNo, int pageSize, long lastId) {
        // Same cursor rule as followersUrl, against the following-albums endpoint.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getFollowingAlbumsV2.json");
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        if (lastId > 0) {
            uriBuilder.appendQueryParameter("lastRowId", String.valueOf(lastId));
        }
        return signUrl(uriBuilder);
    }

    /**
     * 팔로잉 중인 모든 사용자 조회
     *
     * @param memberNo memberNo
     * @return url
     */
    public static String followingUsersAllUrl(long memberNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Shares its endpoint with followingUsersUrl but sends fetchType ALL and leaves out size
        // and lastRowId.
        uriBuilder.appendPath("getFollowingUsersV2.json");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("fetchType", "ALL");
        return signUrl(uriBuilder);
    }

    /**
     * 내 포스팅
     */
    public static String myPostsUrl(long memberNo, int page, int size) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getMyPostsV2.json");
        // Joining with an empty string gives the same decimal text as String.valueOf.
        uriBuilder.appendQueryParameter("memberNo", "" + memberNo);
        uriBuilder.appendQueryParameter("page", "" + page);
        uriBuilder.appendQueryParameter("size", "" + size);
        return signUrl(uriBuilder);
    }

    /**
     * 새 포스팅 확인
     */
    public static String touchNewPostUrl(long memberNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("touchNewPost.json");
        // The member number goes out as targetMemberNo, not memberNo.
        uriBuilder.appendQueryParameter("targetMemberNo", String.valueOf(memberNo));
        return signUrl(uriBuilder);
    }

    /**
     * 앨범 리스트
     */
    public static String albumListUrl(long memberNo, int page, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("listAlbumV2.json");
        // Page and size are passed through with no validation.
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        return signUrl(uriBuilder);
    }

    /**
     * 앨범 삭제
     */
    public static String removeAlbumUrl(long albumNo, boolean isDeletePost) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("removeAlbumV2.json");
        uriBuilder.appendQueryParameter("albumNo", String.valueOf(albumNo));
        // isDeletePost is sent as the text true or false.
        uriBuilder.appendQueryParameter("isDeletePost", String.valueOf(isDeletePost));
        return signUrl(uriBuilder);
    }

    /**
     * 앨범 안의 포스트 리스트
     */
    public static String postListInAlbumUrl(long memberNo, long albumNo, int page, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("postListInAlbumV2.json");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        // An albumNo of 0 leaves the parameter out, so the request then carries only memberNo,
        // page and size.
        if (albumNo != 0) {
            uriBuilder.appendQueryParameter("albumNo", String.valueOf(albumNo));
        }
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        return signUrl(uriBuilder);
    }

    /**
     * 앨범리스트
     */
    public static String simpleAlbumListUrl(long memberNo, String albumType) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("simpleListAlbumV2.json");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        // A null albumType leaves the filter out; an empty string is still sent as an empty value.
        if (albumType != null) {
            uriBuilder.appendQueryParameter("albumType", albumType);
        }
        return signUrl(uriBuilder);
    }

    /**
     * 포스트 이동/삭제
     */
    public static String managePostInAlbumUrl(long fromAlbumNo, long toAlbumNo, String postNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("managePostInAlbumV2.json");
        // Each album number is sent only when it is non-zero, so passing 0 for one side sends the
        // other alone. postNo is forwarded as the caller's text.
        if (fromAlbumNo != 0) {
            uriBuilder.appendQueryParameter("fromAlbumNo", String.valueOf(fromAlbumNo));
        }
        if (toAlbumNo != 0) {
            uriBuilder.appendQueryParameter("toAlbumNo", String.valueOf(toAlbumNo));
        }
        uriBuilder.appendQueryParameter("postNo", postNo);
        return signUrl(uriBuilder);
    }

    /**
     * 앨범순서조회
     */
    public static String viewAlbumOrderUrl(long memberNo, String albumType) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("viewAlbumOrderV2.json");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        // Same null rule for albumType as simpleAlbumListUrl.
        if (albumType != null) {
            uriBuilder.appendQueryParameter("albumType", albumType);
        }
        return signUrl(uriBuilder);
    }

    /**
     * 앨범순서변경
     */
    public static String orderAlbumUrl(long memberNo, String albumNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("orderAlbumV2.json");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        // albumNo arrives as ready-made text and is only percent-encoded, not checked.
        uriBuilder.appendQueryParameter("albumNo", albumNo);
        return signUrl(uriBuilder);
    }

    /**
     * 자동정렬모드 변경
     */
    public static String modifyAlbumAutoSortUrl(boolean useAutoSort) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("modifyAlbumAutoSortV2.json");
        // The flag is sent as the text true or false.
        uriBuilder.appendQueryParameter("useAutoSort",
                String.valueOf(useAutoSort));
        return signUrl(uriBuilder);
    }

    /**
     * 앨범 추가
     */
    public static String createAlbumUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // Carries no query parameters, only the signed endpoint path.
        uriBuilder.appendPath("createAlbumV2.json");
        return signUrl(uriBuilder);
    }

    /**
     * 앨범 정보 수정
     */
    public static String modifyAlbumUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // Like createAlbumUrl, only the signed path with no parameters.
        uriBuilder.appendPath("modifyAlbumV2.json");
        return signUrl(uriBuilder);
    }

    // 앨범 커버 선택 리스트
    public static String defaultAlbumCoverListUrl(String albumType) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("listDefaultAlbumCoverV2.json");
        // albumType is appended without a null check, unlike simpleAlbumListUrl and
        // viewAlbumOrderUrl.
        uriBuilder.appendQueryParameter("albumType", albumType);
        return signUrl(uriBuilder);
    }

    // 리그램하기
    public static String scrapPostToAlbumUrl(long mineTarget, long postMemberNo, long picPostNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("scrapPostToAlbumV2.json");
        // The target album is sent only when its number is positive. The source post is always
        // named by both its owner and its post number.
        if (mineTarget > 0) {
            uriBuilder.appendQueryParameter("albumNo", String.valueOf(mineTarget));
        }
        uriBuilder.appendQueryParameter("postMemberNo", String.valueOf(postMemberNo));
        uriBuilder.appendQueryParameter("postNo", String.valueOf(picPostNo));
        return signUrl(uriBuilder);
    }

    // 내가 좋아요한 포스팅 리스트
    public static String myLikePostsUrl(int page, int size) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("myLikePostsV2.json");
        // Takes page and size only; the member comes from the signed session, not from a
        // parameter.
        uriBuilder.appendQueryParameter("page", "" + page);
        uriBuilder.appendQueryParameter("size", "" + size);
        return signUrl(uriBuilder);
    }

    // 프로필 사진 업로드
    public static String uploadProfileImageUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // No parameters; only the signed path is returned.
        uriBuilder.appendPath("uploadProfileImageV2.json");
        return signUrl(uriBuilder);
    }

    // 앨범 정보 조회
    public static String viewAlbumUrl(long memberNo, long albumNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("viewAlbumV2.json");
        // Both identifiers are always sent.
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("albumNo", String.valueOf(albumNo));
        return signUrl(uriBuilder);
    }

    // 해당 포스트의 푸시 알람 설정 유무 정보
    public static String picAlarmConfigUrl(long picPostNo, long memberNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getPicAlarmConfigV2.json");
        // Argument order differs from parameter order: memberNo goes to picMemberNo and picPostNo
        // goes to picNo.
        uriBuilder.appendQueryParameter("picMemberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("picNo", String.valueOf(picPostNo));
        return signUrl(uriBuilder);
    }

    // 해당 포스트의 푸시 알람 수정
    public static String modifyPicAlarmConfigUrl(long picPostNo, long memberNo, boolean isOn) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("modifyPicAlarmConfigV2.json");
        uriBuilder.appendQueryParameter("picMemberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("picNo", String.valueOf(picPostNo));
        // The same two identifiers as picAlarmConfigUrl, plus the new state as activityAlarm true
        // or false.
        uriBuilder.appendQueryParameter("activityAlarm", String.valueOf(isOn));
        return signUrl(uriBuilder);
    }

    // 사용자의 전체 피드에 대한 푸시 알람 설정 유무
    public static String followingUserConfigUrl(long memberNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getFollowingUserConfigV2.json");
        // The member is sent as targetMemberNo.
        uriBuilder.appendQueryParameter("targetMemberNo", String.valueOf(memberNo));
        return signUrl(uriBuilder);
    }

    // 사용자의 전체 피드에 대한 푸시 알람 수정
    public static String modifyFollowingUserConfigUrl(long memberNo, boolean isOn) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Writes to followingUserConfigV2, while the matching read uses getFollowingUserConfigV2.
        uriBuilder.appendPath("followingUserConfigV2.json");
        uriBuilder.appendQueryParameter("targetMemberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("alarmOn", String.valueOf(isOn));
        return signUrl(uriBuilder);
    }

    // 해당 앨범의 포스트에 대한 푸시 알람 설정 유무
    public static String followingAlbumConfigUrl(long memberNo, long mineTarget) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getFollowingAlbumConfigV2.json");
        // mineTarget is sent as targetAlbumNo and memberNo as targetMemberNo.
        uriBuilder.appendQueryParameter("targetMemberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("targetAlbumNo", String.valueOf(mineTarget));
        return signUrl(uriBuilder);
    }

    // 해당 앨범의 포스트에 대한 푸시 알람 수정
    public static String modifyFollowingAlbumConfigUrl(long memberNo, long mineTarget, boolean isOn) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("followingAlbumConfigV2.json");
        // The owner goes out as albumOwnerMemberNo here, while the matching read sends it as
        // targetMemberNo.
        uriBuilder.appendQueryParameter("albumOwnerMemberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("targetAlbumNo", String.valueOf(mineTarget));
        uriBuilder.appendQueryParameter("alarmOn", String.valueOf(isOn));
        return signUrl(uriBuilder);
    }

    // 맞춤앨범 추천
    public static String recommendSearchAlbumUrl(int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("recommendSearchAlbumV2.json");
        // Sends the fixed version literal and a size, with no offset or seed.
        uriBuilder.appendQueryParameter("version", "2.20.00");
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        return signUrl(uriBuilder);
    }

    // 검색 입력창 추천
    public static String searchSuggestUrl(String keyword) {
        // Starts empty so that any encoding failure leaves q blank instead of throwing. This
        // includes a null keyword, for which URLEncoder throws NullPointerException, caught here
        // as Exception.
        String encodedKeyword = "";
        try {
            // URLEncoder uses form encoding, so a space becomes + rather than %20: "blue sky"
            // becomes blue+sky.
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fixed query ends with q=, so the encoded keyword has to be appended last.
        String baseQuery = "?st=1" +
                "&r_lt=1" +
                "&r_format=json" +
                "&t_koreng=0" +
                "&q_enc=UTF-8" +
                "&r_enc=UTF-8" +
                "&r_unicode=0" +
                "&r_escape=1" +
                "&frm=pholar" +
                "&q=";

        // The cast requires the active configuration to be an AutoCompleteConfig. The fallback
        // from apiEnvironment always is one; a ConnectionManager config of another type makes this
        // line throw ClassCastException.
        return ((AutoCompleteConfig) apiEnvironment()).getTagUrl() + baseQuery + encodedKeyword;
    }

    public static String searchSuggestJsonUrl(String keyword) {
        // Same encode-or-empty rule as searchSuggestUrl.
        String encodedKeyword = "";
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A shorter fixed query than the tag and user suggest URLs, again ending in q= so the
        // keyword comes last.
        String baseQuery = "?q_enc=UTF-8" +
                "&st=1" +
                "&r_lt=1" +
                "&r_format=json" +
                "&r_enc=UTF-8" +
                "&r_unicode=0" +
                "&q=";

        // The base address comes from getAlbumUrl, under the same cast requirement as
        // searchSuggestUrl.
        return ((AutoCompleteConfig) apiEnvironment()).getAlbumUrl() + baseQuery + encodedKeyword;
    }

    public static String searchSuggestEngUrl(String keyword) {
        // Same encode-or-empty rule as searchSuggestUrl.
        String encodedKeyword = "";
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Word for word the same query as searchSuggestUrl; only the base address below differs.
        String baseQuery = "?st=1" +
                "&r_lt=1" +
                "&r_format=json" +
                "&t_koreng=0" +
                "&q_enc=UTF-8" +
                "&r_enc=UTF-8" +
                "&r_unicode=0" +
                "&r_escape=1" +
                "&frm=pholar" +
                "&q=";

        // The base address comes from getUserUrl, under the same cast requirement as the other
        // suggest URLs.
        return ((AutoCompleteConfig) apiEnvironment()).getUserUrl() + baseQuery + encodedKeyword;
    }
    /**
     * 검색
     */
    // 포스트 검색
    public static String searchPostsUrl(String keyword, int page, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("searchPostsV2.json");
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        // The keyword goes through Uri.Builder, so unlike the suggest URLs it needs no URLEncoder
        // step.
        uriBuilder.appendQueryParameter("query", keyword);
        return signUrl(uriBuilder);
    }

    // 앨범 검색
    public static String searchAlbumsUrl(String keyword, int page, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("searchAlbumsV2.json");
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        uriBuilder.appendQueryParameter("query", keyword);
        return signUrl(uriBuilder);
    }

    // 닉네임으로 회원 검색
    public static String searchMemberUrl(String keyword, int page, int pageSize) {
        // pholarBuilderFor(false) returns the same base as pholarBuilder. The keyword is sent as
        // nickname rather than query.
        Uri.Builder uriBuilder = pholarBuilderFor(false);
        uriBuilder.appendPath("searchMemberV2.json");
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        uriBuilder.appendQueryParameter("nickname", keyword);
        return signUrl(uriBuilder);
    }

    // 태그 검색
    public static String searchTagsUrl(String keyword, int page, int pageSize) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("searchTagsV2.json");
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(pageSize));
        // Same layout as searchPostsUrl and searchAlbumsUrl, against the tag endpoint.
        uriBuilder.appendQueryParameter("query", keyword);
        return signUrl(uriBuilder);
    }

    /**
     * 알림
     */
    // 알림 리스트 가져오기
    public static String activitiesUrl(String category, long lastActivityId, int size) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getActivitiesV2.json");
        uriBuilder.appendQueryParameter("version", "2.20.00");
        uriBuilder.appendQueryParameter("category", category);
        // The page size is sent as fetchSize, not size.
        uriBuilder.appendQueryParameter("fetchSize", String.valueOf(size));
        // Only a positive lastActivityId is sent, so 0 fetches from the start of the list.
        if (lastActivityId > 0) {
            uriBuilder.appendQueryParameter("lastActivityId", String.valueOf(lastActivityId));
        }
        return signUrl(uriBuilder);
    }

    // 알림 읽음 처리
    public static String readActivityUrl(long activityId) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("readActivityV2.json");
        // type ONE marks the single activity named by activityId.
        uriBuilder.appendQueryParameter("type", "ONE");
        uriBuilder.appendQueryParameter("activityId", String.valueOf(activityId));
        return signUrl(uriBuilder);
    }

    // 알림에 읽지 않은 확인이 있는지 확인하는 API.
    public static String hasNewActivityUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("hasNewActivityV2.json");
        // The version here is the literal v3, not the 2.20.00 string used by the feed and
        // recommend endpoints.
        uriBuilder.appendQueryParameter("version", "v3");
        return signUrl(uriBuilder);
    }

    // 푸시 읽음 처리
    public static String readPushUrl(String messageKey) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("readPushV2.json");
        // The message key is passed through as given, together with version v3.
        uriBuilder.appendQueryParameter("messageKey", messageKey);
        uriBuilder.appendQueryParameter("version", "v3");
        return signUrl(uriBuilder);
    }

    /**
     * Push API
     */
    // 최초 등록
    public static String firstInitializeUrl() {
        // Unlike the push calls below, this one needs no stored app key. Device details come from
        // LayoutConstants.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("firstInitializeV2.json");
        uriBuilder.appendQueryParameter("deviceId", NpushPrefs.getDeviceId());
        // The same NpushPrefs device id is sent twice, as deviceId and as duId.
        uriBuilder.appendQueryParameter("duId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appId", "YOUR_NPUSH_APP_ID");
        uriBuilder.appendQueryParameter("deviceType", "gcm");
        uriBuilder.appendQueryParameter("manufacturer", LayoutConstants.DEVICE_MANUFACTURER);
        uriBuilder.appendQueryParameter("model", LayoutConstants.DEVICE_MODEL);
        uriBuilder.appendQueryParameter("os", LayoutConstants.OS_VERSION);
        uriBuilder.appendQueryParameter("vendor", LayoutConstants.DEVICE_BRAND);
        uriBuilder.appendQueryParameter("appVersion", "2.20.00");
        return signUrl(uriBuilder);
    }

    // 등록
    public static String initializeUrl() {
        // A blank key (null, empty or only whitespace) makes the method return null before
        // anything is built, so callers must handle null from this guard as well as from signing.
        String appKey = NpushPrefs.getAppKey();
        if (StringUtils.isBlank(appKey)) {
            return null;
        }

        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("initializeV2.json");
        uriBuilder.appendQueryParameter("deviceId", NpushPrefs.getDeviceId());
        // The key is read from NpushPrefs a second time rather than reusing appKey, so the value
        // checked and the value sent come from two separate reads.
        uriBuilder.appendQueryParameter("appKey", NpushPrefs.getAppKey());
        uriBuilder.appendQueryParameter("duId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appId", "YOUR_NPUSH_APP_ID");
        uriBuilder.appendQueryParameter("deviceType", "gcm");
        uriBuilder.appendQueryParameter("manufacturer", LayoutConstants.DEVICE_MANUFACTURER);
        uriBuilder.appendQueryParameter("model", LayoutConstants.DEVICE_MODEL);
        uriBuilder.appendQueryParameter("os", LayoutConstants.OS_VERSION);
        uriBuilder.appendQueryParameter("vendor", LayoutConstants.DEVICE_BRAND);
        uriBuilder.appendQueryParameter("appVersion", "2.20.00");
        return signUrl(uriBuilder);
    }

    // activate
    public static String activateDeviceTokenUrl() {
        // Same blank-key guard as initializeUrl; null means no key is stored.
        String appKey = NpushPrefs.getAppKey();
        if (StringUtils.isBlank(appKey)) {
            return null;
        }

        // The parameter set is the same as in initializeUrl; only the endpoint path differs.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("activateDeviceTokenV2.json");
        uriBuilder.appendQueryParameter("deviceId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appKey", NpushPrefs.getAppKey());
        uriBuilder.appendQueryParameter("duId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appId", "YOUR_NPUSH_APP_ID");
        uriBuilder.appendQueryParameter("deviceType", "gcm");
        uriBuilder.appendQueryParameter("manufacturer", LayoutConstants.DEVICE_MANUFACTURER);
        uriBuilder.appendQueryParameter("model", LayoutConstants.DEVICE_MODEL);
        uriBuilder.appendQueryParameter("os", LayoutConstants.OS_VERSION);
        uriBuilder.appendQueryParameter("vendor", LayoutConstants.DEVICE_BRAND);
        uriBuilder.appendQueryParameter("appVersion", "2.20.00");
        return signUrl(uriBuilder);
    }

    // inactivate
    public static String inactivateDeviceTokenUrl() {
        // Same blank-key guard and null return as initializeUrl.
        String appKey = NpushPrefs.getAppKey();
        if (StringUtils.isBlank(appKey)) {
            return null;
        }

        // Same device parameters as initializeUrl, sent to the inactivate endpoint.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("inactivateDeviceTokenV2.json");
        uriBuilder.appendQueryParameter("deviceId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appKey", NpushPrefs.getAppKey());
        uriBuilder.appendQueryParameter("duId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appId", "YOUR_NPUSH_APP_ID");
        uriBuilder.appendQueryParameter("deviceType", "gcm");
        uriBuilder.appendQueryParameter("manufacturer", LayoutConstants.DEVICE_MANUFACTURER);
        uriBuilder.appendQueryParameter("model", LayoutConstants.DEVICE_MODEL);
        uriBuilder.appendQueryParameter("os", LayoutConstants.OS_VERSION);
        uriBuilder.appendQueryParameter("vendor", LayoutConstants.DEVICE_BRAND);
        uriBuilder.appendQueryParameter("appVersion", "2.20.00");
        return signUrl(uriBuilder);
    }

    // destroy
    public static String destroyDeviceTokenUrl() {
        // Same blank-key guard as the other registered-device calls.
        String appKey = NpushPrefs.getAppKey();
        if (StringUtils.isBlank(appKey)) {
            return null;
        }
        // Same device parameters as initializeUrl, sent to the destroy endpoint.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("destroyDeviceTokenV2.json");
        uriBuilder.appendQueryParameter("deviceId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appKey", NpushPrefs.getAppKey());
        uriBuilder.appendQueryParameter("duId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appId", "YOUR_NPUSH_APP_ID");
        uriBuilder.appendQueryParameter("deviceType", "gcm");
        uriBuilder.appendQueryParameter("manufacturer", LayoutConstants.DEVICE_MANUFACTURER);
        uriBuilder.appendQueryParameter("model", LayoutConstants.DEVICE_MODEL);
        uriBuilder.appendQueryParameter("os", LayoutConstants.OS_VERSION);
        uriBuilder.appendQueryParameter("vendor", LayoutConstants.DEVICE_BRAND);
        uriBuilder.appendQueryParameter("appVersion", "2.20.00");
        return signUrl(uriBuilder);
    }

    // 방해금지 설정
    public static String saveEtiquetteTimeConfigUrl(String isUse, int startHour, int endHour) {
        // Needs a stored app key like initializeUrl, and returns null when it is blank.
        String appKey = NpushPrefs.getAppKey();
        if (StringUtils.isBlank(appKey)) {
            return null;
        }
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("saveEtiquetteTimeConfigV2.json");
        uriBuilder.appendQueryParameter("deviceId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appKey", NpushPrefs.getAppKey());
        uriBuilder.appendQueryParameter("duId", NpushPrefs.getDeviceId());
        uriBuilder.appendQueryParameter("appId", "YOUR_NPUSH_APP_ID");
        uriBuilder.appendQueryParameter("deviceType", "gcm");
        uriBuilder.appendQueryParameter("manufacturer", LayoutConstants.DEVICE_MANUFACTURER);
        uriBuilder.appendQueryParameter("model", LayoutConstants.DEVICE_MODEL);
        uriBuilder.appendQueryParameter("os", LayoutConstants.OS_VERSION);
        uriBuilder.appendQueryParameter("vendor", LayoutConstants.DEVICE_BRAND);
        uriBuilder.appendQueryParameter("appVersion", "2.20.00");
        // isUse is forwarded as the caller's text, not converted from a boolean.
        uriBuilder.appendQueryParameter("useYn", isUse);
        // Hours are sent as bare decimal text with no range check, so startHour 22 and endHour 7
        // send startTime=22 and endTime=7.
        uriBuilder.appendQueryParameter("startTime", "" + startHour);
        uriBuilder.appendQueryParameter("endTime", "" + endHour);
        return signUrl(uriBuilder);
    }

    /**
     * 앱 설정
     */
    // 앱 설정 조회
    public static String configUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // Takes no parameters; getConfigRequestUrl builds the same signed URL.
        uriBuilder.appendPath("getConfigV2.json");
        return signUrl(uriBuilder);
    }

    public static String userPushSettingUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // No parameters; returns the signed read endpoint for all push settings.
        uriBuilder.appendPath("getUserPushSettingV2.json");
        return signUrl(uriBuilder);
    }

    public static String setUserPushSettingUrl(NpushAlarmType alarmType, String isOn) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("setUserPushSettingV2.json");
        // Each case adds one parameter named after its constant, carrying isOn as given. A
        // constant with no case here adds none, and a null alarmType throws NullPointerException
        // from the switch.
        switch (alarmType) {
            case newFollowerAlarm:
                uriBuilder.appendQueryParameter("newFollowerAlarm", isOn);
                break;
            case commentAlarm:
                uriBuilder.appendQueryParameter("commentAlarm", isOn);
                break;
            case likeAlarm:
                uriBuilder.appendQueryParameter("likeAlarm", isOn);
                break;
            case scrapAlarm:
                uriBuilder.appendQueryParameter("scrapAlarm", isOn);
                break;
            case mentionAlarm:
                uriBuilder.appendQueryParameter("mentionAlarm", isOn);
                break;
            case followingAlarm:
                uriBuilder.appendQueryParameter("followingAlarm", isOn);
                break;
            case newPostingAlarm:
                uriBuilder.appendQueryParameter("newPostingAlarm", isOn);
                break;
            case albumAlarm:
                uriBuilder.appendQueryParameter("albumAlarm", isOn);
                break;
            case noticeAlarm:
                uriBuilder.appendQueryParameter("noticeAlarm", isOn);
                break;
        }

        return signUrl(uriBuilder);
    }

    // 프로필 수정
    public static String modifyProfileUrl(String nickname, String introduceDesc) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("modifyProfileV2.json");
        // Both values are always appended and percent-encoded by Uri.Builder.
        uriBuilder.appendQueryParameter("nickname", nickname);
        uriBuilder.appendQueryParameter("introduceDesc", introduceDesc);
        return signUrl(uriBuilder);
    }

    // 앱 설정 변경
    public static String modifyConfigUrl(String newCode) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("modifyConfigV2.json");
        // The new code is sent as userLanguage, on the same endpoint that modifyConfigFlagUrl and
        // modifyConfigValueUrl use with caller-chosen keys.
        uriBuilder.appendQueryParameter("userLanguage", newCode);
        return signUrl(uriBuilder);
    }

    // 이메일 인증 메일 보내기
    public static String sendCertByEmailUrl(String email) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("sendCertByEmailV2.json");
        // The address is sent as changeEmail.
        uriBuilder.appendQueryParameter("changeEmail", email);
        return signUrl(uriBuilder);
    }

    // 인증문자 보내기
    public static String sendCertBySmsUrl(String phoneNumber) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("sendCertBySMSV2.json");
        // The number is sent as changeMobile, percent-encoded but otherwise unchanged.
        uriBuilder.appendQueryParameter("changeMobile",
                phoneNumber);
        return signUrl(uriBuilder);
    }

    // 인증번호 확인
    public static String verifyAuthBySmsUrl(String certNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("verifyAuthBySMSV2.json");
        // The code the user typed is sent as certNo.
        uriBuilder.appendQueryParameter("certNo", certNo);
        return signUrl(uriBuilder);
    }

    public static String blockPicUrl(long memberNo, long picNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        // blockV2 is shared with blockMemberUrl. Type PIC needs both the member number and the
        // picture number.
        uriBuilder.appendPath("blockV2.json");
        uriBuilder.appendQueryParameter("type", "PIC");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("picNo", String.valueOf(picNo));
        return signUrl(uriBuilder);
    }

    public static String blockMemberUrl(long memberNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Type MEMBER sends only the member number.
        uriBuilder.appendPath("blockV2.json");
        uriBuilder.appendQueryParameter("type", "MEMBER");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        return signUrl(uriBuilder);
    }

    public static String unblockMemberUrl(long memberNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        // The mirror of blockMemberUrl on the unBlockV2 path.
        uriBuilder.appendPath("unBlockV2.json");
        uriBuilder.appendQueryParameter("type", "MEMBER");
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        return signUrl(uriBuilder);
    }

    /**
     * 기타
     */
    // 앱 설정 조회
    public static String getConfigRequestUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // The same signed URL as configUrl.
        uriBuilder.appendPath("getConfigV2.json");
        return signUrl(uriBuilder);
    }

    // 앱 설정 변경 (on/off)
    public static String modifyConfigFlagUrl(String key, boolean isOn) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("modifyConfigV2.json");
        // The key becomes the parameter name itself: key autoPlay with isOn true sends
        // autoPlay=true.
        uriBuilder.appendQueryParameter(key, String.valueOf(isOn));
        return signUrl(uriBuilder);
    }

    // 앱 설정 변경 (string)
    public static String modifyConfigValueUrl(String key, String value) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("modifyConfigV2.json");
        // Like modifyConfigFlagUrl, but with any text value.
        uriBuilder.appendQueryParameter(key, value);
        return signUrl(uriBuilder);
    }

    public static String blockMemberListUrl(int page, int size) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getBlockMemberListV2.json");
        // Page-based listing with page and size passed through.
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(size));
        return signUrl(uriBuilder);
    }

    public static String blockMemberTotalCountUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // No parameters; returns the count endpoint only.
        uriBuilder.appendPath("getBlockMemberTotalCountV2.json");
        return signUrl(uriBuilder);
    }

    public static String termsUrl() {
        // An unsigned page address. The locale is concatenated without encoding.
        return "http://www.photoapp.example/support/terms?locale=" + LocaleSettings.getLocale();
    }

    public static String privacyUrl() {
        // Same pattern as termsUrl, for the privacy page.
        return "http://www.photoapp.example/support/privacy?locale=" + LocaleSettings.getLocale();
    }

    public static String policyUrl() {
        // Same pattern as termsUrl, for the policy page.
        return "http://www.photoapp.example/support/policy?locale=" + LocaleSettings.getLocale();
    }

    public static String helpUrl() {

        // A StringBuilder is used so a language suffix can be inserted in the middle of the
        // address.
        StringBuilder url = new StringBuilder();

        url.append("https://m.help.portal.example/support/alias/photoapp/photoapp.help");

        // ko keeps the base address. es inserts _es before the last dot, and every other language
        // inserts _en there, so fr turns photoapp.help into photoapp_en.help.
        String l = LocaleSettings.getLanguage();
        if (!l.equals("ko")) {
            if (l.equals("es")) {
                url.insert(url.lastIndexOf("."), "_es");
            } else {
                url.insert(url.lastIndexOf("."), "_en");
            }
        }

        return url.toString();
    }

    public static String agreementUrl() {
        Uri.Builder builder = pholarBuilder();
        // The same signed URL as agreementStatusUrl.
        builder.appendPath("getAgreementV2.json");
        return signUrl(builder);
    }

    public static String modifyAgreementUrl(boolean newAgreePrivacy) {
        Uri.Builder builder = pholarBuilder();
        builder.appendPath("modifyAgreementV2.json");
        // The new consent value is sent as agreePrivacy true or false.
        builder.appendQueryParameter("agreePrivacy", String.valueOf(newAgreePrivacy));
        return signUrl(builder);
    }

    public static String agreementStatusUrl() {
        Uri.Builder builder = pholarBuilder();
        // Identical to agreementUrl.
        builder.appendPath("getAgreementV2.json");
        return signUrl(builder);
    }

    public static String albumGuideUrl() {
        // An unsigned page address. Each appendPath adds one encoded segment under the fixed host.
        Uri.Builder builder = Uri.parse("http://www.photoapp.example/").buildUpon();
        builder.appendPath("support");
        builder.appendPath("albumGuide");
        builder.appendQueryParameter("locale", LocaleSettings.getLocale());
        return builder.toString();
    }

    public static String sessionKeyUrl() {
        // Uses globalBuilder, based on getCachedUrl instead of the SSL URL used by pholarBuilder.
        Uri.Builder uriBuilder = globalBuilder();
        uriBuilder.appendPath("getSessionKeyV2.json");
        return signUrl(uriBuilder);
    }

    public static String simpleUploadUrl(String groupKey, String filename) {
        // Built from scratch and unsigned. Uri.Builder encodes each segment, so a filename
        // containing a slash stays one segment as %2F.
        Uri.Builder b = new Uri.Builder();
        b.scheme("http");
        b.authority("g-public2.upphoto.portal.example");
        b.appendPath(groupKey);
        b.appendPath("simpleUpload");
        b.appendPath(filename);
        return b.toString();
    }

    public static String postingUrl(String jsonString, boolean isModify) {
        // Uses globalBuilder like sessionKeyUrl; isModify only selects between the two endpoint
        // paths.
        Uri.Builder uriBuilder = globalBuilder();
        if (isModify) {
            uriBuilder.appendPath("modifyPostV2.json");
        } else {
            uriBuilder.appendPath("postingV2.json");
        }

        try {
            if (jsonString != null) {
                // The JSON text is appended straight onto the URL string before signing, with no
                // separator or encoding, so the string that is signed and returned is the URL
                // followed by the body.
                return ApiKeyStore.sign(uriBuilder.toString() + jsonString);
            } else {
                return ApiKeyStore.sign(uriBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any signing failure returns null, as in signUrl, but the stack trace is printed
            // here.
            return null;
        }
    }

    public static String postingPreCheckUrl() {
        // Signed directly rather than through signUrl, with the same null-on-failure result.
        Uri.Builder uriBuilder = globalBuilder();
        uriBuilder.appendPath("postingPreCheckV2.json");

        try {
            return ApiKeyStore.sign(uriBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 리홀
    public static String modifyRepholUrl() {
        // Based on globalBuilder like the posting endpoints.
        Uri.Builder uriBuilder = globalBuilder();
        uriBuilder.appendPath("modifyRepholV2.json");
        return signUrl(uriBuilder);
    }

    public static String postUrl(long memberNo, long picNo) {
        // An unsigned web address. The numbers become path segments through string concatenation.
        Uri.Builder uriBuilder = Uri.parse("http://www.photoapp.example/").buildUpon();
        uriBuilder.appendPath("post");
        uriBuilder.appendPath(memberNo + "");
        uriBuilder.appendPath(picNo + "");
        uriBuilder.appendQueryParameter("locale", LocaleSettings.getLocale());
        uriBuilder.appendQueryParameter("clocale",
                LocaleSettings.getContentsType());
        // t is the current time in milliseconds, so two calls a moment apart give different
        // addresses.
        uriBuilder.appendQueryParameter("t", Calendar.getInstance().getTime().getTime() + "");
        return uriBuilder.toString();
    }

    public static String tagGalleryUrl(String tagName) {
        // Same pattern as postUrl, with the tag sent as a query parameter.
        Uri.Builder uriBuilder = Uri.parse("http://www.photoapp.example/").buildUpon();
        uriBuilder.appendPath("gallery");
        uriBuilder.appendPath("postTag");
        uriBuilder.appendQueryParameter("tag", tagName);
        uriBuilder.appendQueryParameter("locale", LocaleSettings.getLocale());
        uriBuilder.appendQueryParameter("clocale",
                LocaleSettings.getContentsType());
        uriBuilder.appendQueryParameter("t", Calendar.getInstance().getTime().getTime() + "");
        return uriBuilder.toString();
    }

    public static String locationGalleryUrl(String locationCode, String locationName) {
        // Spaces are turned into + before Uri.Builder encodes the value, and Uri encodes + itself
        // as %2B: "New York" is sent as New%2BYork. A null name throws NullPointerException here.
        locationName = locationName.replace(' ', '+');
        Uri.Builder uriBuilder = Uri.parse("http://www.photoapp.example/").buildUpon();
        uriBuilder.appendPath("gallery");
        uriBuilder.appendPath("location");
        uriBuilder.appendQueryParameter("code", locationCode);
        uriBuilder.appendQueryParameter("name", locationName);
        uriBuilder.appendQueryParameter("locale", LocaleSettings.getLocale());
        uriBuilder.appendQueryParameter("clocale",
                LocaleSettings.getContentsType());
        uriBuilder.appendQueryParameter("t", Calendar.getInstance().getTime().getTime() + "");
        return uriBuilder.toString();
    }

    public static String myProfileUrl(long memberNo) {
        // Same pattern as postUrl, with the member number between the my and profile segments.
        Uri.Builder uriBuilder = Uri.parse("http://www.photoapp.example/").buildUpon();
        uriBuilder.appendPath("my");
        uriBuilder.appendPath(memberNo + "");
        uriBuilder.appendPath("profile");
        uriBuilder.appendQueryParameter("locale", LocaleSettings.getLocale());
        uriBuilder.appendQueryParameter("clocale",
                LocaleSettings.getContentsType());
        uriBuilder.appendQueryParameter("t", Calendar.getInstance().getTime().getTime() + "");
        return uriBuilder.toString();
    }

    public static String albumUrl(long memberNo, long albumNo) {
        // Same pattern as postUrl, for an album of the given member.
        Uri.Builder uriBuilder = Uri.parse("http://www.photoapp.example/").buildUpon();
        uriBuilder.appendPath("album");
        uriBuilder.appendPath(memberNo + "");
        uriBuilder.appendPath(albumNo + "");
        uriBuilder.appendQueryParameter("locale", LocaleSettings.getLocale());
        uriBuilder.appendQueryParameter("clocale",
                LocaleSettings.getContentsType());
        uriBuilder.appendQueryParameter("t", Calendar.getInstance().getTime().getTime() + "");
        return uriBuilder.toString();
    }

    public static String removePostUrl(long postNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Sends the post number only; the owner is not part of this request.
        uriBuilder.appendPath("removePostV2.json");
        uriBuilder.appendQueryParameter("postNo", String.valueOf(postNo));
        return signUrl(uriBuilder);
    }

    public static String removePostLongUrl(long postNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        // Builds exactly the same URL as removePostUrl.
        uriBuilder.appendPath("removePostV2.json");
        uriBuilder.appendQueryParameter("postNo", String.valueOf(postNo));
        return signUrl(uriBuilder);
    }

    public static String reportItemUrl(String type, String id, String title, String cateId, String cateName, String writerId, String writerNick, String dateString) {
        // Unsigned report-form address. Every item field is passed through Uri.Builder encoding.
        Uri.Builder builder = Uri.parse("http://srp.photoapp.example").buildUpon();
        builder.appendPath("neoMain.do");
        builder.appendQueryParameter("itemSvcCd", "PHL");
        builder.appendQueryParameter("itemVirtualSvcCd", "PHL");
        builder.appendQueryParameter("itemType", type);
        builder.appendQueryParameter("itemId", id);
        builder.appendQueryParameter("itemCateId", cateId);
        builder.appendQueryParameter("itemCateName", cateName);
        // The category level is always 0.
        builder.appendQueryParameter("itemCateLevel", String.valueOf(0));
        builder.appendQueryParameter("itemWriterId", writerId);
        builder.appendQueryParameter("itemWriterNick", writerNick);
        // The title is shortened by PostTextUtils.ellipsize with a limit of 300 before it is
        // added.
        builder.appendQueryParameter("itemTitle",
                PostTextUtils.ellipsize(title, 300));
        builder.appendQueryParameter("itemDt", dateString);
        // The return address uses the app's own pholar scheme.
        builder.appendQueryParameter("retUrl", "pholar://closeWebview?version=1");
        builder.appendQueryParameter("m", "rprtMobileFrmApp");
        // Sends the language alone, not the full locale used by the page URLs above.
        builder.appendQueryParameter("locale", LocaleSettings.getLanguage());
        return builder.toString();
    }

    public static String postDetailUrl(long postNo, long memberNo, Activity activity) {
        // Looks up the installed version name and passes it on; it may be null.
        String version = appVersionName(activity);
        return postDetailWithVersionUrl(postNo, memberNo, version);
    }

    public static String postDetailWithVersionUrl(long postNo, long memberNo, String version) {
        Uri.Builder builder = pholarBuilder();
        builder.appendPath("getPostV2.json");
        builder.appendQueryParameter("postNo", String.valueOf(postNo));
        builder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        // A null or empty version, as when appVersionName fails, leaves the parameter out.
        if (StringUtils.isNotEmpty(version)) {
            builder.appendQueryParameter("version", version);
        }
        return signUrl(builder);
    }

    private static String appVersionName(Activity activity) {
        // Reads the versionName of the app's own package. A NameNotFoundException returns null
        // instead of throwing.
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String likeUrl(long memberNo, long postNo) {
        // Returns null when either identifier is 0, before anything is built.
        if (postNo == 0 || memberNo == 0)
            return null;
        // Built by concatenation, so contentsId is the member number, an underscore and the post
        // number (42_7 for member 42 and post 7). The whole string is signed and comes back null
        // if signing fails.
        return signString(apiEnvironment().getCachedSslUrl()
                + "/pholarApp/likeit/pholarApp_neo_like_json.json?contentsId="
                + memberNo + "_" + postNo
                + "&serviceId=PHOLAR&countCallbackYn=Y");
    }

    public static String unlikeUrl(long memberNo, long postNo) {
        if (postNo == 0 || memberNo == 0)
            return null;
        // The same zero checks and contentsId format as likeUrl, against the unlike endpoint.
        GpopConfig config = apiEnvironment();
        return signString(config.getCachedSslUrl()
                + "/pholarApp/likeit/pholarApp_neo_unlike_json.json?contentsId="
                + memberNo + "_" + postNo
                + "&serviceId=PHOLAR&countCallbackYn=Y");
    }

    /**
     * SNS
     */
    public static String tokenCheckUrl(String snsCode, String accessToken,
                                       String accessTokenSecret) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("tokenCheckV2.json");
        // The SNS code and both tokens are sent unchanged apart from percent-encoding.
        uriBuilder.appendQueryParameter("snsCd", snsCode);
        uriBuilder.appendQueryParameter("snsToken", accessToken);
        uriBuilder.appendQueryParameter("snsTokenSecret", accessTokenSecret);
        return signUrl(uriBuilder);
    }

    public static String snsLoginUrl(String snsCode, String accessToken,
                                     String accessTokenSecret, String appToken) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("snsLoginBeginWithMappingV2.json");
        // The same three SNS values as tokenCheckUrl, plus the app token as token.
        uriBuilder.appendQueryParameter("snsCd", snsCode);
        uriBuilder.appendQueryParameter("snsToken", accessToken);
        uriBuilder.appendQueryParameter("snsTokenSecret", accessTokenSecret);
        uriBuilder.appendQueryParameter("token", appToken);
        return signUrl(uriBuilder);
    }

    public static String blogAuthCheckUrl() {
        // No parameters; returns the signed check endpoint.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("checkingForBlogAuthentificationV2.json");
        return signUrl(uriBuilder);
    }

    public static String leaveUrl() {
        // No parameters; the member comes from the signed session.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("leaveV2.json");
        return signUrl(uriBuilder);
    }

    public static String snsRelationInfoUrl(String token) {
        Uri.Builder uriBuilder = pholarBuilder();
        // The token is sent as given.
        uriBuilder.appendPath("getSnsRelationInfoV2.json");
        uriBuilder.appendQueryParameter("token", token);
        return signUrl(uriBuilder);
    }

    public static String deleteSnsTokenUrl(String snsCode, String appToken) {
        Uri.Builder uriBuilder = pholarBuilder();
        // The SNS code and app token are sent as snsCd and token.
        uriBuilder.appendPath("deleteSnsTokenV2.json");
        uriBuilder.appendQueryParameter("snsCd", snsCode);
        uriBuilder.appendQueryParameter("token", appToken);
        return signUrl(uriBuilder);
    }

    public static String recommendedTagsUrl(String recommendType, String targetTag, String parentPicNo,
                                            String taggedMemberNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getRecommendedTagsV2.json");
        // Every argument is optional: a null leaves its parameter out. taggedMemberNo is sent as
        // parentMemberNo.
        if (recommendType != null) {
            uriBuilder.appendQueryParameter("recommendationType", recommendType);
        }
        if (targetTag != null) {
            uriBuilder.appendQueryParameter("tag", targetTag);
        }
        if (parentPicNo != null) {
            uriBuilder.appendQueryParameter("parentPicNo", parentPicNo);
        }
        if (taggedMemberNo != null) {
            uriBuilder.appendQueryParameter("parentMemberNo", taggedMemberNo);
        }
        return signUrl(uriBuilder);
    }

    public static String profileLikesOfPicUrl(Activity context, String picNo, String memberNo, int page) {
        // Returns null when either identifier is missing.
        if ((picNo == null) || (memberNo == null)) {
            return null;
        }
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("profileListOfPicLikesV2.json");
        uriBuilder.appendQueryParameter("picNo", picNo);
        uriBuilder.appendQueryParameter("memberNo", memberNo);
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        // The page size is fixed at 20. The version is read from the given activity through
        // appVersionName.
        uriBuilder.appendQueryParameter("size",
                String.valueOf(20));
        uriBuilder.appendQueryParameter("version", appVersionName(context));
        return signUrl(uriBuilder);
    }

    public static String replyLikesUrl(long memberNo, long postNo, long albumNo, long replyNo, int page,
                                       String date) {
        // Returns null when memberNo is 0. Post and album numbers are added only when positive,
        // and date only when non-null.
        if (memberNo == 0) {
            return null;
        }
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("profileListOfReplyLikesV2.json");
        if (postNo > 0) {
            uriBuilder.appendQueryParameter("postNo", String.valueOf(postNo));
        }
        if (albumNo > 0) {
            uriBuilder.appendQueryParameter("albumNo", String.valueOf(albumNo));
        }
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("commentNo", String.valueOf(replyNo));
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        if (date != null) {
            uriBuilder.appendQueryParameter("date", date);
        }
        return signUrl(uriBuilder);
    }

    public static String completeUploadUrl(String key, String fileName, JSONArray chunkList) {
        // Built as plain text: key is appended unencoded, and only the filename passes through
        // URLEncoder.
        StringBuilder url = new StringBuilder()
                .append("http://uploader.media.portal.example/upload/completeUploadFile.do")
                .append("?key=" + key);
        try {
            url.append("&fn=" + URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure returns null for the whole method rather than a URL without fn.
            return null;
        }
        // The JSON array is written as its raw toString text, brackets and quotes unencoded.
        url.append("&chunkList=" + chunkList.toString());
        return url.toString();
    }

    public static String chunkUploadUrl(String key, int chunkNo, long chunkSize,
                                        long fileSize, String fileName) {
        // The chunk number and the two sizes are decimal text; key is not encoded.
        StringBuilder url = new StringBuilder()
                .append("http://uploader.media.portal.example/upload/chunk.do")
                .append("?key=" + key)
                .append("&cn=" + String.valueOf(chunkNo))
                .append("&cs=" + String.valueOf(chunkSize))
                .append("&fs=" + String.valueOf(fileSize));
        try {
            url.append("&fn=" + URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Returns null on an encoding failure, like completeUploadUrl, but without printing
            // the trace.
            return null;
        }
        return url.toString();
    }

    public static String uploadKeyUrl(String fileName, long fileSize, long chunkSize) {

        StringBuilder url = new StringBuilder()
                .append("http://uploader.media.portal.example/upload/getUploadKey.do");
        String sid = String.valueOf(31); // 서비스 아이디
        // The service id is a fixed decimal string.
        url.append("?sid=" + sid);
        try {
            url.append("&fn=" + URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); // 이런일은 없음
        }
        // Unlike chunkUploadUrl, an encoding failure above does not stop the method, so the URL is
        // returned without fn.
        url.append("&fs=" + fileSize);
        url.append("&cs=" + chunkSize);
        return url.toString();
    }

    public static String videoInfoUrl(String key) {
        // The key is concatenated without encoding and the result is unsigned.
        String parameter = "?key=" + key;
        return "http://uploader.media.portal.example/upload/getVideoInfo.do" + parameter;
    }

    public static String commentListUrl(long memberNo, long postNo, int page) {
        // The query below is concatenated by hand, so language, SNS code and country go in without
        // percent-encoding. The whole string is then signed.
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_list_json.json";
        StringBuilder params = new StringBuilder()
                .append("?")
                .append("lang=")
                .append(LocaleSettings.getLanguageOrDefault())
                .append("&")
                .append("clientType=")
                .append("app-android")
                .append("&")
                .append("objectId=")
                .append(memberNo)
                .append("_")
                .append(postNo)
                .append("&")
                .append("snsCode=")
                .append(LoginSession.getInstance().getSnsCd())
                .append("&")
                .append("ticket=")
                .append("pholar")
                .append("&")
                .append("pageSize=")
                .append("20")
                .append("&")
                .append("page=")
                .append(page)
                .append("&")
                .append("sort=")
                .append("new")
                .append("&country=")
                .append(LocaleSettings.getCountry());

        // Signing covers base and query together and yields null on failure.
        return signString(baseUrl + params.toString());
    }

    public static String commentRecommendUrl(long memberNo, long postNo, String voteStatus, long replyNo) {
        // Same base parameters as commentListUrl, plus voteStatus and the comment number, with no
        // paging.
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_recommend_json.json";

        StringBuilder params = new StringBuilder()
                .append("?")
                .append("lang=")
                .append(LocaleSettings.getLanguageOrDefault())
                .append("&")
                .append("clientType=")
                .append("app-android")
                .append("&")
                .append("objectId=")
                .append(memberNo)
                .append("_")
                .append(postNo)
                .append("&")
                .append("snsCode=")
                .append(LoginSession.getInstance().getSnsCd())
                .append("&")
                .append("ticket=")
                .append("pholar")
                .append("&country=")
                .append(LocaleSettings.getCountry())
                .append("&")
                .append("voteStatus=")
                .append(voteStatus)
                .append("&")
                .append("commentNo=")
                .append(replyNo);

        return signString(baseUrl + params.toString());
    }

    public static String commentCreateUrl() {
        // Only the bare endpoint is signed; the comment data is sent separately in the map from
        // commentPostParams.
        String url = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_create_json.json";
        return signString(url);
    }

    public static Map<String, String> commentPostParams(String mediaId, long memberNo, long postNo, String type, String content, JSONObject mentionedUserList) {
        String objectId;
        // A blank mediaId (null, empty or whitespace) gives memberNo_postNo. Otherwise the id
        // becomes mediaId_memberNo_postNo, e.g. v_42_7.
        if (StringUtils.isBlank(mediaId)) {
            objectId = memberNo + "_" + postNo;
        } else {
            objectId = mediaId + "_" + memberNo + "_" + postNo;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientType", "app-android");
        params.put("objectId", objectId);
        params.put("snsCode", LoginSession.getInstance().getSnsCd());
        params.put("ticket", "pholar");
        params.put("commentType", type);

        // For txt the content is the text and stickerId is empty. Any other type treats content as
        // the sticker id and sends empty contents.
        if ("txt".equals(type)) {
            params.put("contents", content);
            params.put("stickerId", "");
        } else {
            params.put("contents", "");
            params.put("stickerId", content);
        }

        // This address puts the post number before the member number, the reverse of objectId.
        params.put("objectUrl", "http://www.photoapp.example/pic/" + postNo + "/" + memberNo);
        params.put("resultType", "comment");
        // The like id is the same value as objectId.
        params.put("likeItId", objectId);
        params.put("lang", LocaleSettings.getLanguageOrDefault());
        params.put("country", LocaleSettings.getCountry());

        // mentionUsers
        if (mentionedUserList != null) {
            // Each JSON entry becomes mentions[value] = key, so {"alice":"123"} adds mentions[123]
            // = alice. Two entries with the same value overwrite each other.
            try {
                Iterator<String> iterator = mentionedUserList.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String val = mentionedUserList.getString(key);
                    if (key == null) {
                        continue;
                    }
                    params.put("mentions[" + val + "]", key);
                }
            } catch (JSONException e) {
            }
        }
        return params;
    }

    public static String deleteCommentUrl(long memberNo, long postNo, long groupId, CommentItem item, String mediaId) {
        // A hand-built query like commentListUrl: values are not percent-encoded, and objectId is
        // always memberNo_postNo.
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_delete_json.json";

        StringBuilder params = new StringBuilder()
                .append("?")
                .append("lang=")
                .append(LocaleSettings.getLanguageOrDefault())
                .append("&")
                .append("clientType=")
                .append("app-android")
                .append("&")
                .append("objectId=")
                .append(memberNo).append("_").append(postNo)
                .append("&")
                .append("snsCode=")
                .append(LoginSession.getInstance().getSnsCd())
                .append("&")
                .append("ticket=")
                .append("pholar")
                .append("&")
                .append("commentType=")
                .append("txt")
                .append("&")
                .append("objectUrl=")
                .append("XX")
                .append("&")
                .append("commentNo=")
                .append(item.commentNo)
                .append("&resultType=")
                .append("comment")
                .append("&groupId=")
                .append(groupId)
                .append("&country=")
                .append(LocaleSettings.getCountry());

        // userType is added only for a non-null mediaId.
        if (mediaId != null) {
            params.append("&")
                    .append("userType=")
                    .append(mediaId);
        }

        return signString(baseUrl + params.toString());
    }

    public static String reportCommentUrl(long memberNo, long postNo, long commentNo) {
        // A shorter query than the other comment calls: no clientType or snsCode, and itemType is
        // fixed to PHL_CMNT.
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_report_json.json";

        StringBuilder params = new StringBuilder()
                .append("?")
                .append("lang=")
                .append(LocaleSettings.getLanguageOrDefault())
                .append("&")
                .append("objectId=")
                .append(memberNo).append("_").append(postNo)
                .append("&")
                .append("ticket=")
                .append("pholar")
                .append("&")
                .append("commentNo=")
                .append(commentNo)
                .append("&")
                .append("itemType=")
                .append("PHL_CMNT")
                .append("&country=")
                .append(LocaleSettings.getCountry());

        return signString(baseUrl + params.toString());
    }

    public static String commentUpdateUrl() {
        // Only the endpoint is signed; the edited fields travel in the map from commentEditParams.
        String url = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_update_json.json";

        return signString(url);
    }

    public static Map<String, String> commentEditParams(String objectId, long commentNo, String content, JSONObject mentionedUserList) {
        // objectId is taken ready-made from the caller, unlike commentPostParams, which assembles
        // it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", LocaleSettings.getLanguageOrDefault());
        params.put("country", LocaleSettings.getCountry());
        params.put("clientType", "app-android");
        params.put("objectId", objectId);
        params.put("ticket", "pholar");
        params.put("contents", content);
        params.put("commentType", "txt");
        params.put("resultType", "comment");
        params.put("commentNo", String.valueOf(commentNo));

        // Mentions
        if (mentionedUserList != null) {
            // The same mentions[value] = key mapping as commentPostParams. A JSONException ends
            // the loop, keeping the entries added so far.
            try {
                Iterator<String> iterator = mentionedUserList.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String val = mentionedUserList.getString(key);
                    if (key == null) {
                        continue;
                    }
                    params.put("mentions[" + val + "]", key);
                }
            } catch (JSONException e) {
                // 흘려보내
            }
        }

        return params;
    }

    public static String picVideoPlayPathUrl(Long picNo, Long memberNo) {
        // The arguments are boxed Longs, so a null one is sent as the text null through
        // String.valueOf.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("picVideoPlayPathV2.json");
        uriBuilder.appendQueryParameter("picNo", String.valueOf(picNo));
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        return signUrl(uriBuilder);
    }

    public static String placeAutocompleteUrl(String input, String radius, String latitude, String longitude, boolean forceCountry) {
        // Stays null if UTF-8 encoding fails, which gives input=null. A null input throws
        // NullPointerException from URLEncoder, which the catch below does not handle.
        String encodedString = null;
        try {
            encodedString = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder url = new StringBuilder()
                .append("https://maps.googleapis.com/maps/api/place/autocomplete/json")
                .append("?input=")
                .append(encodedString)
                .append("&sensor=false")
                .append("&key=")
                .append("YOUR_GOOGLE_API_KEY");

        // The location bias is added only when both coordinates are present.
        if (latitude != null && longitude != null) {
            url.append("&location=")
                    .append(latitude).append(",").append(longitude);
        }
        if (radius != null) {
            url.append("&radius=")
                    .append(radius);
        }
        // forceCountry only adds types=(regions); it does not set a country.
        if (forceCountry) {
            url.append("&types=(regions)");
        }
        // The language comes last and is appended raw. The result is unsigned.
        url.append("&language=");
        url.append(LocaleSettings.getLanguageOrDefault());

        return url.toString();
    }

    public static String placeDetailsUrl(String reference) {

        // The place id is concatenated without encoding, and the country component is fixed to kr.
        StringBuilder url = new StringBuilder()
                .append("https://maps.googleapis.com/maps/api/place/details/json")
                .append("?placeid=" + reference)
                .append("&sensor=false")
                .append("&components=country:kr")
                .append("&language=" + LocaleSettings.getLanguageOrDefault())
                .append("&key=YOUR_GOOGLE_API_KEY");

        return url.toString();
    }

    // google places api
    public static String nearbySearchUrl(double latitude, double longitude) {
        // Coordinates use Java's default double text joined by a comma, with the radius fixed at
        // 100.
        StringBuilder url = new StringBuilder()
                .append("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
                .append("?location=")
                .append(String.format("%s,%s", String.valueOf(latitude), String.valueOf(longitude)))
                .append("&sensor=false")
                .append("&radius=100")
                .append("&language=")
                .append(LocaleSettings.getLanguageOrDefault())
                .append("&key=YOUR_GOOGLE_API_KEY");

        return url.toString();
    }

    public static String memberNoByNicknameUrl(ArrayList<String> nicknames) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getMemberNoByNicknameV2.json");
        // Each nickname adds its own repeated nickname parameter; an empty list sends none.
        for (String n : nicknames) {
            uriBuilder.appendQueryParameter("nickname", n);
        }
        return signUrl(uriBuilder);
    }

    // report member
    public static String reportMemberUrl(long memberNo, String reason) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("reportMemberV2.json");
        // The free-text reason is percent-encoded by Uri.Builder.
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("reportDesc", reason);
        return signUrl(uriBuilder);
    }

    // report album
    public static String reportAlbumUrl(long memberNo, long albumNo, String reason) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("reportAlbumV2.json");
        // Same as reportMemberUrl with the album number added.
        uriBuilder.appendQueryParameter("memberNo", String.valueOf(memberNo));
        uriBuilder.appendQueryParameter("albumNo", String.valueOf(albumNo));
        uriBuilder.appendQueryParameter("reportDesc", reason);
        return signUrl(uriBuilder);
    }

    // read penalty
    public static String readPenaltyUrl(long penaltyNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("readPenaltyV2.json");
        // The penalty number is sent as decimal text.
        uriBuilder.appendQueryParameter("penaltyNo", String.valueOf(penaltyNo));
        return signUrl(uriBuilder);
    }

    // remove penalty
    public static String removePenaltyUrl(long penaltyNo) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("removePenaltyV2.json");
        // Same parameter as readPenaltyUrl, against the removal endpoint.
        uriBuilder.appendQueryParameter("penaltyNo", String.valueOf(penaltyNo));
        return signUrl(uriBuilder);
    }

    // get friends in phonebook
    public static String phonebookFriendsUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // No parameters; only the signed path.
        uriBuilder.appendPath("phonebookFriendsV2.json");
        return signUrl(uriBuilder);
    }

    // save my phonebook
    public static String saveMyPhonebookUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // No parameters on the URL itself.
        uriBuilder.appendPath("saveMyPhonebookV2.json");
        return signUrl(uriBuilder);
    }

    // get facebook member list
    public static String facebookFriendsUrl() {
        Uri.Builder uriBuilder = pholarBuilder();
        // No parameters; only the signed path.
        uriBuilder.appendPath("facebookFriendsV2.json");
        return signUrl(uriBuilder);
    }

    public static String closeFriendsFindingUrl(String friendsType) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("closeFriendsFindingV2.json");
        // friendsType is forwarded as given.
        uriBuilder.appendQueryParameter("friendsType", friendsType);
        return signUrl(uriBuilder);
    }

    // search place
    public static String searchPlaceUrl(double latitude, double longitude, int pageSize, String keyword) {
        // Signed, though built from its own fixed address rather than pholarBuilder.
        Uri.Builder urlBuilder = Uri.parse("https://apis.portal.example/pholarApp/map/searchPlace.xml").buildUpon();
        urlBuilder.appendQueryParameter("caller", "naver_pholar");
        // 200.0 은 좌표 없음
        if (longitude != 200.0) {
            // Longitude goes to xPos and latitude to yPos. Each is left out on its own when it
            // holds the sentinel.
            urlBuilder.appendQueryParameter("xPos", String.valueOf(longitude));
        }
        if (latitude != 200.0) {
            urlBuilder.appendQueryParameter("yPos", String.valueOf(latitude));
        }
        urlBuilder.appendQueryParameter("sort", "1");
        urlBuilder.appendQueryParameter("apiVersion", "3");
        urlBuilder.appendQueryParameter("pageNo", "1");
        urlBuilder.appendQueryParameter("output", "json");
        urlBuilder.appendQueryParameter("pageSize", String.valueOf(pageSize));
        // A null keyword sends useNullQuery true with a fixed radius of 4000. Otherwise the
        // keyword is sent as query and no radius is set.
        if (keyword == null) {
            urlBuilder.appendQueryParameter("useNullQuery", "true");
            urlBuilder.appendQueryParameter("radius", "4000");
        } else {
            urlBuilder.appendQueryParameter("useNullQuery", "false");
            urlBuilder.appendQueryParameter("query", keyword);
        }
        return signUrl(urlBuilder);
    }

    public static String shortUrlCreateUrl(String originalUrl) {
        // The address to shorten is percent-encoded as the url parameter, and the result is
        // signed.
        Uri.Builder builder = Uri.parse("http://apis.portal.example/pholarApp/messagecloud/shortUrlCreate.json").buildUpon();
        builder.appendQueryParameter("svcCode", "0107");
        builder.appendQueryParameter("url", originalUrl);
        return signUrl(builder);
    }

    /**
     * cbox
     */
    // 빌드 타입에 debug 가 포함되는지 확인
    public static boolean isDebugBuild() {
        // The searched text does not contain debug, so this returns false.
        return "release".indexOf("debug") > -1;
    }

    public static String cboxListUrl(String objectId, long currentCommentNo) {
        // Uses Uri.Builder, so unlike commentListUrl every value here is percent-encoded before
        // signing.
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_list_json.json";

        Uri.Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("lang", LocaleSettings.getLanguageOrDefault());
        urlBuilder.appendQueryParameter("clientType", "app-android");
        urlBuilder.appendQueryParameter("objectId", objectId);
        urlBuilder.appendQueryParameter("snsCode", LoginSession.getInstance().getSnsCd());
        urlBuilder.appendQueryParameter("ticket", "pholar");
        urlBuilder.appendQueryParameter("pageSize", "20");
        urlBuilder.appendQueryParameter("page", "1");
        urlBuilder.appendQueryParameter("country", LocaleSettings.getCountry());
        if (currentCommentNo > 0) {
            // The current comment number is added only when positive. The page is always 1 with 20
            // per page.
            urlBuilder.appendQueryParameter("current", currentCommentNo + "");
        }
        return signUrl(urlBuilder);
    }

    public static String cboxNextListUrl(String objectId, long commentNo) {

        // Fetches the comments after commentNo, 100 at a time, with no page number.
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_next_list_json.json";

        Uri.Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("lang", LocaleSettings.getLanguageOrDefault());
        urlBuilder.appendQueryParameter("clientType", "app-android");
        urlBuilder.appendQueryParameter("objectId", objectId);
        urlBuilder.appendQueryParameter("snsCode", LoginSession.getInstance().getSnsCd());
        urlBuilder.appendQueryParameter("ticket", "pholar");
        urlBuilder.appendQueryParameter("pageSize", "100");
        urlBuilder.appendQueryParameter("commentNo", commentNo + "");
        urlBuilder.appendQueryParameter("country", LocaleSettings.getCountry());

        return signUrl(urlBuilder);
    }

    public static String cboxCreateUrl() {
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_create_json.json";
        // Only the endpoint is signed; the body comes from tagCommentParams.
        return signString(baseUrl);
    }

    public static Map<String, String> tagCommentParams(String tagName, String tagId, String content, JSONObject mentionedUserList) {
        // The tag id serves as both objectId and likeItId. The tag name appears only inside
        // objectUrl, concatenated without encoding.
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", LocaleSettings.getLanguageOrDefault());
        params.put("clientType", "app-android");
        params.put("objectId", tagId);
        params.put("snsCode", LoginSession.getInstance().getSnsCd());
        params.put("ticket", "pholar");
        params.put("contents", content);
        params.put("commentType", "txt");
        params.put("objectUrl", "http://www.photoapp.example/tag?tag=" + tagName);
        params.put("resultType", "comment");
        params.put("likeItId", tagId);
        params.put("country", LocaleSettings.getCountry());

        // Same mentions[value] = key mapping as commentPostParams.
        if (mentionedUserList != null) {
            try {
                Iterator<String> iterator = mentionedUserList.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String val = mentionedUserList.getString(key);
                    if (key == null) {
                        continue;
                    }
                    params.put("mentions[" + val + "]", key);
                }
            } catch (JSONException e) {
                // 흘려버림
            }
        }
        return params;
    }

    public static String deleteTagCommentUrl(String tagId, long groupId, CommentItem commentItem, String mediaId) {
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_delete_json.json";

        // Same fields as deleteCommentUrl, but encoded by Uri.Builder and keyed by the tag id.
        Uri.Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("lang", LocaleSettings.getLanguageOrDefault());
        urlBuilder.appendQueryParameter("clientType", "app-android");
        urlBuilder.appendQueryParameter("objectId", tagId);
        urlBuilder.appendQueryParameter("snsCode", LoginSession.getInstance().getSnsCd());
        urlBuilder.appendQueryParameter("ticket", "pholar");
        urlBuilder.appendQueryParameter("commentType", "txt");
        urlBuilder.appendQueryParameter("objectUrl", "XX");
        urlBuilder.appendQueryParameter("commentNo", commentItem.commentNo + "");
        urlBuilder.appendQueryParameter("resultType", "comment");
        urlBuilder.appendQueryParameter("groupId", groupId + "");
        // userType is appended even when mediaId is null, unlike deleteCommentUrl.
        urlBuilder.appendQueryParameter("userType", mediaId);
        urlBuilder.appendQueryParameter("country", LocaleSettings.getCountry());

        return signUrl(urlBuilder);
    }

    public static String reportTagCommentUrl(String tagId, long commentNo) {
        String baseUrl = apiEnvironment().getCachedSslUrl() + "/pholarApp/cbox/v2_neo_report_json.json";

        // Sends itemType comment and groupId PHL_CMNT, where reportCommentUrl sends itemType
        // PHL_CMNT.
        Uri.Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("lang", LocaleSettings.getLanguageOrDefault());
        urlBuilder.appendQueryParameter("objectId", tagId);
        urlBuilder.appendQueryParameter("ticket", "pholar");
        urlBuilder.appendQueryParameter("commentNo", commentNo + "");
        urlBuilder.appendQueryParameter("itemType", "comment");
        urlBuilder.appendQueryParameter("groupId", "PHL_CMNT");
        urlBuilder.appendQueryParameter("country", LocaleSettings.getCountry());

        return signUrl(urlBuilder);
    }

    /**
     * stickers
     */
    public static String stickerCategoriesUrl(String id) {
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getStickerCategoriesV2.json");
        // The id argument is sent as categoryType.
        uriBuilder.appendQueryParameter("categoryType", id);
        return signUrl(uriBuilder);
    }

    public static String logViewUrl() {
        // No parameters; only the signed path.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("logViewV2.json");
        return signUrl(uriBuilder);
    }

    public static String noticeAlarmPushUrl() {
        // No parameters; only the signed path.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("setNoticeAlarmPushV2.json");
        return signUrl(uriBuilder);
    }

    public static String talkAccountUrl() {
        // No parameters; only the signed path.
        Uri.Builder uriBuilder = pholarBuilder();
        uriBuilder.appendPath("getTalkAccountV2.json");
        return signUrl(uriBuilder);
    }

    public static String modifyTalkAccountUrl(String talkAccountId) {
        Uri.Builder uri = pholarBuilder();
        uri.appendPath("modifyTalkAccountV2.json");
        // A null id leaves the parameter out.
        if (talkAccountId != null)
            uri.appendQueryParameter("talkAccountId", talkAccountId);
        return signUrl(uri);
    }

    public static Map<String, String> selectedItemsParams(Set<String> selectedPost, Set<String> selectedAlbum, Set<String> selectedMember) {
        // Only non-null, non-empty sets are added, so an empty map means nothing was selected.
        Map<String, String> params = new HashMap<String, String>();

        if (selectedPost != null && selectedPost.size() > 0) {
            // Set.toString gives [a, b]. Removing the brackets leaves a, b with comma-space
            // separators, in the set's own iteration order. Brackets inside an item would also be
            // removed.
            params.put("posts", selectedPost.toString().replace("[", "").replace("]", ""));
        }
        if (selectedAlbum != null && selectedAlbum.size() > 0) {
            params.put("albums", "" + selectedAlbum.toString().replace("[", "").replace("]", ""));
        }
        if (selectedMember != null && selectedMember.size() > 0) {
            params.put("members", "" + selectedMember.toString().replace("[", "").replace("]", ""));
        }
        return params;
    }

    /**
     * nphoto
     */
    public static String allUploadImageListUrl(int startIndex, int displayCount) {
        // Signed, but based on its own fixed address rather than pholarBuilder.
        Uri.Builder uri = Uri.parse("https://apis.portal.example/pholarApp/nphoto").buildUpon();
        uri.appendPath("o2_extImage_getAllUploadImageList.xml");
        uri.appendQueryParameter("startIndex", "" + startIndex);
        uri.appendQueryParameter("displayCount", "" + displayCount);
        return signUrl(uri);
    }

    /**
     * 썸네일 서비스
     */
    public static String thumbM2Url(long thumbNo) {
        Uri.Builder builder = Uri.parse("http://thumb.photo.cloud.portal.example").buildUpon();
        builder.appendPath("" + thumbNo);
        builder.appendQueryParameter("type", "m2");
        // nocache is sent with an empty value, giving nocache= in the query.
        builder.appendQueryParameter("nocache", "");
        return signUrl(builder);
    }

    public static String thumbM3Url(long thumbNo) {
        Uri.Builder builder = Uri.parse("http://thumb.photo.cloud.portal.example").buildUpon();
        builder.appendPath("" + thumbNo);
        builder.appendQueryParameter("type", "m3");
        // Same as thumbM2Url, with type m3.
        builder.appendQueryParameter("nocache", "");
        return signUrl(builder);
    }

    /**
     * 통계
     */
    public static String statsUrl(String... statsType) {
        Uri.Builder builder = new Uri.Builder();
        // The scheme test compares two equal literals, so the address always uses https.
        builder.scheme("gatewayreal".equals("gatewayreal") ? "https" : "http")
                .authority("www.photoapp.example")
                .appendPath("stats");
        // Each argument becomes one path segment between stats and webview; with no arguments the
        // path is stats/webview.
        for (String part : statsType) {
            builder.appendPath(part);
        }
        builder.appendPath("webview");
        return builder.toString();
    }

    private static Uri.Builder pholarBuilder() {
        // Always the SSL-based pholarApp/pholar base.
        return pholarBaseBuilder();
    }

    private static Uri.Builder pholarBuilderFor(boolean isQa) {
        // true switches to a fixed QA host. false gives the same base as pholarBuilder.
        if (isQa) {
            return Uri.parse("http://qa.api.photoapp.example/app/v2").buildUpon();
        }
        return pholarBaseBuilder();
    }

    private static Uri.Builder pholarBaseBuilder() {
        // Each call asks apiEnvironment for the current configuration, so a change in
        // ConnectionManager shows up in the next URL built.
        Uri.Builder builder = Uri.parse(apiEnvironment().getCachedSslUrl()).buildUpon();
        builder.appendPath("pholarApp");
        builder.appendPath("pholar");
        return builder;
    }

    private static Uri.Builder globalBuilder() {
        return globalBaseBuilder();
    }

    private static Uri.Builder globalBaseBuilder() {
        // Same two segments as pholarBaseBuilder, but starting from getCachedUrl.
        Uri.Builder builder = Uri.parse(apiEnvironment().getCachedUrl()).buildUpon();
        builder.appendPath("pholarApp");
        builder.appendPath("pholar");
        return builder;
    }

    private static String signUrl(Uri.Builder builder) {
        try {
            // Every failure inside ApiKeyStore.sign becomes a null return, so a null from any
            // public method here can mean that signing failed.
            return ApiKeyStore.sign(builder.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private static String signString(String api) {
        try {
            // The string counterpart of signUrl, for hand-built addresses, with the same
            // null-on-failure rule.
            return ApiKeyStore.sign(api);
        } catch (Exception e) {
            return null;
        }
    }

    private static GpopConfig apiEnvironment() {
        // Uses the shared ConnectionManager config once it is initialized.
        if (ConnectionManager.isInitialized()) {
            return ConnectionManager.getInstance().getConfig();
        } else {
            // Before initialization a new AutoCompleteConfig is built on every call, so nothing
            // from this branch is cached.
            AutoCompleteConfig autoCompleteConfig = new AutoCompleteConfig();
            JSONObject j;
            try {
                // Fixed fallback JSON that supplies the tag, pic and user autocomplete addresses
                // read by the suggest methods.
                j = new JSONObject(
                        "{\"common\":{\"autoComplete\":{\"tag\":\"http://actag.photoapp.example/ac\",\"pic\":\"http://acpic.photoapp.example/ac\",\"user\":\"http://acusr.photoapp.example/ac\"},\"photoInfraCdnDomainPrefix\":\"\"},\"android\":{},\"iOS\":{}}");
            } catch (JSONException ex) {
                // A parse failure passes null to update rather than stopping the call.
                j = null;
            }
            // Fixed fallback hosts, two plain and two https. This is what getCachedSslUrl and
            // getCachedUrl return until ConnectionManager is initialized.
            autoCompleteConfig.update("http://global.apis.portal.example", "https://global.apis.portal.example", "http://kr.apis.portal.example", "https://kr.apis.portal.example", j);
            return autoCompleteConfig;
        }
    }

    public static String fadeoutUrl() {
        Uri.Builder builder = pholarBuilder();
        builder.appendPath("fadeout.json");
        // Only ko is kept. Every other language, including es, is sent as en.
        if ("ko".equals(LocaleSettings.getLanguageOrDefault())) {
            builder.appendQueryParameter("locale", "ko");
        } else {
            builder.appendQueryParameter("locale", "en");
        }
        return signUrl(builder);
    }

    public static String placeAddUrl() {
        // The key is concatenated as text; the result is unsigned.
        String url = "https://maps.googleapis.com/maps/api/place/add/json";
        url += "?key=YOUR_GOOGLE_API_KEY";
        return url;
    }

    public static String loginInfraUrl() {
        // Fixed address, returned without a path or signing.
        return "https://ace.logs.portal.example";
    }

    public static String globalApisUrl() {
        // The same host string used as the https fallback in apiEnvironment.
        return "https://global.apis.portal.example";
    }

    public static String innotiUrl() {
        // Fixed address with its query already in place.
        return "https://inoti.portal.example/inoti/service.do?m=honorRepostOnline";
    }
}
