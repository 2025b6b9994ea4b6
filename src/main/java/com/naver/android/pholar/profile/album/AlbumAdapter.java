/*
 * Builds the rows of a profile's album list. Each album entry becomes a reusable album layout
 * whose clicks open the gallery or toggle following. The one entry flagged as footer becomes a
 * freshly inflated block. It shows posts that are in no album and, on the viewer's own profile,
 * album-management controls. The list shown is the one passed in, which the loader fills through
 * add and clear. The loader also supplies the footer's data through setRestAttachments and
 * setAlbumCount in the same response that adds the footer entry. Follow toggles are written back
 * onto the album object and then sent through a follow requester.
 */
package com.naver.android.pholar.profile.album;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.album.order.AlbumOrderFragment;
import com.naver.android.pholar.album.list.AlbumPostListFragment;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.AlbumCount;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.AlbumLayout;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.nhn.android.navernotice.NoticeHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends ArrayAdapter<Album> {
    private BaseActivity host;
    private LayoutInflater inflater;

    /**
     * Count of posts in no album and the sample attachments for the footer thumbnails. Both are
     * set together by setRestAttachments and are read only when the footer row is built.
     */
    private List<Attachment> restAttachments;
    private int restCount;
    /**
     * Per-type album counts and their limit. On the viewer's own profile the footer reads these to
     * choose between the create button and the count display.
     */
    private AlbumCount albumCount;
    /**
     * This is the same list object handed to the ArrayAdapter superclass, which uses it as its
     * backing store. Albums added or cleared through the adapter therefore appear here. getView
     * and the footer read it directly.
     */
    private ArrayList<Album> albums;
    private boolean isOwnProfile;

    private FollowRequester followManager;
    private long memberNo;

    public AlbumAdapter(BaseActivity context, ArrayList<Album> list, long memberNo) {
        // The layout resource argument goes unused, because getView below builds every row itself.
        super(context, Integer.MIN_VALUE, list);
        this.memberNo = memberNo;
        this.albums = list;
        host = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Own-profile status is decided once here by comparing with the logged-in member.
        isOwnProfile = memberNo == LoginSession.getInstance().getMemberNo();
        followManager = new FollowRequester(context);
    }

    /**
     * Stored as the recycled view's tag, so a reused view can be recognised as an album row built
     * by this adapter.
     */
    private static class AlbumViewHolder {
        public AlbumLayout albumView;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // The position indexes the adapter's own list. The ListView already subtracts its spacer
        // header before calling into the adapter.
        final Album item = albums.get(position);

        // The footer entry is inflated anew on every call and never takes part in holder-based
        // recycling.
        if (item.isFooter) {
            return createFooterView();
        }

        AlbumViewHolder holder;
        // A recycled view without a holder tag is not reused. A new album layout is built in its
        // place.
        if (v == null || v.getTag() == null) {
            final AlbumLayout view = new AlbumLayout(host);
            // 앨범 타입 설정
            view.setType(7);

            holder = new AlbumViewHolder();
            holder.albumView = view;
            v = view;
            v.setTag(holder);
        } else {
            holder = (AlbumViewHolder) v.getTag();
        }

        // Binding and the click listener are redone on every call, because a recycled layout still
        // carries the previous album's data and callbacks. The new listener captures this
        // position's item.
        holder.albumView.setAlbumInfo(item);
        holder.albumView.setAlbumLayoutClickListener(new AlbumLayout.AlbumClickListener() {
            @Override
            public void onPostClick(long ownerMemberNo, long albumNo, int thumbPosition) {
                ScreenNavigator.openAlbumGalleryAt(host, ownerMemberNo, albumNo, thumbPosition);
                StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_THUMB);
            }

            @Override
            public void onAlbumClick(long ownerMemberNo, long albumNo) {
                ScreenNavigator.openAlbumGalleryDefault(host, ownerMemberNo, albumNo);
                StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_ALBUM);
            }

            @Override
            public void onFollowChange(long ownerMemberNo, long albumNo, boolean isFollow, int followerCount) {
                if (isFollow) {
                    StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_FOLLOW);
                } else {
                    StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_UNFOLLOW);
                }
                // The new follow state and count are written into the shared album object before
                // the request is sent. A row rebuilt later shows them even before the request
                // completes.
                item.isFollowing = isFollow;
                item.followerCount = followerCount;
                followManager.followAlbum(ownerMemberNo, albumNo, isFollow);
            }
        });

        return v;
    }

    /**
     * The loader calls this when the last page arrives. The values take effect the next time the
     * footer row is built.
     */
    public void setRestAttachments(int restCount, List<Attachment> list) {
        this.restCount = restCount;
        this.restAttachments = list;
    }

    /**
     * Reads restCount, restAttachments, albumCount, isOwnProfile and the albums size. On the own
     * profile it needs albumCount, which the loader sets in the same response that adds the footer
     * entry.
     */
    private View createFooterView() {
        // Width, Height from Rest Post Layout
        int gridCellWidth = LayoutSizeUtils.getGridCellWidthMedium();

        // Footer Listener
        View.OnClickListener footerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all footer buttons and dispatches on the view id. Ids not
                // listed are ignored.
                switch (v.getId()) {
                    case R.id.profile_album_order:
                        AlbumOrderFragment albumOrderFragment = new AlbumOrderFragment();
                        Bundle bundle = new Bundle();
                        // The ordering screen receives the profile's member number under the key
                        // memberNo.
                        bundle.putLong("memberNo", memberNo);
                        albumOrderFragment.setArguments(bundle);
                        host.showFragment(albumOrderFragment);

                        StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_SETTING_ALBUM);
                        break;
                    case R.id.profile_album_create:
                        ScreenNavigator.openAlbumSelection(host, "NORMAL", false, false);

                        StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_CREATE);
                        break;
                    case R.id.profile_album_rest_post:
                        AlbumPostListFragment postListFragment = new AlbumPostListFragment();
                        postListFragment.setMemberNo(memberNo);
                        host.showFragment(postListFragment);

                        StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_NOALBUM);
                        break;
                    case R.id.profile_album_desc:
                        // 가이드 페이지 오픈
                        NoticeHelper.openUrl(host, PholarApiUrls.albumGuideUrl());

                        StatLogger.logClick(NClicks.MYACCOUNT_ALBUMVIEW_HELP);
                        break;
                }
            }
        };

        // inflating footer
        View footerView = inflater.inflate(R.layout.fragment_profile_album_row_footer, null);

        View restPost = footerView.findViewById(R.id.profile_album_rest_post);

        // 앨범에 속하지 않은 사진 썸네일
        if (restCount > 0) {
            // The block of posts in no album is one medium grid cell tall, with a 28dp gap below
            // it.
            LinearLayout.LayoutParams restImageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridCellWidth);
            restImageParam.setMargins(0, 0, 0, DisplayUtil.dpToPx(28.0f));
            restPost.setLayoutParams(restImageParam);

            UrlSetableImageView[] imageViews = new UrlSetableImageView[3];
            View[] blackouts = new View[3];

            imageViews[0] = (UrlSetableImageView) footerView.findViewById(R.id.profile_album_rest_post_1);
            imageViews[1] = (UrlSetableImageView) footerView.findViewById(R.id.profile_album_rest_post_2);
            imageViews[2] = (UrlSetableImageView) footerView.findViewById(R.id.profile_album_rest_post_3);

            blackouts[0] = footerView.findViewById(R.id.profile_album_rest_bg_1);
            blackouts[1] = footerView.findViewById(R.id.profile_album_rest_bg_2);
            blackouts[2] = footerView.findViewById(R.id.profile_album_rest_bg_3);

            // Fills the three slots in order, and any slot beyond the available attachments gets a
            // fully opaque overlay. For example, with two attachments, slots 0 and 1 show images
            // and slot 2 shows only its overlay.
            int imageLength = imageViews.length;
            for (int i = 0; i < imageLength; i++) {
                if (i < restAttachments.size()) {
                    // Each used slot gets the attachment's colour as its background. It then loads
                    // the image URL with a thumbnail suffix appended for that host.
                    imageViews[i].setBackgroundColor(restAttachments.get(i).getColorInt());
                    imageViews[i].setImageUrl(restAttachments.get(i).imageUrl +
                                    ThumbUrlBuilder.getThumbUrlForHost(Thumb.PROFILE_NOT_IN_ALBUM, restAttachments.get(i).imageUrl)
                    );
                } else {
                    blackouts[i].setAlpha(1.0f);
                }
            }

            ((TextView) footerView.findViewById(R.id.profile_album_rest_post_count)).setText(Html.fromHtml(
                            String.format(
                                    host.getString(R.string.profile_album_rest_post_count),
                                    PostTextUtils.abbreviateCount(restCount)
                            )
            ));
            // The block opens the list of posts in no album, and it is clickable only when shown.
            restPost.setOnClickListener(footerClickListener);
        } else {
            // With no such posts the whole block is removed from layout, so it leaves no gap.
            restPost.setVisibility(View.GONE);
        }
        if (isOwnProfile) {
            // Below the limit, the create button works and the count line is hidden; at or above
            // it, the counts are shown instead. For example, NORMAL 3 plus SCRAP 2 is 5, which is
            // not below a max of 5, so the counts appear.
            if (albumCount.NORMAL + albumCount.SCRAP < albumCount.max) {
                // 앨범 만들기
                footerView.findViewById(R.id.profile_album_create).setOnClickListener(footerClickListener);
                footerView.findViewById(R.id.profile_album_count_layout).setVisibility(View.GONE);
            } else {
                // 앨범 개수 표시
                ((TextView) footerView.findViewById(R.id.profile_album_count)).setText(String.format(
                                host.getString(R.string.profile_album_count),
                                albumCount.NORMAL,
                                albumCount.SCRAP
                )
                );

                ((TextView) footerView.findViewById(R.id.profile_album_count_max)).setText(String.format(host.getString(R.string.profile_album_count_max), albumCount.max));
                footerView.findViewById(R.id.profile_album_count_layout).setVisibility(View.VISIBLE);
            }

            // 가이드 페이지 열기
            TextView album_desc = (TextView) footerView.findViewById(R.id.profile_album_desc);
            // The list includes this footer entry, so a size above one means at least one album
            // exists and sorting is offered.
            if (albums.size() > 1) {
                // 앨범 정렬
                footerView.findViewById(R.id.profile_album_order).setOnClickListener(footerClickListener);
                footerView.findViewById(R.id.profile_album_order).setVisibility(View.VISIBLE);
                footerView.findViewById(R.id.profile_album_no_my_album).setVisibility(View.GONE);

                album_desc.setTextColor(Color.parseColor("#9C9C9C"));
            } else {
                // no my album
                footerView.findViewById(R.id.profile_album_order).setVisibility(View.GONE);
                footerView.findViewById(R.id.profile_album_no_my_album).setVisibility(View.VISIBLE);
                album_desc.setTextColor(Color.parseColor("#5A56EC"));
            }
            // The guide link is wired in both branches, so it is clickable whether or not albums
            // exist.
            album_desc.setOnClickListener(footerClickListener);

            // my album block
            footerView.findViewById(R.id.profile_album_my_menu).setVisibility(View.VISIBLE);
        }

        // footer 자체를 탭했을 때 이벤트가 발생하지 않도록 클릭 리스넛 제거
        footerView.setOnClickListener(null);

        return footerView;
    }

    /**
     * The loader sets this on every successful page, so the footer always uses the latest counts
     * received.
     */
    public void setAlbumCount(AlbumCount albumCount) {
        this.albumCount = albumCount;
    }
}
