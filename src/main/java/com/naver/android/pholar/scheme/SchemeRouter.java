/*
 * Turns app-scheme URL strings into screen navigation from a given BaseActivity. route rejects
 * blank input and URLs without a protocol, and hands web-style URLs to NoticeHelper. For other
 * URLs it takes the path as the action and the query as parameters, then either shows an update
 * dialog when "version" exceeds 8 or calls dispatch. dispatch maps each action name to a
 * ScreenNavigator call or a local helper. isKakaoScheme and toPholarUri let SchemeActivity rewrite
 * Kakao links into the pholar form first. All members are static, and none holds state.
 */
package com.naver.android.pholar.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.noti.NotiActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.util.UrlUtils;
import com.nhn.android.navernotice.NoticeHelper;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeRouter {
    private static final String TAG = "a";

    public static void route(BaseActivity activity, String url) {
        route(activity, url, false);
    }

    /**
     * aniStart is forwarded as isNeedAni to the screens that take an animation flag; the
     * two-argument overload passes false.
     */
    public static void route(BaseActivity activity, String url, boolean aniStart) {
        if (StringUtils.isBlank(url) || activity == null) {
            Logger.logError(TAG, "invalid params");
            return;
        }

        // check for an empty protocol
        String protocol = UrlUtils.getScheme(url);

        if (StringUtils.isBlank(protocol)) {
            Logger.logError(TAG, "empty protocol");
            return;
        }

        // Web URLs are checked before any path parsing, so they never reach dispatch.
        if (isSupportedUrl(url)) {
            NoticeHelper.openUrl(activity, url);
            return;
        }

        // A blank path returns silently, with no log.
        String action = UrlUtils.getPathFromUrl(url);

        if (StringUtils.isBlank(action)) {
            return;
        }

        try {
            Map<String, String> param = UrlUtils.getQueryParams(url);
            if (param == null) {
                return;
            }

            // "version" is mandatory: when it is missing, param.get gives null and
            // Integer.parseInt throws NumberFormatException, which is logged below and nothing
            // opens. With version=9 the update dialog appears, and with version=8 the action is
            // dispatched.
            int uriVersion = Integer.parseInt(param.get("version"));

            // scheme from a newer version than this app supports
            if (uriVersion > 8) {
                showUpdateDialog(activity);
            } else {
                // Every slash is removed, not just the leading one: "/goHome" becomes "goHome",
                // and "/go/Home" also becomes "goHome".
                action = action.replace("/", "");
                dispatch(activity, action, param, aniStart);
            }
        } catch (NumberFormatException | AssertionError e) {
            Logger.logError(TAG, "scheme parse error, err = " + e.getMessage());
        }

    }

    /**
     * Actions are matched exactly and case-sensitively, and an unknown action does nothing.
     * Missing numeric parameters default to 0 and missing strings to "".
     */
    private static void dispatch(final BaseActivity activity, String action, Map<String, String> param, boolean isNeedAni) {
        if ("goHome".equals(action)) {
            // If the caller is already MyfeedActivity, goHome does nothing.
            if (!(activity instanceof MyfeedActivity)) {
                Intent intent = new Intent(activity, MyfeedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        } else if ("goRecommend".equals(action)) {
            navigateRecommend(activity);
        } else if ("goTagGallery".equals(action)) {
            String tagName = param.containsKey("tag") ? param.get("tag") : "";
            String sources = param.containsKey("tab") ? param.get("tab") : "";
            ScreenNavigator.openTagGalleryFull(activity, tagName, sources, "etc", null, isNeedAni);

        } else if ("goCamera".equals(action)) {
            String tag = param.containsKey("tag") ? param.get("tag") : "";
            String sculptureTitle = param.containsKey("text") ? param.get("text") : "";
            navigateLibrary(activity, tag, sculptureTitle);
        } else if ("goProfile".equals(action)) {
            long memberNo = param.containsKey("memberNo") ? Long.parseLong(param.get("memberNo")) : 0;
            String sources = param.containsKey("tab") ? param.get("tab") : "";
            ScreenNavigator.openProfileTab(activity, memberNo, sources, isNeedAni);
        } else if ("goHotPost".equals(action)) {
            ScreenNavigator.openDefaultPage(activity, isNeedAni);
        } else if ("goRecommendUser".equals(action)) {
            ScreenNavigator.openRandomSeedPhotoWithFlag(activity, isNeedAni);
        } else if ("goNotice".equals(action)) {
            ScreenNavigator.openNoticeArchive(activity);
        } else if ("goEnd".equals(action)) {
            long postNo = param.containsKey("postNo") ? Long.parseLong(param.get("postNo")) : 0;
            long memberNo = param.containsKey("memberNo") ? Long.parseLong(param.get("memberNo")) : 0;
            long commentNo = param.containsKey("commentNo") ? Long.parseLong(param.get("commentNo")) : 0;

            // commentNo only chooses the comment list over the post screen and is not passed on;
            // the fourth argument is 0.
            if (commentNo > 0) {
                ScreenNavigator.openEndComments(activity, postNo, memberNo, 0);
            } else {
                ScreenNavigator.openPostEnd(activity, postNo, memberNo);
            }
        } else if ("goLocationGallery".equals(action)) {
            String sources = param.containsKey("tab") ? param.get("tab") : "";
            String locationName = param.containsKey("locationName") ? param.get("locationName") : "";
            String locationCode = param.containsKey("locationCode") ? param.get("locationCode") : "";
            double latitude = param.containsKey("latitude") ? Double.parseDouble(param.get("latitude")) : 0;
            double longitude = param.containsKey("longitude") ? Double.parseDouble(param.get("longitude")) : 0;
            // Boolean.parseBoolean yields true only for "true", ignoring case; any other value
            // gives false.
            boolean isNaverMap = param.containsKey("isNaverMap") ? Boolean.parseBoolean(param.get("isNaverMap")) : false;
            ScreenNavigator.openLocationGallery(activity, locationName, locationCode,
                    latitude, longitude, sources, isNeedAni, isNaverMap);

        } else if ("goFindFriend".equals(action)) {
            // Same target as goRecommendUser.
            ScreenNavigator.openRandomSeedPhotoWithFlag(activity, isNeedAni);
        } else if ("goAlbum".equals(action)) {
            long albumNo = param.containsKey("albumNo") ? Long.parseLong(param.get("albumNo")) : 0;
            long memberNo = param.containsKey("memberNo") ? Long.parseLong(param.get("memberNo")) : 0;
            String sources = param.containsKey("tab") ? param.get("tab") : "";
            ScreenNavigator.openAlbumGalleryTab(activity, memberNo, albumNo, sources, isNeedAni);
        } else if ("goEndLike".equals(action)) {
            long memberNo = param.containsKey("memberNo") ? Long.parseLong(param.get("memberNo")) : 0;
            long postNo = param.containsKey("postNo") ? Long.parseLong(param.get("postNo")) : 0;
            int totalLikeCount = param.containsKey("likeCount") ? Integer.parseInt(param.get("likeCount")) : 0;
            ScreenNavigator.openLikeListWithOption(activity, memberNo, postNo, totalLikeCount, isNeedAni);
        } else if ("goActivity".equals(action)) {
            String tabName = param.containsKey("tab") ? param.get("tab") : "";
            navigateNoti(activity, tabName);
        } else if ("goAlbumReply".equals(action)) {
            long memberNo = param.containsKey("memberNo") ? Long.parseLong(param.get("memberNo")) : 0;
            // The album number is read from the "albumNo" parameter.
            long igbNo = param.containsKey("albumNo") ? Long.parseLong(param.get("albumNo")) : 0;
            long commentNo = param.containsKey("commentNo") ? Long.parseLong(param.get("commentNo")) : 0;
            routeAlbumReply(activity, memberNo, igbNo, commentNo, isNeedAni);
        } else if ("goSearch".equals(action)) {
            String query = param.containsKey("query") ? param.get("query") : "";
            routeSearch(activity, query);
        } else if ("goFollow".equals(action)) {
            long memberNo = param.containsKey("memberNo") ? Long.parseLong(param.get("memberNo")) : 0;
            // No containsKey check here: a missing isFollowing gives parseBoolean(null), which is
            // false, so the followers screen opens.
            boolean isMine = Boolean.parseBoolean(param.get("isFollowing"));
            routeFollow(activity, memberNo, isMine);
        }
    }

    /**
     * Only the positive button has an action, opening the app's store page; the negative button
     * just closes the dialog.
     */
    private static void showUpdateDialog(final BaseActivity activity) {
        new MaterialDialog.Builder(activity).content(R.string.dialog_update_by_scheme).positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        NoticeHelper.openUrl(activity, "market://details?id=com.naver.android.pholar");
                    }
                }).show();
    }

    /**
     * Values are written into the shared PostInfoManager before the library opens. Empty values leave
     * the previous draft fields as they were.
     */
    private static void navigateLibrary(BaseActivity activity, String tag, String sculptureTitle) {
        if (StringUtils.isNotEmpty(sculptureTitle)) {
            com.naver.android.pholar.post.attachment.PostInfoManager.getInstance().body = sculptureTitle;
        }

        if (StringUtils.isNotEmpty(tag)) {
            com.naver.android.pholar.post.attachment.PostInfoManager.getInstance().tempPath = tag;
        }

        // Request code 0; overridePendingTransition(0, 0) suppresses the transition animation.
        Intent intent = new Intent(activity, LibraryActivity.class);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(0, 0);
    }

    private static void navigateRecommend(BaseActivity activity) {
        // Already on the recommend screen: the tab is reselected instead of starting the activity
        // again.
        if (activity instanceof RecommendActivity) {
            activity.reselectTab(false, 0, true, 0, true);
        } else {
            // The two branches differ only in the "from"="scheme" extra, which is added when the
            // application already tracks a recommend activity.
            if (activity.getApp().recommendActivity == null) {
                Intent intent = new Intent(activity, RecommendActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } else {

                Intent intent = new Intent(activity, RecommendActivity.class);
                intent.putExtra("from", "scheme");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        }
    }

    private static void navigateNoti(BaseActivity activity, String tabName) {
        // Already on the notification screen, the tab is reselected and tabName is ignored.
        if (activity instanceof NotiActivity) {
            activity.reselectTab(false, 0, true, 0, true);
        } else {
            if (activity.getApp().notiActivity == null) {
                Intent intent = new Intent(activity, NotiActivity.class);
                // The "tab" extra is added only for a non-blank name, so the receiver sees no
                // extra rather than an empty one.
                if (StringUtils.isNotBlank(tabName)) {
                    intent.putExtra("tab", tabName);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, NotiActivity.class);
                if (StringUtils.isNotBlank(tabName)) {
                    intent.putExtra("tab", tabName);
                }
                intent.putExtra("from", "scheme");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Works asynchronously: fetches the album JSON through the activity's request helper, and the
     * reply editor opens only inside the response listener.
     */
    public static void routeAlbumReply(final BaseActivity activity, long memberNo, long albumNo, long commentNo, final boolean isNeedAni) {
        activity.requestJson(PholarApiUrls.viewAlbumUrl(memberNo, albumNo), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response is dropped and no screen opens.
                if (response == null) return;
                try {
                    String apiResult = response.getString("resultStatus");

                    if ("success".equals(apiResult)) {
                        JSONObject albumResult = response.getJSONObject("result");
                        // The "result" object is mapped to Album with the activity's ObjectMapper;
                        // myAlbum is true when the album's owner is the logged-in member.
                        Album album = activity.getObjectMapper().readValue(albumResult.toString(), Album.class);
                        boolean myAlbum = album.memberNo == LoginSession.getInstance().getMemberNo();
                        ScreenNavigator.openReplyEditor(activity, album.replyObjectId, album.title,
                                album.albumCover.url, album.albumCover.getColor(), album.profile.imageUrl,
                                album.profile.nickname, album.profile.memberNo, album.albumNo, 0, myAlbum, isNeedAni);
                    } else {
                        //TODO 에러 메시지 제대로 전달해야 됨.
                        ScreenNavigator.openReplyEditor(activity, null, null, null, null, null, null, 0, 0, 0, false, isNeedAni);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void routeSearch(BaseActivity activity, String query) {
        ScreenNavigator.openSearchResults(activity, query);
    }

    public static void routeFollow(BaseActivity activity, long memberNo, boolean isMine) {
        // isMine true opens the member's profile; false opens their followers list.
        if (isMine) {
            ScreenNavigator.openProfile(activity, memberNo);
        } else {
            ScreenNavigator.openFollowers(activity, memberNo);
        }
    }

    public static boolean isKakaoScheme(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }

        // The URI scheme is compared, case-sensitively, with the scheme string from resources; a
        // URI without a scheme gives false.
        return context.getString(R.string.kakao_scheme).equals(uri.getScheme());
    }

    // turns a Kakao link into a pholar:// URI whose host is the "op" parameter
    static Uri toPholarUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        // op must be read before it is stripped, because the rebuilt URI no longer carries it.
        String op = uri.getQueryParameter("op");
        uri = removeQueryParameter(uri, "op");

        Uri.Builder builder = uri.buildUpon();
        builder.scheme("pholar");
        builder.authority(op);
        return builder.build();
    }

    /**
     * Rebuilds the query without the given key. Each remaining name is appended once with its
     * first value, so a=1&a=2 becomes a=1.
     */
    private static Uri removeQueryParameter(Uri uri, String keyToBeRemoved) {
        Set<String> params = uri.getQueryParameterNames();
        Uri.Builder newUriBuilder = uri.buildUpon().clearQuery();

        for (String key : params) {
            if (key.equals(keyToBeRemoved)) {
                continue;
            }

            newUriBuilder.appendQueryParameter(key, uri.getQueryParameter(key));
        }

        return newUriBuilder.build();
    }

    // matches web URLs (http, https, www., m.) and blog.me addresses
    public static boolean isSupportedUrl(String url) {
        return url.matches("((https?:\\/\\/)|(www\\.)|(m\\.))([-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)|\\w+\\.blog\\.me\\/*[\\w\\/]*");
    }
}
