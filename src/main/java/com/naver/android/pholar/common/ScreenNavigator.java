/*
 * Static helpers that turn screen requests into Android navigation. Most build a Bundle, attach it
 * to a new fragment, and pass it to BaseActivity.showFragment, or to showFragmentWithOptions with
 * true, true, false when fadeTransition is set. A few start activities through Intents instead.
 * Short overloads funnel into one full method per screen, which fixes defaults such as scroll 0 or
 * a null tab. Several full methods return silently on a null activity or non-positive ids, so a
 * screen may simply not open. The key strings are the contract with the receiving fragments.
 */
package com.naver.android.pholar.common;

import android.content.Intent;
import android.os.Bundle;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.album.CreateAlbumFragment;
import com.naver.android.pholar.album.CropCoverFragment;
import com.naver.android.pholar.album.ModifyAlbumFragment;
import com.naver.android.pholar.album.move.AlbumMoveFragment;
import com.naver.android.pholar.albumgallery.AlbumGalleryFragment;
import com.naver.android.pholar.albumgallery.AlbumReportFragment;
import com.naver.android.pholar.albumgallery.comment.CommentFragment;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.OriginalPageInfo;
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.endpage.EndCommentListFragment;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.endpage.LikeFragment;
import com.naver.android.pholar.friends.FindFriendsFragment;
import com.naver.android.pholar.hotpic.HotpicFragment;
import com.naver.android.pholar.locationgallery.LocationGalleryFragment;
import com.naver.android.pholar.post.ModifySharedPostFragment;
import com.naver.android.pholar.profile.ProfileFragment;
import com.naver.android.pholar.profile.following.FollowerFragment;
import com.naver.android.pholar.profile.following.FollowingFragment;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.search.SearchActivity;
import com.naver.android.pholar.taggallery.TagGalleryFragment;
import com.naver.android.pholar.util.LayoutDimensions;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ScreenNavigator {

    /**
     * Unlike openAlbumGalleryScroll, this has no id guard, so zero or negative member and album
     * numbers are passed through unchanged.
     */
    public static void openAlbumGallery(BaseActivity baseActivity, long memberNo, long albumNo) {
        Bundle bundle = new Bundle();
        bundle.putLong("memberNo", memberNo);
        bundle.putLong("albumNo", albumNo);
        AlbumReportFragment fragment = new AlbumReportFragment();
        fragment.setArguments(bundle);
        baseActivity.showFragment(fragment);
    }

    /**
     * Inside the recommend activity itself, it re-selects a tab in place rather than starting
     * anything. Otherwise SINGLE_TOP with REORDER_TO_FRONT brings an existing instance in the task
     * forward instead of stacking a new one. The two launch branches differ only by the "from" =
     * "goto" extra, added when the application already holds a recommendActivity reference.
     */
    public static void openRecommend(BaseActivity baseActivity) {
        boolean isRecommendActivity = baseActivity instanceof RecommendActivity;
        if (isRecommendActivity) {
            baseActivity.reselectTab(false, 0, true, 0, true);
        } else {
            if (baseActivity.getApp().recommendActivity != null) {
                Intent intent = new Intent(baseActivity, RecommendActivity.class);
                intent.putExtra("from", "goto");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                baseActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(baseActivity, RecommendActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                baseActivity.startActivity(intent);
            }
        }
    }

    public static void openFollowers(BaseActivity baseActivity, long memberNo) {
        Bundle bundle = new Bundle();
        // followerType 0 marks this member-level call; openAlbumFollowers uses the same fragment
        // with 1 and adds the album number and title.
        bundle.putInt("followerType", 0);
        bundle.putLong("memberNo", memberNo);
        FollowerFragment fragment = new FollowerFragment();
        fragment.setArguments(bundle);
        baseActivity.showFragment(fragment);
    }


    public static void openProfile(BaseActivity baseActivity, long memberNo) {
        // The own-profile flag comes from comparing memberNo with the logged-in member number from
        // the login manager.
        boolean isMyProfile = memberNo == MainApplication.getLoginManager().getMemberNo();
        Bundle bundle = new Bundle();
        bundle.putLong("memberNo", memberNo);
        bundle.putBoolean("isMyProfile", isMyProfile);
        FollowingFragment fragment = new FollowingFragment();
        fragment.setArguments(bundle);
        baseActivity.showFragment(fragment);
    }


    public static void openAlbumFollowers(BaseActivity baseActivity, long memberNo, long albumNo, String albumTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("followerType", 1);
        bundle.putLong("memberNo", memberNo);
        bundle.putLong("albumNo", albumNo);
        // A null albumTitle is stored as a null string in the Bundle.
        bundle.putString("albumTitle", albumTitle);
        FollowerFragment fragment = new FollowerFragment();
        fragment.setArguments(bundle);
        baseActivity.showFragment(fragment);
    }

    public static void openAlbumSettings(BaseActivity baseActivity, long memberNo) {
        // This fragment is configured through setters rather than a Bundle, and only the member
        // number is set here.
        AlbumMoveFragment fragment = new AlbumMoveFragment();
        fragment.setMemberNo(memberNo);
        baseActivity.showFragment(fragment);
    }

    public static void openAlbumEditor(BaseActivity baseActivity, long memberNo, long mAlbumNo, boolean isScrapMode) {
        // Same fragment as openAlbumSettings, with the album number and scrap mode also set.
        AlbumMoveFragment fragment = new AlbumMoveFragment();
        fragment.setMemberNo(memberNo);
        fragment.setAlbumNo(mAlbumNo);
        fragment.setScrap(isScrapMode);
        baseActivity.showFragment(fragment);
    }

    public static void openSearchResults(BaseActivity baseActivity, String query) {
        Intent intent = new Intent(baseActivity, SearchActivity.class);
        intent.putExtra("query", query);
        // With these flags, an existing search activity on top receives the new query through
        // onNewIntent instead of a second instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivity(intent);
    }

    public static void openDefaultPage(BaseActivity baseActivity, boolean fadeTransition) {
        if (fadeTransition) {
            // A new HotpicFragment is built on each call.
            baseActivity.showFragmentWithOptions(new HotpicFragment(), true, true, false);
        } else {
            baseActivity.showFragment(new HotpicFragment());
        }
    }

    public static void openNotice(BaseActivity baseActivity, String url) {
        // Delegates directly, with no null check on the activity or url.
        com.nhn.android.navernotice.NoticeHelper.openUrl(baseActivity, url);
    }

    public static void openLocationGallery(BaseActivity baseActivity, String locationName, String locationCode, double latitude, double longitude, String id, boolean fadeTransition, boolean isNaverMap) {
        Bundle bundle = new Bundle();
        bundle.putString("locationName", locationName);
        bundle.putString("locationCode", locationCode);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putBoolean("isNaverMap", isNaverMap);
        // The "tab" key is written only for a non-blank id, so null, empty and whitespace-only ids
        // all leave it absent.
        if (StringUtils.isNotBlank(id)) {
            bundle.putString("tab", id);
        }
        LocationGalleryFragment fragment = new LocationGalleryFragment();
        fragment.setArguments(bundle);
        if (fadeTransition) {
            baseActivity.showFragmentWithOptions(fragment, true, true, false);
        } else {
            baseActivity.showFragment(fragment);
        }
    }

    public static void openRandomSeedPhoto(BaseActivity baseActivity) {
        // Shorthand without the fade transition.
        openRandomSeedPhotoWithFlag(baseActivity, false);
    }


    public static void openRandomSeedPhotoWithFlag(BaseActivity baseActivity, boolean fadeTransition) {
        FindFriendsFragment fragment = new FindFriendsFragment();
        Bundle bundle = new Bundle();
        // Casting truncates a value in [0, 100) to an int from 0 to 99; for example 0.537 × 100 =
        // 53.7 gives 53.
        bundle.putInt("firstSeed", (int) (Math.random() * 100));
        fragment.setArguments(bundle);

        if (fadeTransition) {
            baseActivity.showFragmentWithOptions(fragment, true, true, false);
        } else {
            baseActivity.showFragment(fragment);
        }
    }

    public static void openNoticeArchive(BaseActivity baseActivity) {
        // A plain Intent, without the reorder flags used for search and recommend.
        baseActivity.startActivity(new Intent(baseActivity, NaverNoticeArchiveActivity.class));
    }

    public static void openEndPager(BaseActivity baseActivity, ArrayList<End> endArgs, int startingPosition, long lastFeedId, boolean hasNextPage, int startingPicPos) {
        Bundle bundle = new Bundle();
        // The large layout margin goes under "size", and the picture index goes under "from".
        bundle.putInt("size", LayoutDimensions.getMarginLarge());
        bundle.putInt("position", startingPosition);
        bundle.putInt("from", startingPicPos);
        bundle.putBoolean("hasNextPage", hasNextPage);
        bundle.putLong("lastFeedId", lastFeedId);
        // The whole End list travels as a single Serializable, together with lastFeedId and
        // hasNextPage.
        bundle.putSerializable("endArgs", endArgs);

        EndViewPagerFragment fragment = new EndViewPagerFragment();
        fragment.setArguments(bundle);
        // End page mode is switched on before showFragment, the same order used by openPostEndAt
        // and openEndComments.
        baseActivity.setEndPageMode(true);
        baseActivity.showFragment(fragment);
    }

    public static void openPostEnd(BaseActivity baseActivity, long postNo, long memberNo) {
        // Opens at picture index 0.
        openPostEndAt(baseActivity, postNo, memberNo, 0);
    }

    public static void openPostEndAt(BaseActivity baseActivity, long postNo, long memberNo, int startingPicPos) {
        Bundle bundle = new Bundle();
        bundle.putLong("postNo", postNo);
        bundle.putLong("memberNo", memberNo);
        // Here the picture index uses the key "startingPicPos", while openEndPager stores it under
        // "from"; only post and member numbers accompany it.
        bundle.putInt("startingPicPos", startingPicPos);

        EndViewPagerFragment fragment = new EndViewPagerFragment();
        fragment.setArguments(bundle);
        baseActivity.setEndPageMode(true);
        baseActivity.showFragment(fragment);
    }

    public static void openEndComments(BaseActivity baseActivity, long postNo, long memberNo, int replyCount) {
        Bundle bundle = new Bundle();
        bundle.putLong("postNo", postNo);
        bundle.putLong("memberNo", memberNo);
        // Carries the post number, member number and replyCount, and switches end page mode on
        // before showing, like the other end-page helpers.
        bundle.putInt("replyCount", replyCount);
        BaseFragment fragment = new EndCommentListFragment();
        fragment.setArguments(bundle);
        baseActivity.setEndPageMode(true);
        baseActivity.showFragment(fragment);
    }

    public static void openTagGallery(BaseActivity baseActivity, String tag) {
        // Each tag-gallery shorthand ends in openTagGalleryFull without fade; this one passes
        // "etc" as the id, which is stored under "fromLog".
        openTagGalleryWithReferrer(baseActivity, tag, null, "etc", null);
    }

    public static void openTagGalleryWithTab(BaseActivity baseActivity, String tag, String tab) {
        openTagGalleryWithReferrer(baseActivity, tag, null, tab, null);
    }

    public static void openTagGalleryWithLog(BaseActivity baseActivity, String tag, String id, String referrerLogValue) {
        openTagGalleryWithReferrer(baseActivity, tag, null, id, referrerLogValue);
    }

    public static void openTagGalleryWithReferrer(BaseActivity baseActivity, String tag, String listId, String id, String referrerLogValue) {
        openTagGalleryFull(baseActivity, tag, listId, id, referrerLogValue, false);
    }

    public static void openTagGalleryFull(BaseActivity baseActivity, String tag, String listId, String id, String referrerLogValue, boolean fadeTransition) {
        // A null activity or a blank tag (null, empty or whitespace) ends the call silently,
        // before any fragment is created.
        if (baseActivity == null || StringUtils.isBlank(tag)) {
            return;
        }

        // Drops one leading '#': "#sunset" becomes "sunset". A lone "#" has length 1 and is kept,
        // so the tag never becomes empty here.
        if (tag.length() > 1 && tag.charAt(0) == '#') {
            tag = tag.substring(1);
        }

        // put Args
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        // listId is stored under "tab" and id under "fromLog"; each optional key is written only
        // when its value is non-blank.
        if (StringUtils.isNotBlank(listId)) {
            bundle.putString("tab", listId);
        }
        if (StringUtils.isNotBlank(id)) {
            bundle.putString("fromLog", id);
        }
        if (StringUtils.isNotBlank(referrerLogValue)) {
            bundle.putString("referrerLog", referrerLogValue);
        }

        TagGalleryFragment fragment = new TagGalleryFragment();
        fragment.setArguments(bundle);
        if (fadeTransition) {
            baseActivity.showFragmentWithOptions(fragment, true, true, false);
        } else {
            baseActivity.showFragment(fragment);
        }
    }

    public static void openProfileDefault(BaseActivity baseActivity, long memberNo) {
        // No tab and no fade.
        openProfileTab(baseActivity, memberNo, null, false);
    }

    public static void openProfileTab(BaseActivity baseActivity, long memberNo, String tab, boolean fadeTransition) {
        // A null activity or a member number of zero or below returns without navigating.
        if (baseActivity == null || memberNo <= 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("memberNo", memberNo);
        if (StringUtils.isNotBlank(tab)) {
            bundle.putString("tab", tab);
        }
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        if (fadeTransition) {
            baseActivity.showFragmentWithOptions(fragment, true, true, false);
        } else {
            baseActivity.showFragment(fragment);
        }
    }

    public static void openAlbumGalleryDefault(BaseActivity baseActivity, long memberNo, long albumNo) {
        // The album gallery shorthands fill in defaults (no tab, no fade, scroll 0);
        // openAlbumGalleryAt forwards its scrollTo instead.
        openAlbumGalleryScroll(baseActivity, memberNo, albumNo, null, false, 0);
    }

    public static void openAlbumGalleryAt(BaseActivity baseActivity, long memberNo, long albumNo, int scrollTo) {
        openAlbumGalleryScroll(baseActivity, memberNo, albumNo, null, false, scrollTo);
    }

    public static void openAlbumGalleryTab(BaseActivity baseActivity, long memberNo, long albumNo, String tab, boolean fadeTransition) {
        openAlbumGalleryScroll(baseActivity, memberNo, albumNo, tab, fadeTransition, 0);
    }

    public static void openAlbumGalleryScroll(BaseActivity baseActivity, long memberNo, long albumNo, String tab, boolean fadeTransition, int scrollTo) {
        // Rejects a null activity, or a member or album number of zero or below.
        if (baseActivity == null || memberNo <= 0 || albumNo <= 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("memberNo", memberNo);
        bundle.putLong("albumNo", albumNo);
        // scrollTo is always written, so the default forms store 0 rather than leaving the key
        // absent.
        bundle.putInt("scrollTo", scrollTo);
        if (StringUtils.isNotBlank(tab)) {
            bundle.putString("tab", tab);
        }
        AlbumGalleryFragment fragment = new AlbumGalleryFragment();
        fragment.setArguments(bundle);
        if (fadeTransition) {
            baseActivity.showFragmentWithOptions(fragment, true, true, false);
        } else {
            baseActivity.showFragment(fragment);
        }
    }

    public static void openLikeList(BaseActivity baseActivity, long memberNo, long picNo, int likeCount) {
        // Shorthand without the fade transition.
        openLikeListWithOption(baseActivity, memberNo, picNo, likeCount, false);
    }

    public static void openLikeListWithOption(BaseActivity baseActivity, long memberNo, long picNo, int likeCount, boolean fadeTransition) {
        // Rejects a null activity, or a member or picture number of zero or below.
        if (baseActivity == null || memberNo <= 0 || picNo <= 0) {
            return;
        }

        // put Args
        Bundle bundle = new Bundle();
        bundle.putLong("memberNo", memberNo);
        bundle.putLong("picNo", picNo);
        bundle.putInt("likeCount", likeCount);
        LikeFragment fragment = new LikeFragment();
        fragment.setArguments(bundle);
        if (fadeTransition) {
            baseActivity.showFragmentWithOptions(fragment, true, true, false);
        } else {
            baseActivity.showFragment(fragment);
        }
    }

    public static void openPostWrite(BaseActivity baseActivity, long ocMemberNo, long ocPostNo, String body, SimpleAlbum albumInfo, OriginalPageInfo originalPageInfo, ArrayList<MentionedUser> mentionedUserList) {
        // Only a post number of exactly 0 is rejected, so negative numbers pass. A null
        // originalPageInfo also aborts, while a null body, album or mention list is stored as
        // null.
        if (baseActivity == null || ocPostNo == 0 || originalPageInfo == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("memberNo", ocMemberNo);
        bundle.putLong("postNo", ocPostNo);
        bundle.putString("body", body);
        bundle.putSerializable("album", albumInfo);
        bundle.putSerializable("pageInfo", originalPageInfo);
        bundle.putSerializable("mentionedUserList", mentionedUserList);
        ModifySharedPostFragment fragment = new ModifySharedPostFragment();
        fragment.setArguments(bundle);
        baseActivity.showFragment(fragment);
    }

    public static void openAlbumSelection(BaseActivity baseActivity, String argType, boolean fromAlbumDialog, boolean scrapAfterAlbumCreation) {
        // The -1 member and post numbers reach the Bundle only when scrapAfterAlbumCreation is
        // true.
        openAlbumSelectionWithPost(baseActivity, argType, fromAlbumDialog, scrapAfterAlbumCreation, -1, -1);
    }

    public static void openAlbumSelectionWithPost(BaseActivity baseActivity, String argType, boolean fromAlbumDialog, boolean scrapAfterAlbumCreation, long memberNo, long postNo) {
        if (baseActivity == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("arg_type", argType);
        bundle.putBoolean("fromAlbumDialog", fromAlbumDialog);
        bundle.putBoolean("scrapAfterAlbumCreation", scrapAfterAlbumCreation);

        // Outside the scrap flow, the memberNo and postNo keys are absent from the arguments.
        if (scrapAfterAlbumCreation) {
            bundle.putLong("memberNo", memberNo);
            bundle.putLong("postNo", postNo);
        }

        CreateAlbumFragment fragment = new CreateAlbumFragment();
        fragment.setArguments(bundle);
        baseActivity.showFragment(fragment);
    }

    public static void openAlbumDetail(BaseActivity baseActivity, Album album) {
        // Returns without navigating when the activity or album is null.
        if (baseActivity == null || album == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_album", album);
        ModifyAlbumFragment modifyAlbumFragment = new ModifyAlbumFragment();
        modifyAlbumFragment.setArguments(bundle);
        baseActivity.showFragment(modifyAlbumFragment);
    }

    public static void openImagePreview(final BaseActivity baseActivity, final String imagePath) {
        if (baseActivity == null) {
            return;
        }

        // runOnUiThread runs the block at once on the UI thread and queues it otherwise, so
        // callers on a background thread still show the fragment on the UI thread. Both parameters
        // are final so that the anonymous Runnable can capture them.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("imagepath", imagePath);
                CropCoverFragment cropCoverFragment = new CropCoverFragment();
                cropCoverFragment.setArguments(bundle);
                baseActivity.showFragment(cropCoverFragment);
            }
        });
    }

    public static void openReplyEditor(BaseActivity baseActivity, String replyObjectId, String title, String backImageUrl,
                                       String backImageColor, String iconUrl, String nickName, long memberNo,
                                       long albumNo, long commentNo, boolean isMyAlbum, boolean fadeTransition) {
        // Every argument is copied without a guard, so null strings and zero ids reach the
        // fragment unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("replyObjectId", replyObjectId);
        bundle.putString("title", title);
        bundle.putString("backImageUrl", backImageUrl);
        bundle.putString("backImageColor", backImageColor);
        bundle.putString("iconUrl", iconUrl);
        // nickName is stored under the lowercase key "nickname".
        bundle.putString("nickname", nickName);
        bundle.putLong("memberNo", memberNo);
        bundle.putLong("albumNo", albumNo);
        bundle.putLong("commentNo", commentNo);
        bundle.putBoolean("isMyAlbum", isMyAlbum);

        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(bundle);

        if (fadeTransition) {
            baseActivity.showFragmentWithOptions(fragment, true, true, false);
        } else {
            baseActivity.showFragment(fragment);
        }
    }
}
