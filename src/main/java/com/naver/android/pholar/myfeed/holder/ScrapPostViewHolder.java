/*
 * Binds a feed entry for a scrapped post. The shared post layout from the parent class shows the
 * original post inside the scrap. A header line reads as the scrapping member's nickname, a fixed
 * phrase, the album title and a closing phrase. The nickname and the album title are clickable
 * spans that log a click statistic and post a MyfeedClickEvent on the event bus. The follow button
 * targets the original post's author and is hidden when that author is the logged-in member.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.api.model.ScrapFeed;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.ColorResolver;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;

/**
 * 스크랩 새소식 포스트 아이템
 */
public class ScrapPostViewHolder extends NormalPostViewHolder {
    private static final String TAG = ScrapPostViewHolder.class.getSimpleName();

    /**
     * Holds the last bound scrap entry. The span click listeners read it when clicked, not when
     * built, so a tap acts on the feed currently bound to this reused holder.
     */
    private ScrapFeed scrapFeed;
    @BindView(R.id.item_feed_post_scrap_tv_scrap_info)
    TextView tvScrapInfo;

    public ScrapPostViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindData(Feed feed) {
        Logger.logVerbose(TAG, "onBindView()");
        super.bindData(feed);

        scrapFeed = feed.scrapFeed;

        tvScrapInfo.setText(scrapFeed.scrapMemberProfile.nickname);

        tvScrapInfo.setText(TextViewUtils.makeClickableSpan(
                scrapFeed.scrapMemberProfile.nickname,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatLogger.logClick(NClicks.MYFEED_CONTENT_SCRAP_SCRAP_PROFILE);

                        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.PROFILE)
                                .setMemberNo(scrapFeed.scrapMemberProfile.memberNo)
                                .build();
                        eventBus.post(event);
                    }
                },
                String.format("#%08X", ColorResolver.getColor(context, R.color.black))));

        // The following appends come after the nickname span in this order, so the line reads
        // nickname, first phrase, album title, second phrase.
        tvScrapInfo.append(context.getString(R.string.myfeed_scrap_01));

        tvScrapInfo.append(TextViewUtils.makeClickableSpan(
                scrapFeed.scrapAlbumTitle,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatLogger.logClick(NClicks.MYFEED_CONTENT_SCRAP_SCRAP_ALBUM);

                        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.ALBUM)
                                .setMemberNo(scrapFeed.scrapMemberProfile.memberNo)
                                .setAlbumNo(scrapFeed.scrapAlbumNo)
                                .build();
                        eventBus.post(event);
                    }
                },
                String.format("#%08X", ColorResolver.getColor(context, R.color.black))));

        tvScrapInfo.append(context.getString(R.string.myfeed_scrap_02));

        // This is called after all spans are added, because clickable spans in a TextView react to
        // taps only when it has a link movement method.
        TextViewUtils.enableLinkMovement(tvScrapInfo);

        // Follow state concerns the original post's author, not the scrapping member. The member's
        // own posts get no follow button; otherwise the button starts from the author's
        // isFollowing value.
        if (scrapFeed.originalPost.profile.memberNo == LoginSession.getInstance().getMemberNo()) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setFollowDefault(scrapFeed.originalPost.profile.isFollowing);
            btnFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recycling only writes a log entry; nothing bound here is released.
     */
    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled()");
    }

    /**
     * Supplies the original post inside the scrap, not the feed entry itself, as this holder's
     * post.
     */
    @Override
    PostFeed extractPost(Feed feed) {
        return feed.scrapFeed.originalPost;
    }

    @Override
    void bindBody() {
        Logger.logVerbose(TAG, "bindBodyTextView()");
        bindBodyText(false, context.getString(R.string.show_continue));
    }

    @Override
    void onFollowClick() {
        Logger.logVerbose(TAG, "onClick Follow");

        // 포스트 작성자 팔로우
        final Profile profile = postFeed.profile;
        if (!profile.isFollowing) {
            StatLogger.logClick(NClicks.MYFEED_CONTENT_SCRAP_FOLLOW_USER);
            EventReporter.addRecentFavorite(profile.memberNo);
        } else {
            StatLogger.logClick(NClicks.MYFEED_CONTENT_SCRAP_UNFOLLOW_USER);
        }
        setFollowState(profile.memberNo, !profile.isFollowing);
    }

}
