/*
 * Renders a feed row announcing a member's new album. The row has a round profile image, a line
 * made of the clickable nickname plus a fixed message, and an AlbumLayout showing the album. The
 * album layout's listener is attached once in the constructor and reads the album field that
 * bindData replaces, so its taps act on whichever album is currently bound. Each interaction logs
 * a click statistic and then posts a MyfeedClickEvent on the shared bus, carrying the member,
 * album or post numbers for the receiver.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumFeed;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.AlbumLayout;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.ColorResolver;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

@SuppressWarnings("unused")
public class NewAlbumViewHolder extends FeedViewHolder {

    private Context context;
    private static final String TAG = "NewAlbumViewHolder";
    /**
     * Null until the first bindData; every click handler assumes it has been set.
     */
    private AlbumFeed album;

    @BindView(R.id.item_feed_new_album_iv_profile)
    UrlSetableRoundedImageView ivProfile;
    @BindView(R.id.item_feed_new_album_tv_info)
    TextView tvInfo;
    @BindView(R.id.item_feed_new_album_album_content)
    AlbumLayout layoutAlbum;

    private de.greenrobot.event.EventBus eventBus;

    public NewAlbumViewHolder(Context context, View v) {
        super(v);
        this.context = context;
        ButterKnife.bind(this, v);
        // Taken once from the shared holder, so all rows post to the same bus.
        eventBus = EventBusHolder.getInstance().getBus();
        // Can run in the constructor because the listener only reads the album field, which
        // bindData swaps for each item.
        bindAlbumLayout();
    }

    @Override
    public void bindData(Feed item) {
        Logger.logVerbose(TAG, "onBindView()");

        album = item.albumFeed;
        // The profile image URL is the raw image URL with the user-icon thumb string appended.
        ivProfile.setImageUrl(album.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_USER_ICON));
        // The nickname becomes a span that posts a PROFILE event when tapped. Its colour is passed
        // as an eight-digit ARGB hex string: for example, an int of 0xFF000000 formats as
        // #FF000000.
        CharSequence nickname = TextViewUtils.makeClickableSpan(album.profile.nickname, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.MYFEED_PROFILE);
                MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.PROFILE).setMemberNo(album.profile
                        .memberNo).build();
                eventBus.post(event);
            }
        }, String.format("#%08X", ColorResolver.getColor(context, R.color.black)));
        tvInfo.setText(nickname);
        // Appended after the nickname, so only the nickname part carries the span.
        tvInfo.append(context.getString(R.string.myfeed_new_album));
        // Without link movement enabled, tapping the span would not run its click handler.
        TextViewUtils.enableLinkMovement(tvInfo);

        layoutAlbum.setAlbumInfo(album);
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled()");
    }

    @OnClick({
        R.id.item_feed_new_album_iv_profile, R.id.item_feed_new_album_tv_info, R.id.item_feed_new_album_btn_more
    })
    void onClick(View v) {
        // Branches on the id of the tapped view: the profile image and the more button each post
        // their own event type.
        switch (v.getId()) {
            case R.id.item_feed_new_album_iv_profile: {
                StatLogger.logClick(NClicks.MYFEED_PROFILE);
                MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.PROFILE).setMemberNo(album.profile
                        .memberNo).build();
                eventBus.post(event);
            }
            break;
            case R.id.item_feed_new_album_btn_more: {
                StatLogger.logClick(NClicks.MYFEED_OPTION);
                // The more event carries the bound album's owner, album number and title.
                MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.MORE_ALBUM).setMemberNo(album
                        .profile.memberNo).setAlbumNo(album.albumNo).setTitle(album.title).build();
                eventBus.post(event);
            }
            break;
        }
    }

    private void bindAlbumLayout() {
        layoutAlbum.setType(27);
        AlbumLayout.AlbumClickListener albumClickListener = new AlbumLayout.AlbumClickListener() {
            @Override
            public void onPostClick(long memberNo, long albumNo, int postNo) {
                StatLogger.logClick(NClicks.MYFEED_CONTENT_ALBUM_THUMB);
                MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.ALBUM).setMemberNo(memberNo).setAlbumNo(albumNo).setPostNo
                        (postNo).build();
                eventBus.post(event);
            }

            @Override
            public void onAlbumClick(long albumOwnerNo, long albumNo) {
                StatLogger.logClick(NClicks.MYFEED_CONTENT_ALBUM_ALBUM);
                MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.ALBUM).setMemberNo(albumOwnerNo).setAlbumNo
                        (albumNo).build();
                eventBus.post(event);
            }

            @Override
            public void onFollowChange(long albumOwnerNo, long albumNo, boolean isReservedFollowing, int
                    followerCount) {
                // isReservedFollowing is true for a follow and false for an unfollow, and the
                // statistic logged matches.
                if (isReservedFollowing)
                    StatLogger.logClick(NClicks.MYFEED_CONTENT_ALBUM_FOLLOW);
                else
                    StatLogger.logClick(NClicks.MYFEED_CONTENT_ALBUM_UNFOLLOW);
                // Updates the bound AlbumFeed in place, so later reads of that object see the new
                // follow state and follower count.
                album.isFollowing = isReservedFollowing;
                album.followerCount = followerCount;
                MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.FOLLOW_ALBUM).setMemberNo(albumOwnerNo)
                        .setAlbumNo(albumNo).setFollowed(isReservedFollowing).build();
                eventBus.post(event);
            }
        };
        layoutAlbum.setAlbumLayoutClickListener(albumClickListener);
    }
}
