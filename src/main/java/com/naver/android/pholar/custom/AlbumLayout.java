/*
 * Binds one album card from any of three models: Album, AlbumSummary or AlbumFeed. Each
 * setAlbumInfo fills in defaults when there is no profile and passes flat values to bindAlbum.
 * bindAlbum fills the three thumbnails, title, badges, counts, owner row and follow button, and
 * sends taps to AlbumClickListener. setType must be called before binding, because bindAlbum reads
 * type for margins and the owner row. followCount keeps the number shown on the card, so follow
 * taps can change it locally.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.AlbumFeed;
import com.naver.android.pholar.api.model.AlbumManageType;
import com.naver.android.pholar.api.model.AlbumPost;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

public class AlbumLayout extends FrameLayout {
    /**
     * Three slots, filled in list order by bindPostThumbnails.
     */
    private PostThumbnailView[] postThumbnails;
    private View infoView;
    private ImageView scrapIcon;
    private FontSettableTextView titleView;
    private FontSettableTextView postCountView;
    private FontSettableTextView followCountView;
    private LinearLayout profileLayout;
    private UrlSetableRoundedImageView profileImage;
    private FontSettableTextView nicknameView;
    private FontSettableTextView editorsPickView;
    private FollowButtonBig followButton;

    /**
     * Set on each bind, then moved up or down by one on each follow tap until the next bind
     * replaces it.
     */
    private int followCount;
    /**
     * Layout variant read by bindAlbum. The default is 7. Only 4, 34, 7 and 27 are matched; any
     * other value leaves the margin and the owner row as they were.
     */
    private int type;
    /**
     * May be null. Every click handler checks it before calling.
     */
    private AlbumClickListener clickListener;

    public AlbumLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AlbumLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View v = inflate(context, R.layout.album_item, this);

        postThumbnails = new PostThumbnailView[3];
        postThumbnails[0] = (PostThumbnailView)v.findViewById(R.id.album_item_post_img_1);
        postThumbnails[1] = (PostThumbnailView)v.findViewById(R.id.album_item_post_img_2);
        postThumbnails[2] = (PostThumbnailView)v.findViewById(R.id.album_item_post_img_3);

        infoView = v.findViewById(R.id.album_item_info);
        scrapIcon = (ImageView)v.findViewById(R.id.album_item_info_scrap_icon);
        titleView = (FontSettableTextView)v.findViewById(R.id.album_item_info_title);
        postCountView = (FontSettableTextView)v.findViewById(R.id.album_item_info_post_count);
        followCountView = (FontSettableTextView)v.findViewById(R.id.album_item_info_follow_count);
        profileLayout = (LinearLayout) v.findViewById(R.id.album_item_info_profile);
        profileImage = (UrlSetableRoundedImageView)v.findViewById(R.id.album_item_info_profile_image);
        nicknameView = (FontSettableTextView)v.findViewById(R.id.album_item_info_profile_nickname);
        editorsPickView = (FontSettableTextView)v.findViewById(R.id.album_item_info_editors_pick);
        followButton = (FollowButtonBig)v.findViewById(R.id.album_item_info_follow_btn);

        followCount = 0;
        type = 7;
    }

    /**
     * Only takes effect on the next setAlbumInfo; the current content is not laid out again.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setAlbumLayoutClickListener(AlbumClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null album is logged and ignored, so the card keeps its previous content.
     */
    public void setAlbumInfo(Album album) {
        if (album == null) {
            Logger.logError("MyAlbumLayout", "setAlbumInfo(), album is null");
            return;
        }
        // Used when the album has no profile. memberNo -1 sends bindAlbum down its no-profile
        // path.
        long profileMemberNo = -1;
        String profileNickname = null;
        String profileImageUrl = null;
        ProfileManageType manageType = ProfileManageType.NONE;
        if (album.profile != null) {
            profileMemberNo = album.profile.memberNo;
            profileNickname = album.profile.nickname;
            profileImageUrl = album.profile.imageUrl;
            manageType = album.profile.profileManageType;
        }
        bindAlbum(album.albumNo, album.title, album.albumType, album.albumManageType, album.postCount,
                album.followerCount, album.isFollowing, profileMemberNo, profileNickname, profileImageUrl,
                manageType, album.postList);
    }

    public void setAlbumInfo(AlbumSummary albumSummary) {
        if (albumSummary == null) {
            Logger.logError("MyAlbumLayout", "setAlbumInfo(), albumSummary is null");
            return;
        }
        long profileMemberNo = -1;
        String profileNickname = null;
        String profileImageUrl = null;
        ProfileManageType manageType = ProfileManageType.NONE;
        if (albumSummary.profile != null) {
            profileMemberNo = albumSummary.profile.memberNo;
            profileNickname = albumSummary.profile.nickname;
            profileImageUrl = albumSummary.profile.imageUrl;
            manageType = albumSummary.profile.profileManageType;
        }
        bindAlbum(albumSummary.albumNo, albumSummary.title, albumSummary.albumType, albumSummary.albumManageType, albumSummary.postCount,
                albumSummary.followerCount, albumSummary.isFollowing, profileMemberNo, profileNickname, profileImageUrl,
                manageType, albumSummary.postList);
    }

    /**
     * Feed items carry no manage type, so NONE is passed and the editors' pick label is always
     * hidden for them.
     */
    public void setAlbumInfo(AlbumFeed albumFeed) {
        if (albumFeed == null) {
            Logger.logError("MyAlbumLayout", "setAlbumInfo(), albumFeed is null");
            return;
        }
        long profileMemberNo = -1;
        String profileNickname = null;
        String profileImageUrl = null;
        ProfileManageType manageType = ProfileManageType.NONE;
        if (albumFeed.profile != null) {
            profileMemberNo = albumFeed.profile.memberNo;
            profileNickname = albumFeed.profile.nickname;
            profileImageUrl = albumFeed.profile.imageUrl;
            manageType = albumFeed.profile.profileManageType;
        }
        bindAlbum(albumFeed.albumNo, albumFeed.title, albumFeed.albumType, AlbumManageType.NONE, albumFeed.postCount,
                albumFeed.followerCount, albumFeed.isFollowing, profileMemberNo, profileNickname, profileImageUrl,
                manageType, albumFeed.postList);
    }

    /**
     * Produces "<follower label> <abbreviated count>", with the label taken from resources.
     */
    private void setFollowCount(int count) {
        followCountView.setText(String.format(getContext().getString(R.string.profile_album_follower) + " %s", PostTextUtils.abbreviateCount(count)));
    }

    private void setPostCount(int count) {
        postCountView.setText(String.format(getContext().getString(R.string.profile_album_posting) + " %s", PostTextUtils.abbreviateCount(count)));
    }

    /**
     * Ties together thumbnails, title, badges, counts and owner/follow state. Views that a branch
     * does not touch keep values from earlier binds, which matters when the card is recycled.
     */
    private void bindAlbum(final long albumNo, String title, String albumType, AlbumManageType albumManageType, int postCount, int followCount,
                           boolean isFollowing, final long memberNo, String nickname, String profileImgUrl,
                           ProfileManageType profileManageType, List<AlbumPost> postList) {
        bindPostThumbnails(postList, albumNo, memberNo);

        // The scrap icon shows only when albumType is exactly "SCRAP"; null or any other type
        // hides it.
        scrapIcon.setVisibility("SCRAP".equals(albumType) ? View.VISIBLE : View.GONE);

        titleView.setText(title);

        editorsPickView.setVisibility(albumManageType == AlbumManageType.EDITORS_PICK ? View.VISIBLE : View.GONE);
        // The cast expects the label's parent to be a LinearLayout. For example, type 34 gives a
        // 34dp bottom margin and type 27 gives 6.5dp.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editorsPickView.getLayoutParams();
        switch (type) {
            case 4:
            case 34:
                lp.bottomMargin = DisplayUtil.dpToPx(34);
                break;
            case 7:
            case 27:
                lp.bottomMargin = DisplayUtil.dpToPx(6.5f);
                break;
        }

        setPostCount(postCount);
        setFollowCount(followCount);
        // Stored so the follow click handler can change the count starting from this value.
        this.followCount = followCount;

        // -1 is the no-profile marker. The info click is then cleared, while profile and follow
        // button are left as set by any earlier bind.
        infoView.setOnClickListener(null);
        if (memberNo != -1) {
            infoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlbumLayout.this.clickListener != null) {
                        clickListener.onAlbumClick(memberNo, albumNo);
                    }
                }
            });

            // Only types 4 and 34 show and fill the owner row. Other types leave profileLayout
            // visibility unchanged.
            switch (type) {
                case 4:
                case 34:
                    profileLayout.setVisibility(View.VISIBLE);

                    // An empty or null URL skips setImageUrl, so the image already in the view
                    // stays. Otherwise the profile-icon thumbnail suffix is added to the base URL.
                    if (!PostTextUtils.isEmptyString(profileImgUrl)) {
                        final String imgUrl = profileImgUrl + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_ALBUM_ICON);
                        profileImage.setImageUrl(imgUrl);
                    }

                    final String nicknameText = String.format(getContext().getString(R.string.album_owner_nick),
                            nickname == null ? null : TextUtils.htmlEncode(nickname));
                    // The formatted owner string is parsed as HTML, so markup in the resource
                    // renders as styling; the nickname itself is escaped and shown as plain text.
                    nicknameView.setText(Html.fromHtml(nicknameText));

                    // The badge is cleared in the else branch so a recycled card does not keep a
                    // traveler badge from another owner.
                    if (profileManageType == ProfileManageType.TRAVELER) {
                        nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.traveler_badge_small, 0);
                    } else {
                        nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
            }

            // The button is only shown when the owner is not the logged-in member. For your own
            // albums it is hidden and its click is cleared.
            if (memberNo != LoginSession.getInstance().getMemberNo()) {
                followButton.setVisibility(View.VISIBLE);
                // Seeds the button from the server's isFollowing value. Later taps read the state
                // back with isFollowOn.
                followButton.setFollowDefault(isFollowing);
                followButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap flips the button with animation, changes the local count by one
                        // and redraws it. The listener gets the state and count after the change.
                        // Example: 10 followers, not following; a tap shows 11 and calls
                        // onFollowChange(memberNo, albumNo, true, 11).
                        if (followButton.isFollowOn()) {
                            followButton.setFollowOff(true);
                            --AlbumLayout.this.followCount;
                            setFollowCount(AlbumLayout.this.followCount);
                        } else {
                            followButton.setFollowOn(true);
                            ++AlbumLayout.this.followCount;
                            setFollowCount(AlbumLayout.this.followCount);
                        }
                        if (AlbumLayout.this.clickListener != null) {
                            clickListener.onFollowChange(memberNo, albumNo, followButton.isFollowOn(), AlbumLayout.this.followCount);
                        }
                    }
                });
            } else {
                followButton.setVisibility(View.GONE);
                followButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Slot i shows post i. Slots past the end of the list get a placeholder, alternating gray
     * backgrounds, no click and no type mark. Example with one post: slot 0 shows the post, slot 1
     * gets gray_D6 because 2 is even, and slot 2 gets gray_E1.
     */
    private void bindPostThumbnails(List<AlbumPost> postList, final long albumNo, final long memberNo) {
        for (int i = 0; i < postThumbnails.length; ++i) {
            if (i < postList.size()) {
                final AlbumPost post = postList.get(i);
                postThumbnails[i].setBackgroundColor(post.getColorInt());
                // The thumbnail suffix is chosen for the image's host and added to the post URL.
                postThumbnails[i].setImageUrl(post.postImageUrl + ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_MAJOR_POST_BIG, post.postImageUrl));
                postThumbnails[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                postThumbnails[i].setType(post.fileType);
                // The index is copied into a final local so each listener reports its own slot.
                // onPostClick receives it 1-based.
                final int index = i;
                postThumbnails[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AlbumLayout.this.clickListener != null) {
                            clickListener.onPostClick(memberNo, albumNo, index + 1);
                        }
                    }
                });
            } else {
                postThumbnails[i].setImageResource(R.drawable.noimage_big);
                postThumbnails[i].setScaleType(ImageView.ScaleType.CENTER);
                if ((i + 1) % 2 == 0) {
                    postThumbnails[i].setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gray_D6, null));
                } else {
                    postThumbnails[i].setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gray_E1, null));
                }
                postThumbnails[i].setOnClickListener(null);
                postThumbnails[i].setType(null);
            }
        }
    }

    /**
     * Callbacks from the card. postOrder counts from 1. followCount is the value after the local
     * change.
     */
    public interface AlbumClickListener {
        void onAlbumClick(long memberNo, long albumNo);
        void onPostClick(long memberNo, long albumNo, int postOrder);
        void onFollowChange(long memberNo, long albumNo, boolean isFollow, int followCount);
    }
}
