/*
 * Turns the API list models (listing pics, simple posts, album posts, full posts and feed items)
 * into End objects for the end page, one End per accepted source item, in source order. Each
 * converter makes a fresh End, copies the post number and whatever other fields its source
 * carries, and builds a PostProfile through one of the private toPostProfileFrom helpers, which
 * return null when their input is null. Feed items go through makeEnd(End, Feed), which picks the
 * post-feed or scrap-feed copier. The scrap copier fills album data first and then hands the
 * original post to the post-feed copier. The class has no fields and every method is static, so
 * calls need no order.
 */
package com.naver.android.pholar.endpage;

import com.naver.android.pholar.api.model.AlbumCover;
import com.naver.android.pholar.api.model.AlbumPost;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.api.model.ListingPic;
import com.naver.android.pholar.api.model.Picker;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.api.model.PostProfile;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.api.model.RecommendProfile;
import com.naver.android.pholar.api.model.RecommendedUserProfile;
import com.naver.android.pholar.api.model.ScrapFeed;
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.api.model.SimplePost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EndModelAdapter implements Serializable {

    /**
     * Fills only postNo, profile and memberNo for each pic and leaves the rest of the End at its
     * defaults.
     */
    public static ArrayList<End> makeEndListForListingPic(ArrayList<ListingPic> picList) {
        ArrayList<com.naver.android.pholar.api.model.End> endList = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            ListingPic listingPic = picList.get(i);
            com.naver.android.pholar.api.model.End end = new com.naver.android.pholar.api.model.End();
            end.postNo = listingPic.picNo;
            end.profile = toPostProfileFromPicker(listingPic.picker);
            if (end.profile != null) {
                // The profile is non-null only when the picker is non-null, so this read cannot
                // reach a null picker; with no picker, memberNo keeps End's default.
                end.memberNo = listingPic.picker.memberNo;
            }

            endList.add(end);
        }
        return endList;
    }

    /**
     * Every post in the list is credited to the one recommended user; a separate PostProfile is
     * built for each End rather than one shared instance.
     */
    public static ArrayList<End> makeEndListForSimplePost(ArrayList<SimplePost> spostList, RecommendedUserProfile profile) {
        ArrayList<com.naver.android.pholar.api.model.End> endList = new ArrayList<>();
        for (int i = 0; i < spostList.size(); i++) {
            SimplePost simplePost = spostList.get(i);
            com.naver.android.pholar.api.model.End end = new com.naver.android.pholar.api.model.End();
            end.postNo = simplePost.postNo;
            end.isScrap = simplePost.isScrap;
            end.profile = toPostProfileFromRecommendedUser(profile);
            if (end.profile != null) {
                end.memberNo = end.profile.memberNo;
            }
            end.majorPic = simplePost.majorPic;
            end.picCount = simplePost.picCount;

            endList.add(end);
        }
        return endList;
    }

    /**
     * Same as the RecommendedUserProfile overload, but the profile gets only memberNo, nickname,
     * imageUrl and isFollowing, because toPostProfileFromRecommend copies nothing else.
     */
    public static ArrayList<End> makeEndListForSimplePost(ArrayList<SimplePost> spostList, RecommendProfile profile) {
        ArrayList<com.naver.android.pholar.api.model.End> endList = new ArrayList<>();
        for (int i = 0; i < spostList.size(); i++) {
            SimplePost simplePost = spostList.get(i);
            com.naver.android.pholar.api.model.End end = new com.naver.android.pholar.api.model.End();
            end.postNo = simplePost.postNo;
            end.isScrap = simplePost.isScrap;
            end.profile = toPostProfileFromRecommend(profile);
            if (end.profile != null) {
                end.memberNo = end.profile.memberNo;
            }
            end.majorPic = simplePost.majorPic;
            end.picCount = simplePost.picCount;

            endList.add(end);
        }
        return endList;
    }

    /**
     * Fills each End the same way makeEnd(End, SimplePost) does, so each post keeps its own
     * author.
     */
    public static ArrayList<End> makeEndListForSimplePost(ArrayList<SimplePost> spostList) {
        ArrayList<com.naver.android.pholar.api.model.End> endList = new ArrayList<>();
        for (int i = 0; i < spostList.size(); i++) {
            SimplePost simplePost = spostList.get(i);
            com.naver.android.pholar.api.model.End end = new com.naver.android.pholar.api.model.End();
            end.postNo = simplePost.postNo;
            end.isScrap = simplePost.isScrap;
            end.profile = toPostProfileFromProfile(simplePost.profile);
            if (end.profile != null) {
                end.memberNo = end.profile.memberNo;
            } else {
                end.memberNo = simplePost.memberNo;
            }
            end.majorPic = simplePost.majorPic;
            end.picCount = simplePost.picCount;

            endList.add(end);
        }
        return endList;
    }

    /**
     * Only postNo and memberNo are filled; no profile, picture or count data is copied from album
     * posts.
     */
    public static ArrayList<End> makeEndListForAlbumPost(List<AlbumPost> apostList) {
        ArrayList<com.naver.android.pholar.api.model.End> endList = new ArrayList<>();
        for (int i = 0; i < apostList.size(); i++) {
            AlbumPost albumPost = apostList.get(i);
            com.naver.android.pholar.api.model.End end = new com.naver.android.pholar.api.model.End();
            end.postNo = albumPost.postNo;
            end.memberNo = albumPost.memberNo;
            endList.add(end);
        }

        return endList;
    }

    public static ArrayList<End> makeEndListForPost(ArrayList<Post> postList) {
        ArrayList<com.naver.android.pholar.api.model.End> endList = new ArrayList<>();
        for (int i = 0; i < postList.size(); i++) {
            Post post = postList.get(i);
            com.naver.android.pholar.api.model.End end = new com.naver.android.pholar.api.model.End();
            makeEnd(end, post);
            endList.add(end);
        }
        return endList;
    }

    /**
     * Copies a full Post onto an existing End. When post.profile is null, memberNo and profile are
     * not touched, so they keep whatever the End already held.
     */
    public static void makeEnd(com.naver.android.pholar.api.model.End end, Post post) {
        end.postNo = post.postNo;
        if (post.profile != null) {
            end.memberNo = post.profile.memberNo;
            end.profile = toPostProfileFromProfile(post.profile);
        }
        end.body = post.body;
        end.album = post.album;
        end.albumNo = post.albumNo;
        end.attachments = post.attachments;
        end.picCount = post.picCount;
        end.isLike = post.isLike;
        end.likeCount = post.likeCount;
        end.replyCount = post.replyCount;
        end.isScrap = post.isScrap;
        end.scrapCount = post.scrapCount;
        end.location = post.location;
        end.likeMembers = post.likeMembers;
        end.mentionedUsers = post.mentionedUsers;
        end.regDate = post.regDate;
        end.modifyDate = post.modifyDate;
        end.penalty = post.penalty;
        end.originalPageInfo = post.originalPageInfo;
        end.majorPic = post.majorPic;
        // The constant is the receiver, so a null postType is safe and gives 0; only the exact,
        // case-sensitive "SHARE" gives repholType 7.
        if ("SHARE".equals(post.postType)) {
            end.repholType = 7;
        } else {
            end.repholType = 0;
        }
    }

    // 유효한 피드의 개수 시작 인덱스
    public static int makeEndListForFeedPic(int index, List<Feed> srcList, List<End> destList) {
        // validIndex starts at index and drops by one for each non-post feed before position
        // index. Example: index 3 with feeds [post, other, post, post] gives 2, because one
        // skipped item sits before position 3. Post feeds that makeEnd rejects are not counted.
        // destList is only appended to, never cleared.
        int validIndex = index;
        for (int i = 0; i < srcList.size(); i++) {
            Feed feed = srcList.get(i);
            // Only these three view types can become an End; every other type is skipped.
            if (feed.viewType == Feed.ViewType.POST_NORMAL || feed.viewType == Feed.ViewType.POST_SCRAP
                    || feed.viewType == Feed.ViewType.POST_SHARE) {
                com.naver.android.pholar.api.model.End end = new com.naver.android.pholar.api.model.End();
                if (makeEnd(end, feed)) {
                    destList.add(end);
                }
            } else {
                if (i < index) {
                    validIndex--;
                }
            }
        }
        return validIndex;
    }

    // convert Feed to End
    public static boolean makeEnd(com.naver.android.pholar.api.model.End end, Feed feed) {
        // postFeed wins when both are set. With neither set, the method returns false and leaves
        // end unchanged, so the caller must not add it.
        if (feed.postFeed != null) {
            copyPostFeedToEnd(end, feed.postFeed);
        } else if (feed.scrapFeed != null) {
            copyScrapFeedToEnd(end, feed.scrapFeed);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Copies a PostFeed onto an End. memberNo and profile are set only when the feed has a
     * profile. picCount comes from attachmentCount, and isScrap is not set here.
     */
    private static void copyPostFeedToEnd(com.naver.android.pholar.api.model.End end, PostFeed postFeed) {
        end.postNo = postFeed.postNo;
        if (postFeed.profile != null) {
            end.memberNo = postFeed.profile.memberNo;
            end.profile = toPostProfileFromProfile(postFeed.profile);
        }
        end.body = postFeed.body;
        end.albumNo = postFeed.albumNo;
        end.picCount = postFeed.attachmentCount;
        end.attachments = postFeed.attachments;
        end.isLike = postFeed.isLike;
        end.likeCount = postFeed.likeCount;
        end.replyCount = postFeed.replyCount;
        end.scrapCount = postFeed.scrapCount;
        end.modifyDate = postFeed.modifyDate;
        end.regDate = postFeed.regDate;
        end.originalPageInfo = postFeed.originalPageInfo;

        // Same mapping as for Post: "SHARE" gives 7, anything else including null gives 0.
        if ("SHARE".equals(postFeed.postType)) {
            end.repholType = 7;
        } else {
            end.repholType = 0;
        }

        // An albumNo of 0 means no album, and then end.album is left as it was. An album already
        // on the End is reused, so fields this block does not set, such as a scrap album's
        // profile, stay in place. albumCover is always replaced, even when the URL is null.
        if (postFeed.albumNo != 0) {
            if (end.album == null) {
                end.album = new SimpleAlbum();
            }
            end.album.albumNo = postFeed.albumNo;
            end.album.albumCover = new AlbumCover();
            end.album.albumCover.url = postFeed.albumCoverImageUrl;
            end.album.title = postFeed.albumTitle;
        }
    }

    /**
     * Fills postNo, isScrap, profile, memberNo, majorPic and picCount from a SimplePost. memberNo
     * falls back to simplePost.memberNo when the post has no profile.
     */
    public static void makeEnd(com.naver.android.pholar.api.model.End end, SimplePost simplePost) {
        end.postNo = simplePost.postNo;
        end.isScrap = simplePost.isScrap;
        end.profile = toPostProfileFromProfile(simplePost.profile);
        if (end.profile != null) {
            end.memberNo = end.profile.memberNo;
        } else {
            end.memberNo = simplePost.memberNo;
        }
        end.majorPic = simplePost.majorPic;
        end.picCount = simplePost.picCount;
    }

    /**
     * Fills the scrap album first and then copies the original post over the same End, so the
     * original post's values win wherever both set a field.
     */
    private static void copyScrapFeedToEnd(com.naver.android.pholar.api.model.End end, ScrapFeed scrapFeed) {
        end.albumNo = scrapFeed.scrapAlbumNo;
        // With scrapAlbumNo 0, only albumNo is written here, and the later copy overwrites it
        // anyway.
        if (scrapFeed.scrapAlbumNo != 0) {
            if (end.album == null) {
                end.album = new SimpleAlbum();
            }
            end.album.albumNo = scrapFeed.scrapAlbumNo;
            end.album.title = scrapFeed.scrapAlbumTitle;
            end.album.profile = scrapFeed.scrapMemberProfile;
            // isNotBlank is false for null, empty and whitespace-only URLs, so a blank cover URL
            // leaves any existing albumCover as it was.
            if (StringUtils.isNotBlank(scrapFeed.albumCoverImageUrl)) {
                end.album.albumCover = new AlbumCover();
                end.album.albumCover.url = scrapFeed.albumCoverImageUrl;
            }
        }
        // Runs last, so end.albumNo ends up as the original post's albumNo. If that is non-zero,
        // the album's number, title and cover are replaced, but the scrap member's profile set
        // above stays.
        copyPostFeedToEnd(end, scrapFeed.originalPost);
    }

    /**
     * Returns null for null input. Otherwise it copies memberNo, nickname, imageUrl, isFollowing,
     * isGifDownload and neoIdNo.
     */
    private static PostProfile toPostProfileFromRecommendedUser(RecommendedUserProfile recommendedUserProfile) {
        PostProfile profile = null;
        if (recommendedUserProfile != null) {
            profile = new PostProfile();
            profile.memberNo = recommendedUserProfile.memberNo;
            profile.nickname = recommendedUserProfile.nickname;
            profile.imageUrl = recommendedUserProfile.imageUrl;
            profile.isFollowing = recommendedUserProfile.isFollowing;
            profile.isGifDownload = recommendedUserProfile.isGifDownload;
            profile.neoIdNo = recommendedUserProfile.neoIdNo;
        }
        return profile;
    }

    /**
     * Returns null for null input. Only four fields are copied, so isGifDownload and neoIdNo keep
     * PostProfile's defaults.
     */
    private static PostProfile toPostProfileFromRecommend(RecommendProfile recommendProfile) {
        PostProfile profile = null;
        if (recommendProfile != null) {
            profile = new PostProfile();
            profile.memberNo = recommendProfile.memberNo;
            profile.nickname = recommendProfile.nickname;
            profile.imageUrl = recommendProfile.imageUrl;
            profile.isFollowing = recommendProfile.isFollowing;
        }
        return profile;
    }

    /**
     * Returns null for null input. isFollowing is not copied and keeps PostProfile's default.
     */
    private static PostProfile toPostProfileFromProfile(Profile memberProfile) {
        PostProfile profile = null;
        if (memberProfile != null) {
            profile = new PostProfile();
            profile.imageUrl = memberProfile.imageUrl;
            profile.memberNo = memberProfile.memberNo;
            profile.nickname = memberProfile.nickname;
            profile.neoIdNo = memberProfile.neoIdNo;
        }
        return profile;
    }

    /**
     * Returns null for null input, which makeEndListForListingPic uses to decide whether to read
     * the picker's memberNo.
     */
    private static PostProfile toPostProfileFromPicker(Picker picker) {
        PostProfile profile = null;
        if (picker != null) {
            profile = new PostProfile();
            profile.imageUrl = picker.imageUrl;
            profile.memberNo = picker.memberNo;
            profile.nickname = picker.nickname;
            profile.neoIdNo = picker.neoIdNo;
            // "Y" or "y" gives true. null or any other value gives false, because the literal is
            // the receiver of equalsIgnoreCase.
            profile.isFollowing = "Y".equalsIgnoreCase(picker.followingYn) ? true : false;
        }
        return profile;
    }

}
