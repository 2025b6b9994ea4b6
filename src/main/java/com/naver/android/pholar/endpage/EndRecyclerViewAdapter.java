/*
 * Builds the scrolling detail page for one post as a RecyclerView adapter. getItemCount lays the
 * sections out in a fixed order and stores each section's row in position fields. getItemViewType
 * maps a row back to a type using those fields, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder hands endData to the holder's onItemClick, which does the binding. Inner
 * holders read adapter state directly, and the video holders' constructors store their player or
 * web view in adapter fields that onPause, onResume and destroyWebViews act on. The album section
 * arrives later: preLoadAlbums chooses between the writer's other albums and recommendations, a
 * loader fills a full list of up to 9 and a preview of up to 3 and inserts the new rows, and the
 * more row extends the preview three at a time.
 */
package com.naver.android.pholar.endpage;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.FeedItem;
import com.naver.android.pholar.api.model.OriginalPageInfo;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.DoubleTabImageView;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.HeaderFooterSetter;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.ScrapButton;
import com.naver.android.pholar.endpage.underutilbar.EndCurrentAlbumOtherPostViewHolder;
import com.naver.android.pholar.endpage.underutilbar.EndOtherAlbumViewHolder;
import com.naver.android.pholar.endpage.underutilbar.EndRecommendAlbumViewHolder;
import com.naver.android.pholar.imageviewer.ImageViewerActivity;
import com.naver.android.pholar.locationgallery.LocationGalleryFragment;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.tag.ColoredClickableSpan;
import com.naver.android.pholar.myfeed.tag.PholarTextView;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.GifUtils;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.NetworkUtil;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TalkLinkHelper;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;
import com.nhn.android.navernotice.NoticeHelper;
import com.nhn.android.neoid.NeoIdSdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All row binding goes through onBindViewHolder, which passes the current endData, so replacing
 * the post with setEnd changes only rows that are bound afterwards.
 */
public class EndRecyclerViewAdapter extends RecyclerView.Adapter<EndViewHolder> {

    /**
     * Used to inflate strings, launch screens and send JSON requests through requestJson, and
     * passed to most holders.
     */
    private BaseActivity activity;
    private EndFragment fragment;
    private End endData;

    /**
     * Set by the most recently constructed VideoViewHolder; onPause and onResume act only on this
     * player, so earlier video rows are not paused by them.
     */
    private PholarVideoPlayer currentVideoPlayer;
    /**
     * Shared by YoutubeVideoViewHolder and TvcastVideoViewHolder: whichever was constructed last
     * stores its web view here for onPause, onResume and destroyWebViews.
     */
    private WebView importedVideoWebView;
    /**
     * Set by SocialViewHolder's constructor and handled by the lifecycle methods in the same way
     * as importedVideoWebView.
     */
    private WebView socialVideoWebView;

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder; each value
     * must stay distinct, or two sections would be built with the same holder class.
     */
    private final int viewTypeNone = -1;
    private final int viewTypeAlbumInfo = 0;
    private final int viewTypeBody = 1;
    private final int viewTypeGrafolio = 2;
    private final int viewTypeImage = 3;
    private final int viewTypeVideo = 4;
    private final int viewTypeImportedVideo = 5;
    private final int viewTypeTvcastVideo = 6;
    private final int viewTypeOgThumb = 7;
    private final int viewTypeOgNoThumb = 8;
    private final int viewTypeAlbumBottom = 12;
    private final int viewTypePenalty = 13;
    private final int viewTypeSocial = 14;
    private final int viewTypeTalkTalk = 15;
    private final int viewTypeLastTextMenu = 16;
    private final int viewTypeUtilBar = 17;
    private final int viewTypeOtherPost = 18;
    private final int viewTypeAlbumTitle = 19;
    private final int viewTypeAlbumCollage = 20;
    private final int viewTypeAlbumMore = 21;
    private final int viewTypeBanner = 22;

    /**
     * Row indexes of each section, written by getItemCount; -1 marks a section that is absent. For
     * the attachment and collage ranges the value is the first row of the range.
     */
    private int penaltyPosition = -1;
    private int albumPosition = -1;
    private int bodyPosition = -1;
    private int talkTalkPosition = -1;
    private int grafolioPosition = -1;
    private int attachmentStart = -1;
    private int youtubePosition = -1;
    private int tvcastPosition = -1;
    private int ogTagPosition = -1;
    private int utilBarPosition = -1;
    private int userPostPosition = -1;
    private int lastTextMenuPosition = -1;
    private int titlePosition = -1;
    private int collageStart = -1;
    private int morePosition = -1;
    private int bannerPosition = -1;
    private int basePosition = 0;

    private final int collageColumnCount = 3;

    private final String logTag = EndRecyclerViewAdapter.class.getSimpleName();

    /**
     * Stores references only. No rows are computed until RecyclerView calls getItemCount, and
     * album rows appear only after preLoadAlbums and one of the loaders have finished.
     */
    public EndRecyclerViewAdapter(BaseActivity activity, End data, EndFragment fragment) {
        this.endData = data;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Keeps the default item id behaviour; the adapter does not provide stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public EndViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each case inflates its layout with attachToRoot false, because RecyclerView attaches the
        // view itself; a type not listed here returns null.
        switch (viewType) {
            case viewTypeAlbumInfo:
                return new AlbumInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_info, parent, false));
            case viewTypeBody:
                return new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_body, parent, false));
            case viewTypeGrafolio:
                return new GrafolioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grafolio, parent, false));
            case viewTypeImage:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_pic, parent, false));
            case viewTypeVideo:
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_video, parent, false));
            case viewTypeImportedVideo:
                // The YouTube and tvcast rows inflate the same layout but use different holders,
                // which fill its web view in different ways.
                return new YoutubeVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imported_video, parent, false));
            case viewTypeTvcastVideo:
                return new TvcastVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imported_video, parent, false));
            case viewTypeOgThumb:
                return new OgTagThumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ogtag_with_thumb, parent, false));
            case viewTypeOgNoThumb:
                return new OgTagNoThumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ogtag_with_nothumb, parent, false));

            case viewTypePenalty:
                return new PenaltyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invalid_mine, parent, false));
            case viewTypeSocial:
                return new SocialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_rephol, parent, false));
            case viewTypeTalkTalk:
                return new TalkTalkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talktalk, parent, false));
            case viewTypeLastTextMenu:
                return new LikeCommentScrapLastTextMenu(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_last_text_menu, parent, false));
            case viewTypeUtilBar:
                return new EndCommonUtilBarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.end_common_utility_bar, parent, false));
            case viewTypeOtherPost:
                return new EndCurrentAlbumOtherPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.end_current_album_other_post, parent, false), activity, endData);
    
            case viewTypeAlbumTitle:
                return new EndOtherOrRecommendTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.end_other_or_recommend_album_title, parent, false),activity);
            case viewTypeAlbumCollage:
                // The collage holder class is chosen from hasOtherAlbums when the holder is
                // created, so preLoadAlbums must set it before the album rows first show. Both
                // holders receive the preview list and collageStart, and the other-albums holder
                // also gets the full list size.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.end_other_or_recommend_album_collage, parent, false);

                if (hasOtherAlbums) {
                    return new EndOtherAlbumViewHolder(view, activity, otherAlbumPreview,collageStart,otherAlbumList.size());
                }else
                    return new EndRecommendAlbumViewHolder(view, activity, recommendAlbumPreview, collageStart);

            case viewTypeAlbumMore:
                return new OtherOrRecommendAlbumMore(LayoutInflater.from(parent.getContext()).inflate(R.layout.end_other_album_more_btn, parent, false), activity);
                
            case viewTypeBanner:
                // Only the first banner is used. getItemCount creates this row only when the list
                // is non-empty, so get(0) has an element.
                return new EndBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.end_banner, parent, false), activity, endData.travelEditorBannerList.get(0));
                
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(EndViewHolder holder, int position) {

        // The tag is bannerPosition, which equals position here, because getItemViewType returns
        // the banner type only at that row.
        if (holder instanceof EndBannerViewHolder) {
            ((EndBannerViewHolder) holder).itemView.setTag(bannerPosition);
        }
        // Each holder's onItemClick is its bind step. It always receives endData, so the End
        // parameter in the holders is the same object as endData. The position is the adapter row,
        // used to locate attachments and album rows.
        holder.setEnd(endData);
        holder.onItemClick(endData, position);
        
        if (getItemCount() - 1 == position) {
            Logger.logVerbose("EndRecyclerViewAdapter", " >> onBindViewHolder position = " + position);
        }

    }

    // Lays out the sections of the end page and records the adapter position of each one.
    @Override
    public int getItemCount() {
        // Example: no penalty, an album, no talk or grafolio row, two attachments, a YouTube link
        // in the body, an og tag, a user post list, three previews out of five other albums and no
        // banner. This gives album 0, body 1, attachments 2-3, YouTube 4, og 5, last text menu 6,
        // util bar 7, user posts 8, title 9, collage 10-12, more 13, and a count of 14. Because
        // this call rewrites the position fields, the loaders call it before and after changing
        // the album lists to measure the added rows.
        int position = 0;
        if (endData.penalty != null) {
            penaltyPosition = position++;
        }

        albumPosition = -1;
        if (endData.hasAlbum()) {
            albumPosition = position++;
        }

        // The body row is always present, even when the body text is empty; BodyViewHolder then
        // hides the text view.
        bodyPosition = position++;

        talkTalkPosition = -1;
        grafolioPosition = -1;

        // The talk and grafolio rows exclude each other. A profile with talk enabled wins, and the
        // grafolio row appears only when sourceServiceName equals the end_grafolio_string
        // resource.
        if (endData.profile != null && endData.profile.hasTalkTAlk()) {
            talkTalkPosition = position++;
        } else if (activity.getApplicationContext().getString(R.string.end_grafolio_string).equals(endData.sourceServiceName)) {
            grafolioPosition = position++;
        }

        attachmentStart = -1;
        // Each attachment takes one row, so attachments occupy attachmentStart to attachmentStart
        // + size - 1.
        if (endData.attachments != null && endData.attachments.size() > 0) {
            attachmentStart = position;
            position += endData.attachments.size();
        }

        if (endData.body != null) {
            // A repholType 7 post whose original page is a tvcast URL gets no separate tvcast row;
            // SocialViewHolder plays that video inside its social rows instead.
            if (endData.repholType == 7 && endData.originalPageInfo != null && PostTextUtils.isTvcastUrl(endData.originalPageInfo.originalPageUrl)) {
                tvcastPosition = -1;
            } else {
                tvcastPosition = PostTextUtils.isTvcastUrl(endData.body) ? position++ : -1;
            }
        }

        youtubePosition = -1;
        // A YouTube row is added only when there is no tvcast row, so a body with both kinds of
        // link shows only the tvcast video.
        if (endData.body != null && tvcastPosition == -1) {
            youtubePosition = PostTextUtils.isYoutubeUrl(endData.body) ? position++ : -1;
        }

        ogTagPosition = -1;
        if (endData.ogTag != null) {
            ogTagPosition = position++;
        }


        // The last-text-menu and util-bar rows are always present, in that order; getItemViewType
        // returns the last-text-menu type as its fallback.
        lastTextMenuPosition = position++;
        
        utilBarPosition = -1;
        utilBarPosition = position++;

        if (endData.userPostList != null) {
            userPostPosition = -1;
            userPostPosition = position++;
        }

        // The album section needs a non-empty preview. It adds a title row, one row per preview
        // album, and a more row when the full list holds over 3 albums. Example: a preview of 3
        // out of 9 albums adds 5 rows.
        if ((otherAlbumPreview!= null && !otherAlbumPreview.isEmpty()) || (recommendAlbumPreview != null && !recommendAlbumPreview.isEmpty())) {
            titlePosition = position++;
            collageStart = -1;
            collageStart = position;
            // Whenever the other-album lists are non-null, they take precedence over the
            // recommendation lists in these sizes.
            int previewSize = (otherAlbumPreview != null ? otherAlbumPreview:recommendAlbumPreview).size();
            position += previewSize;
            int totalSize = (otherAlbumList != null ? otherAlbumList : recommendAlbumList).size();
            if (totalSize > 3) {
                morePosition = position++;
            }
        }
        // The banner is skipped when the viewer is the writer of the post.
        if (endData.travelEditorBannerList != null && !endData.travelEditorBannerList.isEmpty() && endData.memberNo != LoginSession.getInstance().getMemberNo()) {
            bannerPosition = -1;
            bannerPosition = position++;
        }
        
        return position;
    }

    public int getLastTextMenuPosition() {
        return lastTextMenuPosition;
    }

    @Override
    public int getItemViewType(int position) {

        // The checks run in a fixed order and the first match wins. The position fields used are
        // those written by the latest getItemCount call.
        if (endData.penalty != null && penaltyPosition == position) {
            return viewTypePenalty;
        } else if (endData.hasAlbum() && position == albumPosition) {
            return viewTypeAlbumInfo;
        } else if (position == bodyPosition) {
            return viewTypeBody;
        } else if (position == grafolioPosition) {
            return viewTypeGrafolio;
        } else if (position == talkTalkPosition) {
            return viewTypeTalkTalk;
        }

        // With attachmentStart -1 and no attachments, the range is -1 to -2, which no row matches.
        // Example: a start of 2 with 2 attachments covers rows 2 and 3.
        int attachmentCount = endData.attachments == null ? 0 : endData.attachments.size();
        if (position >= attachmentStart && position <= attachmentStart + attachmentCount - 1) {
            // A repholType 7 post, or one with originalPageInfo, turns every attachment row into a
            // social row. Otherwise a fileType of CLIP makes a video row and any other type an
            // image row.
            if (endData.repholType == 7 || endData.originalPageInfo != null) {
                return viewTypeSocial;
            } else {
                final Attachment attachment = endData.attachments.get(position - attachmentStart);
                return "CLIP".equals(attachment.fileType) ? viewTypeVideo : viewTypeImage;
            }
        }

        if (position == youtubePosition) {
            return viewTypeImportedVideo;
        } else if (position == tvcastPosition) {
            return viewTypeTvcastVideo;
        }

        // An og row whose ogUrl is null matches none of the following checks and falls through to
        // the last-text-menu type at the end.
        if (endData.ogTag != null && endData.ogTag.ogUrl != null && position == ogTagPosition) {
            if (StringUtils.isNotBlank(endData.ogTag.ogImageUrl))
                return viewTypeOgThumb;
            else
                return viewTypeOgNoThumb;
        }
        if (position == utilBarPosition) {
            return viewTypeUtilBar;
        }

        if (endData.userPostList != null && position == userPostPosition) {
            return viewTypeOtherPost;
        }

        if (position == titlePosition) {
            return viewTypeAlbumTitle;
        }

        // Here the recommendation preview size takes over whenever that list is non-null, while
        // getItemCount prefers the other-album preview.
        int collageRowCount = otherAlbumPreview != null ? otherAlbumPreview.size():0;
        collageRowCount = recommendAlbumPreview != null? recommendAlbumPreview.size():collageRowCount;

        if (position >= collageStart && position <= collageStart + collageRowCount - 1) {
            return  viewTypeAlbumCollage;
        }

        if (position == morePosition) {
            return viewTypeAlbumMore;
        }
        
        if(bannerPosition == position) {
            return viewTypeBanner;
        }
        
        // This covers lastTextMenuPosition and any row that no earlier check matched.
        return viewTypeLastTextMenu;
    }

    /**
     * Album section state. The full lists hold up to 9 albums from the loaders, and the previews
     * hold the rows actually shown, starting at up to 3 and growing through the more row.
     */
    List<Album> otherAlbumPreview;
    List<AlbumSummary> recommendAlbumPreview;

    List<Album> otherAlbumList;
    List<AlbumSummary> recommendAlbumList;

    /**
     * Set by preLoadAlbums when the writer has another album with posts. The title, collage and
     * more holders use it to choose between other-album and recommendation data.
     */
    boolean hasOtherAlbums = false;

    /**
     * Page index and page size sent by the loaders; recommendPage is never changed in this class.
     */
    int recommendPage = 0;
    final int pageSize = 100;

    /**
     * Writes the map's width and height into the view's existing layout params. Both keys must be
     * present, since a missing key unboxes null and throws; a null view or map is ignored.
     */
    private void setViewSize(View view, HashMap<String, Integer> sizeMap) {
        if (view == null || sizeMap == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = sizeMap.get("width");
        layoutParams.height = sizeMap.get("height");
    }

    /**
     * Converts an attachment index to an adapter row; toAttachmentIndex does the reverse. With
     * attachmentStart 2, index 1 is row 3 and row 3 is index 1.
     */
    public int toAdapterPosition(int position) {
        return position + attachmentStart;
    }

    public int toAttachmentIndex(int position) {
        return position - attachmentStart;
    }

    /**
     * Replaces the post. Rows change only when rebound, and getItemCount recomputes the positions
     * from the new data on its next call.
     */
    public void setEnd(End end) {
        this.endData = end;
    }

    public int getAlbumPosition() {
        return albumPosition;
    }

    /**
     * Pauses the last-created video player and both web views; onResume restarts them in the same
     * way. Null fields are skipped, so these methods can be called before any video row exists.
     */
    public void onPause() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.pause();
        }
        if (importedVideoWebView != null) {
            importedVideoWebView.onPause();
        }
        if (socialVideoWebView != null) {
            socialVideoWebView.onPause();
        }
    }

    public void onResume() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.play();
        }
        if (importedVideoWebView != null) {
            importedVideoWebView.onResume();
        }
        if (socialVideoWebView != null) {
            socialVideoWebView.onResume();
        }
    }

    /**
     * Rebinds the album info row at the albumPosition stored by the latest getItemCount.
     */
    public void notifyAlbumInfoChanged() {
        notifyItemChanged(albumPosition);
    }

    /**
     * Compares the post's memberNo with the logged-in member's number.
     */
    public boolean isMine() {
        return endData.memberNo == LoginSession.getInstance().getMemberNo();
    }

    /**
     * Destroys both web views and clears the fields, so later onPause and onResume calls skip
     * them.
     */
    public void destroyWebViews() {
        if (importedVideoWebView != null) {
            importedVideoWebView.destroy();
            importedVideoWebView = null;
        }
        if (socialVideoWebView != null) {
            socialVideoWebView.destroy();
            socialVideoWebView = null;
        }
    }

    /**
     * Fetches the first page of up to pageSize albums for the post's writer. It keeps albums other
     * than the current one that have posts, caps the list at 9 and exposes the first 3 as the
     * preview.
     */
    public void loadOtherAlbums() {
        String url = PholarApiUrls.albumListUrl(endData.memberNo, 1, pageSize);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response refreshes every row without changing the lists.
                if (response == null) {
                    notifyDataSetChanged();
                    return;
                }
                // This is the row count before the lists change; the finally block compares it
                // with the new count to insert exactly the added rows.
                int rowCount = getItemCount();
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject result = response.getJSONObject("result");
                        JSONArray albumArray = result.getJSONArray("albumList");
                        result.getBoolean("hasNextPage");
                        if (albumArray.length() > 0) {
                            if (otherAlbumList == null) {
                                otherAlbumList = new ArrayList<>();
                            }
                            for (int i = 0; i < albumArray.length(); i++) {
                                JSONObject albumJson = (JSONObject) albumArray.get(i);
                                Album album = activity.getObjectMapper().readValue(albumJson.toString(), Album.class);
                                // Each album is decoded with the activity's object mapper. The
                                // break stops the scan once 9 albums are kept, so 12 qualifying
                                // albums leave 9 in the list.
                                if (!album.postList.isEmpty() && endData.albumNo != album.albumNo) {
                                    if (otherAlbumList.size() >= 9) {
                                        break;
                                    }
                                    otherAlbumList.add(album);
                                }
                            }
                            // Example: 9 albums give a preview of the first 3 and, through
                            // getItemCount, a more row; 2 albums give a preview of both and no
                            // more row.
                            if (otherAlbumList.size() > 3) {
                                otherAlbumPreview = new ArrayList<>(otherAlbumList.subList(0, 3));
                                return;
                            }
                            otherAlbumPreview = new ArrayList<>(otherAlbumList);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This finally block also runs after the returns above, so every parsed or
                    // failed response reaches this notify. The section's rows are new, from the
                    // title on; getItemCount places them.
                    int addedRows = getItemCount() - rowCount;
                    notifyItemRangeInserted(titlePosition, addedRows);
                }
            }
        });
    }

    public void loadRecommendAlbums() {
        // Requests recommendations with a random integer from 0 to 99 as the first argument, page
        // recommendPage and size pageSize.
        String url = PholarApiUrls.recommendAlbumUrl((int) (Math.random() * 100.0), recommendPage, pageSize);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response returns before the try block, so no rows are inserted.
                if (response == null) {
                    return;
                }
                new HashMap<>();
                int rowCount = getItemCount();
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONArray summaryArray = response.getJSONObject("result").getJSONObject("recommendAlbum")
                                .getJSONArray("albumSummaryList");
                        if (recommendAlbumList == null) {
                            recommendAlbumList = new ArrayList<>();
                        }
                        for (int i = 0; i < summaryArray.length(); i++) {
                            // Each summary is decoded into a FeedItem with viewType 3, and only
                            // its albumSummary is kept.
                            FeedItem item = new FeedItem();
                            item.viewType = 3;
                            item.albumSummary = activity.getObjectMapper()
                                    .readValue(summaryArray.get(i).toString(), AlbumSummary.class);
                            // Keeps summaries of albums other than the current one that have
                            // posts, up to 9 in total.
                            if (endData.albumNo != item.albumSummary.albumNo && !item.albumSummary.postList.isEmpty()) {
                                if (recommendAlbumList.size() >= 9) {
                                    break;
                                }
                                recommendAlbumList.add(item.albumSummary);
                            }
                        }
                        // The preview is the first min(3, size) summaries. With 2 kept, it holds
                        // both, and getItemCount adds no more row.
                        recommendAlbumPreview = new ArrayList<>(recommendAlbumList.subList(0,
                                Math.min(3, recommendAlbumList.size())));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    int addedRows = getItemCount() - rowCount;
                    notifyItemRangeInserted(titlePosition, addedRows);
                }
            }
        });
    }

    // Checks whether the writer has another non-empty album; loads those albums if so, recommendations otherwise.
    public void preLoadAlbums() {
        // Requests the writer's simple album list; only albumNo and postCount of each entry are
        // read here.
        String url = PholarApiUrls.simpleAlbumListUrl(endData.memberNo, null);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject result = response.getJSONObject("result");
                        result.getJSONObject("albumCount");
                        JSONArray albumArray = result.getJSONArray("albumList");
                        // Stops at the first album that is not the current one and has a positive
                        // postCount. hasOtherAlbums must be set before either loader runs, because
                        // the album holders read it when they are created or bound.
                        for (int i = 0; i < albumArray.length(); i++) {
                            JSONObject albumJson = (JSONObject) albumArray.get(i);
                            if (endData.albumNo != albumJson.getLong("albumNo")
                                    && albumJson.getInt("postCount") > 0) {
                                hasOtherAlbums = true;
                                break;
                            }
                        }
                        if (hasOtherAlbums) {
                            loadOtherAlbums();
                            return;
                        }
                        loadRecommendAlbums();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the like, comment, scrap and share buttons. Clicks go to an EndFeedbackBarController,
     * which shares this holder's ScrapManager.
     */
    class EndCommonUtilBarViewHolder extends EndViewHolder {

        @BindView(R.id.end_utilbar_btnLike)
        LikeButton ivBtnLike;
        @BindView(R.id.llLikeCountLayout)
        LinearLayout llLikeBtnLayout;
        @BindView(R.id.tv_endFragment_likeCount)
        FontSettableTextView tvLikeButtonCnt;

        @BindView(R.id.llCommentLayout)
        LinearLayout llCommentLayout;
        @BindView(R.id.end_utilbar_btnComment_cnt)
        FontSettableTextView tvBtnCommentCnt;
        @BindView(R.id.end_utilbar_btnComment)
        ImageView ivBtnComment;

        @BindView(R.id.end_utilbar_btnScrap)
        ScrapButton cvBtnScrap;
        @BindView(R.id.end_utilbar_btnScrap_cnt)
        FontSettableTextView tvBtnScrapCnt;

        @BindView(R.id.end_utilbar_btnShare)
        ImageView ivBtnShare;

        ScrapManager buttonHelper;
        EndFeedbackBarController clickHandler;
        final String tag = EndCommonUtilBarViewHolder.class.getSimpleName();
        /**
         * The post last bound to this holder, read by copyUrl.
         */
        End end3;

        public EndCommonUtilBarViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            ButterKnife.bind(this, itemView);
        }

        /**
         * When isLoading is true, the scrap button is set on and selected; when it is false, the
         * button is set off and unselected. In both cases the last-text-menu row is rebound so it
         * reads the scrap count again.
         */
        LoadStateListener scrapListener = new LoadStateListener() {
            @Override
            public void onLoading(boolean isLoading) {

                if (cvBtnScrap != null) {
                    if(isLoading)
                    {
                        cvBtnScrap.setScrapOn(false);
                        cvBtnScrap.setSelected(true);
                    }else
                    {
                        cvBtnScrap.setScrapOff(false);
                        cvBtnScrap.setSelected(false);
                    }
                }
                notifyItemChanged(lastTextMenuPosition);
            }
        };

        @Override
        public void onItemClick(End end, int position) {

            end3 = end;
            // The manager and controller are created on the first bind only, so later binds reuse
            // them. The eevs event, with visible false and the post number, is sent once per
            // holder.
            if (buttonHelper == null) {
                buttonHelper = new ScrapManager(fragment, scrapListener);

                if (clickHandler == null) {
                    clickHandler = new EndFeedbackBarController(fragment, buttonHelper);
                }

                Map param = new HashMap();
                param.put("visible",false);
                param.put("postno",end.postNo);
                sendEvent("eevs",param);

            }

            // Button states are refreshed on every bind, not only the first.
            copyUrl();

        }

        @OnClick({R.id.end_utilbar_btnLike, R.id.end_utilbar_btnComment, R.id.end_utilbar_btnScrap, R.id.end_utilbar_btnShare})
        void onClick(View view) {
            // clickHandler is created in onItemClick, so a click assumes the row has been bound
            // first.
            clickHandler.onClick(view);

            // Only the like button posts an extra event, named by its view id.
            if (view.getId() == R.id.end_utilbar_btnLike) {
                sendEvent(String.valueOf(view.getId()), null);
            }
            // After any of the four buttons, the last-text-menu row is rebound so it reads the
            // post's counts again.
            notifyItemChanged(lastTextMenuPosition);
        }

        private void copyUrl() {
            if (this.end3 != null) {
                // Scrap and share are hidden for repholType 7 posts, posts with originalPageInfo
                // and posts with a penalty, and shown otherwise.
                if (end3.repholType == 7 || end3.originalPageInfo != null || end3.penalty != null) {
                    cvBtnScrap.setVisibility(View.GONE);
                    ivBtnShare.setVisibility(View.GONE);
                } else {
                    cvBtnScrap.setVisibility(View.VISIBLE);
                    ivBtnShare.setVisibility(View.VISIBLE);
                }
                cvBtnScrap.setScrapDefault(end3.isScrap);
                cvBtnScrap.setSelected(end3.isScrap);
                ivBtnLike.setLikeDefault(end3.isLike);
                ivBtnLike.setSelected(end3.isLike);

                // All three count labels are hidden here; the last-text-menu row shows the like,
                // comment and scrap counts.
                tvBtnScrapCnt.setVisibility(View.GONE);
                tvLikeButtonCnt.setVisibility(View.GONE);
                tvBtnCommentCnt.setVisibility(View.GONE);

                // One params object with a 17 dp right margin is applied to both the like layout
                // and the comment layout.
                LinearLayout.LayoutParams likeButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                likeButtonLayoutParams.setMargins(0, 0, DisplayUtil.dpToPx(17), 0);

                llLikeBtnLayout.setLayoutParams(likeButtonLayoutParams);

                llCommentLayout.setLayoutParams(likeButtonLayoutParams);
            }
        }
    }

    /**
     * Shows the writer's nickname above the other albums. For recommendations, it shows a fixed
     * heading on the recommendation background, uses the regular typeface and hides the right-hand
     * text.
     */
    class EndOtherOrRecommendTitleViewHolder extends EndViewHolder {
        
        @BindView(R.id.tv_other_or_recommend_album_title)
        FontSettableTextView tvUserName;
        @BindView(R.id.tv_other_or_recommend_album_title_to_right)
        FontSettableTextView tvUserNameToRight;
        @BindView(R.id.other_or_recommend_title_layout)
        View rootView;

        public EndOtherOrRecommendTitleViewHolder(View itemView, BaseActivity activity) {
            super(itemView, activity);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemClick(End end, int position) {
            if(hasOtherAlbums) {
                tvUserName.setText(end.profile.nickname);
            }else
            {
                rootView.setBackgroundColor(activity.getResources().getColor(R.color.end_recommend_album_bg));
                String nickName = EndRecyclerViewAdapter.this.activity.getString(R.string.end_recommend_album_title);
                tvUserName.setText(nickName);
                tvUserName.setTypeface(TextViewUtils.getRegularTypeface());
                tvUserNameToRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the like, comment and scrap counts as text. Tapping the like text opens the like list,
     * and tapping the comment text opens the comments.
     */
    class LikeCommentScrapLastTextMenu extends EndViewHolder {

        End currentEnd;
        @BindView(R.id.tv_like_with_count)
        TextView tvLikeWithCount;
        @BindView(R.id.tv_comment_with_count)
        TextView tvCommentWithCount;
        @BindView(R.id.tv_scrap_with_count)
        TextView tvScrapWithCount;


        @OnClick({R.id.item_last_text_menu_like, R.id.item_last_text_menu_comment})
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_last_text_menu_comment:
                    copyUrl();
                    break;
                case R.id.item_last_text_menu_like:
                    modifyPost();
                    break;
                default:
                    break;
            }
        }

        /**
         * Opens the comment screen for the post last bound here, passing its reply count.
         */
        private void copyUrl() {
            StatLogger.logClick(NClicks.END_FEEDBACK_COMMENT_LIST);
            ScreenNavigator.openEndComments(activity, currentEnd.postNo, currentEnd.memberNo, currentEnd.replyCount);
        }

        /**
         * Opens LikeFragment with the post number, writer number and like count. The count is read
         * from endData, while the two numbers come from currentEnd.
         */
        private void modifyPost() {
            StatLogger.logClick(NClicks.END_FEEDBACK_GOOD_LIST);
            Bundle bundle = new Bundle();
            bundle.putLong("picNo", currentEnd.postNo);
            bundle.putLong("memberNo", currentEnd.memberNo);
            bundle.putInt("likeCount", endData.likeCount);

            LikeFragment likeFragment = new LikeFragment();
            likeFragment.setArguments(bundle);
            activity.setBottomBarVisible(true);
            activity.showFragment(likeFragment);
        }

        public LikeCommentScrapLastTextMenu(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemClick(End end, int position) {

            currentEnd = end;
            Logger.logVerbose(logTag, " >> SetViewHolder PostNo = " + end.postNo + " >> Like/Reply/Scrap = " + end.likeCount + "/" + end.replyCount + "/" + end.scrapCount);
            // Counts pass through PostTextUtils.abbreviateCount before they fill the format
            // strings.
            tvLikeWithCount.setText(String.format(MainApplication.getAppContext().getString(R.string.like_num), PostTextUtils.abbreviateCount(currentEnd.likeCount)));
            tvCommentWithCount.setText(String.format(MainApplication.getAppContext().getString(R.string.comment_with_count), PostTextUtils.abbreviateCount(currentEnd.replyCount)));

            // For repholType 7 the scrap text is hidden, in line with the util bar, which hides
            // the scrap button for those posts.
            if (end.repholType == 7) {
                tvScrapWithCount.setVisibility(View.GONE);
            } else {
                tvScrapWithCount.setVisibility(View.VISIBLE);
                tvScrapWithCount.setText(String.format(MainApplication.getAppContext().getString(R.string.scrap_with_count), PostTextUtils.abbreviateCount(currentEnd.scrapCount)));
            }
        }
    }

    /**
     * Shows a more button under the album collage, or a margin view when nothing is left to show.
     */
    class OtherOrRecommendAlbumMore  extends EndViewHolder {

        @BindView(R.id.end_other_album_more)
        FontSettableTextView tvOtherMore;
        @BindView(R.id.end_other_album_more_margin)
        View margineView;

        @OnClick({R.id.end_other_album_more})
        void onClick(View v)  {

            if (v.getId() == R.id.end_other_album_more) {
                copyUrl();
                sendEvent(String.valueOf(R.id.end_other_album_more), null);
            }
        }

        // Moves up to three more albums from the full list into the preview list.
        private void copyUrl() {
            int prevSize = 0;
            int moreSize = 0;
            int countIng = 0;
            // Example: with 9 other albums and 3 shown, moreSize is 6 and countIng is 3. Entries 3
            // to 5 are appended, and 3 rows are inserted at collageStart + 3. With only 2 left,
            // both are added.
            if (hasOtherAlbums) {

                prevSize = otherAlbumPreview.size();
                moreSize = otherAlbumList.size() - otherAlbumPreview.size();
                countIng = moreSize > 3 ? 3 : moreSize;

                for(int i = 0; i < countIng; i++) {
                    otherAlbumPreview.add(otherAlbumList.get(prevSize + i));
                }
            }else
            {
                prevSize = recommendAlbumPreview.size();
                moreSize = recommendAlbumList.size() - recommendAlbumPreview.size();

                countIng = moreSize > 3 ? 3 : moreSize;

                for(int i = 0 ; i < countIng ; i++) {
                    recommendAlbumPreview.add(recommendAlbumList.get(prevSize + i));
                }

            }

            // Each preview album is one collage row, so the new rows start right after the current
            // preview; the next getItemCount moves the more row down by countIng.
            notifyItemRangeInserted(collageStart + prevSize, countIng);
        }

        public OtherOrRecommendAlbumMore(View itemView, BaseActivity activity) {
            super(itemView, activity);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Returns whether the more button shows: some albums remain outside the preview, and the
         * preview holds fewer than 9. Example: with 9 of 9 shown, it returns false.
         */
        private boolean modifyPost() {

            boolean isVisible = false;
            if (hasOtherAlbums) {
                isVisible = otherAlbumList.size() - otherAlbumPreview.size() > 0 && otherAlbumPreview.size() < 9;
                Logger.logVerbose(logTag, " >>otherAlbumList isVisible ? " + isVisible + " / size = " + otherAlbumPreview.size());
            } else {

                isVisible = recommendAlbumList.size() - recommendAlbumPreview.size() > 0 && recommendAlbumPreview.size() < 9;
                Logger.logVerbose(logTag, " >>recommendAlbumList isVisible ? " + isVisible + " / size = " + recommendAlbumPreview.size());

            }
            return isVisible;
        }

        /**
         * When nothing remains, the button is hidden and the margin view takes its place. The
         * background of both follows the other-album or recommendation colour.
         */
        @Override
        public void onItemClick(End end, int position) {
            Logger.logVerbose(logTag, " >> End poston =" + end.postNo + " / position = " + position);
            StringBuilder sb = new StringBuilder();
            if (modifyPost()) {
                tvOtherMore.setVisibility(View.VISIBLE);
                margineView.setVisibility(View.GONE);
                sb.append(EndRecyclerViewAdapter.this.activity.getString(R.string.more)).append(" +");
                tvOtherMore.setText(sb.toString());
            }else
            {
                tvOtherMore.setVisibility(View.GONE);
                margineView.setVisibility(View.VISIBLE);
            }
            if (hasOtherAlbums) {
                tvOtherMore.setBackgroundColor(activity.getResources().getColor(R.color.white));
                margineView.setBackgroundColor(activity.getResources().getColor(R.color.white));

            }else
            {
                tvOtherMore.setBackgroundColor(activity.getResources().getColor(R.color.end_recommend_album_bg));
                margineView.setBackgroundColor(activity.getResources().getColor(R.color.end_recommend_album_bg));
            }
        }
    }

    /**
     * Explains why the post is restricted. Only the two blind codes and CS_BLOCK_CONTENT fill the
     * views; any other code leaves the inflated layout as it is.
     */
    public class PenaltyViewHolder extends EndViewHolder {

        private TextView penaltyTypeView;
        private TextView penaltyDescView;
        private TextView reasonView;
        private View helpView;
        private View claimView;
        private TextView penaltyDateView;

        public PenaltyViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            helpView = itemView.findViewById(R.id.helpLink);
            claimView = itemView.findViewById(R.id.txtClaim);
            penaltyTypeView = (TextView) itemView.findViewById(R.id.penaltyType);
            penaltyDescView = (TextView) itemView.findViewById(R.id.penaltyDesc);
            penaltyDateView = (TextView) itemView.findViewById(R.id.penaltyDate);
            reasonView = (TextView) itemView.findViewById(R.id.txtReason);
        }

        @Override
        public void onItemClick(End end, int position) {
            setEnd(end);
            Resources resources = activity.getResources();

            // Blind penalties hide the description and link the help and claim views to the terms
            // page and the help page.
            if ("FORCE_BLIND_CONTENT".equals(end.penalty.penaltyCode) ||
                    "TEMPORARY_BLIND_CONTENT".equals(end.penalty.penaltyCode)) {

                penaltyTypeView.setText(end.penalty.message);
                penaltyDescView.setVisibility(View.GONE);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatLogger.logClick(NClicks.SETTINGS_ABOUT_TERMSOFUSE);
                        NoticeHelper.openUrl(activity, PholarApiUrls.termsUrl());
                    }
                });
                claimView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatLogger.logClick(NClicks.SETTINGS_HELP);
                        NoticeHelper.openUrl(activity, PholarApiUrls.helpUrl());
                    }
                });

                // The reason is shown after a leading space.
                reasonView.setText(" " + end.penalty.penaltyReason);
                penaltyDateView.setText(DateUtils2.formatDate(end.penalty.createDate));

            } else if ("CS_BLOCK_CONTENT".equals(end.penalty.penaltyCode)) {

                penaltyTypeView.setText(end.penalty.message);

                // CS block penalties show the detailed reason, hide the agreement block, and make
                // the description open the page from innotiUrl.
                final TextView exPlainTxt = (TextView) itemView.findViewById(R.id.reasonDetail);
                exPlainTxt.setText(end.penalty.blockReasonDetail);
                exPlainTxt.setVisibility(View.VISIBLE);

                View agreementAndExplanation = itemView.findViewById(R.id.agreementAndExplanation);
                agreementAndExplanation.setVisibility(View.GONE);

                penaltyDescView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeHelper.openUrl(activity, PholarApiUrls.innotiUrl());
                    }
                });

                // The description is hidden when the language code is English, compared
                // case-insensitively, and shown for any other language.
                String languageCode = LocaleSettings.getLanguageOrDefault();
                if("en".equalsIgnoreCase(languageCode))
                    penaltyDescView.setVisibility(View.GONE);
                else
                    penaltyDescView.setVisibility(View.VISIBLE);


                reasonView.setText(" " + end.penalty.penaltyReason);
                // The formatted date is followed by the end_explanation_guide text.
                penaltyDateView.setText(DateUtils2.formatDate(end.penalty.createDate) + resources.getString(R.string.end_explanation_guide));
            }

        }

    }

    /**
     * Shows the album title. Tapping the title opens the album gallery for the stored member and
     * album numbers, and the more button opens the popup menu.
     */
    public class AlbumInfoViewHolder extends EndViewHolder {

        @BindView(R.id.item_album_info_albumTitle)
        TextView tvAlbumTitle;
        @BindView(R.id.item_album_info_btnMore)
        LinearLayout ivBtnMoreLayout;

        long albumMemberNo = 0;
        long albumNo = 0;


        @OnClick({R.id.item_album_info_btnMore, R.id.item_album_info_albumTitle})
        void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_album_info_btnMore:
                    StatLogger.logClick(NClicks.END_OPTION);
                    showPopupMenu();
                    break;
                case R.id.item_album_info_albumTitle:
                    StatLogger.logClick(NClicks.END_ALBUM);
                    ScreenNavigator.openAlbumGalleryDefault(activity, albumMemberNo, albumNo);
                    break;
                default:
                    break;
            }
        }

        public AlbumInfoViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemClick(End end, int position) {

            // The album numbers are stored for the title click handler.
            tvAlbumTitle.setText(end.album.title);

            albumMemberNo = end.album.memberNo;
            albumNo = end.album.albumNo;
        }
    }

    /**
     * Binds the post text and its details: creation time, view count, imported source, location,
     * statistics link and more button.
     */
    public class BodyViewHolder extends EndViewHolder {

        @BindView(R.id.body)
        TextView body;
        @BindView(R.id.statisticLayout)
        LinearLayout statisticLayout;
        @BindView(R.id.createTimeStaticLayout)
        RelativeLayout createTimeStaticLayout;
        @BindView(R.id.creationTime)
        TextView creationTime;
        @BindView(R.id.viewCountLayout)
        LinearLayout viewCountLayout;
        @BindView(R.id.viewCount)
        TextView viewCount;
        @BindView(R.id.item_body_btnMore)
        LinearLayout ivBtnMoreLayout;
        @BindView(R.id.importedFrom)
        TextView importedFrom;
        @BindView(R.id.importedFromLayout)
        LinearLayout importedFromLayout;
        @BindView(R.id.locationName)
        TextView locationName;
        @BindView(R.id.locationLayout)
        LinearLayout locationLayout;


        End end2;

        public BodyViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemClick(End end, int position) {
            // end2 must be set first, because every helper below reads it.
            end2 = end;
            reportPost();
            confirmDelete();
            modifyPost();
            bindImportedFrom();
            bindLocation();
            bindBody();
            copyUrl();
        }

        /**
         * Statistics are shown only to the post's writer, compared through the profile's member
         * number; a null profile hides them.
         */
        private void copyUrl() {

            if (end2.profile != null && LoginSession.getInstance().getMemberNo() == end2.profile.memberNo) {
                statisticLayout.setVisibility(View.VISIBLE);
            } else
                statisticLayout.setVisibility(View.GONE);
        }

        /**
         * With an album row above, the body drops its top margin and its own more button and uses
         * 16/3/16/0 dp padding. Without one, it adds a 20 dp top margin, shows the more button and
         * uses 16/0/5/0 dp padding.
         */
        private void modifyPost() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) createTimeStaticLayout.getLayoutParams();

            if (end2.hasAlbum()) {
                layoutParams.setMargins(0, 0, 0, 0);
                ivBtnMoreLayout.setVisibility(View.GONE);
                itemView.setPadding(DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(3), DisplayUtil.dpToPx(16), 0);
            } else {
                layoutParams.setMargins(0, DisplayUtil.dpToPx(20), 0, 0);
                itemView.setPadding(DisplayUtil.dpToPx(16), 0, DisplayUtil.dpToPx(5), 0);
                ivBtnMoreLayout.setVisibility(View.VISIBLE);
            }
            createTimeStaticLayout.setLayoutParams(layoutParams);
        }

        /**
         * A view count of zero or less hides the layout. Otherwise the layout shows the count
         * formatted by formatNumberWithCommas, followed by the viewcount string.
         */
        private void confirmDelete() {
            if (end2.viewCount <= 0) {
                viewCountLayout.setVisibility(View.GONE);
            } else {
                viewCount.setText(PostTextUtils.formatNumberWithCommas(end2.viewCount) + " " + activity.getString(R.string.viewcount));
                viewCountLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The creation time is set only when regDate is positive; otherwise the text view keeps
         * its current content.
         */
        private void reportPost() {
            if (end2.regDate > 0) {
                creationTime.setText(DateUtils2.formatDisplayTime(end2.regDate));
            }
        }

        /**
         * The text is unescaped, and mention numbers become nicknames with a trailing space. Link
         * spans are applied, mention spans open profiles, and then tags are highlighted in black.
         */
        private void bindBody() {

            if (StringUtils.isEmpty(end2.body)) {
                body.setVisibility(View.GONE);
            } else {
                body.setVisibility(View.VISIBLE);
                String bodyTmp = PostTextUtils.unescapeHtml(end2.body);

                if (end2.mentionedUsers != null) {
                    bodyTmp = PostTextUtils.replaceMemberNosWithNicknames(bodyTmp, end2.mentionedUsers) + " ";
                }

                SpannableString ssBuilder = PostTextUtils.applyLinkSpans(activity, bodyTmp);

                if (end2.mentionedUsers != null) {
                    PostTextUtils.linkMentionedUsers(ssBuilder, end2.mentionedUsers, new ResultListener() {

                        @Override
                        public void onResult(long memberNo, String nickname) {
                            ScreenNavigator.openProfileDefault(activity, memberNo);
                        }
                    });

                }
                body.setText(ssBuilder);
                // The body view in the layout must be a PholarTextView, or this cast throws
                // ClassCastException.
                PholarTextView textView = (PholarTextView) body;

                int highlightColor = Color.parseColor("#000000");

                textView.showHighlightedText(highlightColor, 1, new PholarTextView.OnTagClickListener() {
                    @Override
                    public void onTagClick(String tag) {
                        StatLogger.logClick(NClicks.END_TAGLIST);
                        // The tag's first character is dropped before the tag gallery opens.
                        ScreenNavigator.openTagGallery(activity, tag.substring(1));
                    }
                });

            }
        }

        /**
         * The imported-from label is hidden when the source name is blank or when a location
         * exists, so the location takes its place.
         */
        private void bindImportedFrom() {
            if (StringUtils.isBlank(end2.sourceServiceName) || end2.location != null) {
                importedFromLayout.setVisibility(View.GONE);
            } else {
                importedFrom.setText(end2.sourceServiceName);
                importedFromLayout.setVisibility(View.VISIBLE);
            }
        }

        private void bindLocation() {
            if (end2.location == null) {
                locationLayout.setVisibility(View.GONE);
            } else {
                locationName.setText(end2.location.name);
                locationLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Statistics injects the session cookie and then opens the stats page for this post.
         * Location opens LocationGalleryFragment, with arguments only when a location exists. The
         * imported layout opens sourceUrl through an ACTION_VIEW intent.
         */
        @OnClick({R.id.item_body_btnMore, R.id.locationLayout, R.id.statisticLayout, R.id.importedEndLayout})
        void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_body_btnMore:
                    StatLogger.logClick(NClicks.END_OPTION);
                    showPopupMenu();
                    break;
                case R.id.statisticLayout:
                    StatLogger.logClick(NClicks.END_STAT);
                    NeoIdSdkManager.injectSessionCookie(activity, ".photos.example");
                    String statsUrl = PholarApiUrls.statsUrl("post", String.valueOf(endData.postNo));
                    NoticeHelper.openUrl(activity, statsUrl);
                    break;
                case R.id.locationLayout:
                    StatLogger.logClick(NClicks.END_LOCATIONTAG);

                    LocationGalleryFragment locationGalleryFragment = new LocationGalleryFragment();

                    final Bundle bundle = new Bundle();

                    if (end2.location != null) {
                        bundle.putDouble("latitude", end2.location.latitude);
                        bundle.putDouble("longitude", end2.location.longitude);
                        bundle.putString("locationName", end2.location.name);
                        bundle.putString("locationCode", end2.location.code);
                        bundle.putBoolean("isNaverMap", end2.location.isNaverMap);

                        locationGalleryFragment.setArguments(bundle);
                    }

                    activity.showFragment(locationGalleryFragment);
                    break;
                case R.id.importedEndLayout:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(end2.sourceUrl));
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows an og preview with an image, a title and an optional description; tapping the content
     * opens ogUrl.
     */
    public class OgTagThumbViewHolder extends EndViewHolder {
        private View ogContent;
        private ImageView ogImage;
        private TextView ogTitle;
        private TextView ogDesc;

        public OgTagThumbViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            this.ogContent = itemView.findViewById(R.id.ogContent);
            this.ogImage = (ImageView) itemView.findViewById(R.id.image);
            this.ogTitle = (TextView) itemView.findViewById(R.id.ogTitle);
            this.ogDesc = (TextView) itemView.findViewById(R.id.ogDesc);
        }

        @Override
        public void onItemClick(final End end, int position) {

            ImageLoader.load(ogImage, endData.ogTag.ogImageUrl);
            ogTitle.setText(endData.ogTag.ogTitle);
            if (StringUtils.isBlank(endData.ogTag.ogDescription)) {
                ogDesc.setVisibility(View.GONE);
            } else {
                ogDesc.setText(endData.ogTag.ogDescription);
                ogDesc.setVisibility(View.VISIBLE);
            }

            // When the post has a YouTube or tvcast row, or is repholType 7, the content's top
            // margin is set to 0 by changing its params in place.
            if (youtubePosition != -1 || tvcastPosition != -1 || endData.repholType == 7) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.ogContent.getLayoutParams();
                lp.topMargin = 0;
            }

            this.ogContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoticeHelper.openUrl(activity, end.ogTag.ogUrl);
                    StatLogger.logClick(NClicks.END_OGTAG);
                }
            });
        }
    }

    /**
     * Works like the thumbnail variant without the image. The description is always shown, and
     * repholType 7 does not affect the margin.
     */
    public class OgTagNoThumbViewHolder extends EndViewHolder {
        private View ogContent;
        private TextView ogTitle;
        private TextView ogDesc;

        public OgTagNoThumbViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            this.ogContent = itemView.findViewById(R.id.ogContent);
            this.ogTitle = (TextView) itemView.findViewById(R.id.ogTitle);
            this.ogDesc = (TextView) itemView.findViewById(R.id.ogDesc);
        }

        @Override
        public void onItemClick(final End end, int position) {

            ogTitle.setText(endData.ogTag.ogTitle);
            ogDesc.setText(endData.ogTag.ogDescription);

            if (youtubePosition != -1 || tvcastPosition != -1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.ogContent.getLayoutParams();
                lp.topMargin = 0;
            }

            this.ogContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoticeHelper.openUrl(activity, end.ogTag.ogUrl);
                    StatLogger.logClick(NClicks.END_OGTAG);
                }
            });
        }
    }

    /**
     * Plays a YouTube link from the body in an embedded iframe inside a web view.
     */
    public class YoutubeVideoViewHolder extends EndViewHolder {
        private TextView urlText;
        private ProgressBar loadingBar;

        public YoutubeVideoViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            this.urlText = (TextView) itemView.findViewById(R.id.videoUrl);
            this.loadingBar = (ProgressBar) itemView.findViewById(R.id.ytVideoLoading);
            // The web view is also stored in the adapter's importedVideoWebView, so the lifecycle
            // methods reach it.
            importedVideoWebView = (WebView) itemView.findViewById(R.id.importedVideoPlayer);

            // The height is 9/16 of the thumb width, using integer division; a width of 1080 gives
            // 607.
            importedVideoWebView.getLayoutParams().height = LayoutSizeUtils.getThumbWidth() * 9 / 16;
            // The tag works as the loaded flag: it stays false until onPageFinished sets it to
            // true.
            importedVideoWebView.setTag(false);
        }

        @Override
        public void onItemClick(final End end, int position) {
            // Autoboxing true yields Boolean.TRUE, so this identity check matches once a page has
            // finished loading; rebinding then skips the reload.
            if(importedVideoWebView.getTag() == Boolean.TRUE) return;

            loadingBar.setVisibility(View.VISIBLE);

            String html = buildYoutubeHtml(end);
            // The extracted URL is stored on the post and shown under the player.
            end.importedVideoUrl = PostTextUtils.extractYoutubeUrl(end.body);
            urlText.setText(end.importedVideoUrl);

            importedVideoWebView.setWebChromeClient(new WebChromeClient());
            importedVideoWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    importedVideoWebView.setTag(true);
                    loadingBar.setVisibility(View.GONE);
                }
            });
            // JavaScript is enabled for the embedded player, and the web view is then registered
            // with the fragment through addTrackedView.
            importedVideoWebView.getSettings().setJavaScriptEnabled(true);
            importedVideoWebView.loadData(html, "text/html", "utf-8");

            fragment.addTrackedView(importedVideoWebView);
        }

        /**
         * Returns null when no id can be extracted. Otherwise the id is HTML-escaped and placed in
         * the iframe src instead of the ___ placeholder.
         */
        private String buildYoutubeHtml(End end) {
            String youtubeId = PostTextUtils.extractYoutubeId(end.body);
            if (StringUtils.isBlank(youtubeId)) {
                return null;
            }

            String html = "<html > <head>" +
                    "<style>.video-container iframe,.video-container object," +
                    ".video-container embed{position:absolute;" +
                    "top:0;left:0;width:100%;height:100%;}</style></head> " +
                    "<body style=\"margin:0 0 0 0; padding:0 0 0 0;\">" +
                    "<div class=\"video-container\">" +
                    "<iframe width=\"100%\" height=\"100%\"" +
                    " src=\"http://www.youtube.com/embed/___\"" +
                    " frameborder=\"0\"></iframe></div></body> " +
                    "</html> ";

            html = html.replace("___", escapeAttribute(youtubeId));

            return html;
        }
    }

    // Takes the clip number that follows "/v/" in the video URL and requests its player info.
    private void requestTvcastClip(String videoUrl, Response.Listener<JSONObject> listener) {
        // Example: for a URL ending in /v/555/x, start is the index just after /v/ and the scan
        // stops at the next slash, which gives 555. Without a later slash, the rest of the string
        // is used. With no /v/ at all, lastIndexOf returns -1, so start is 2.
        int start = videoUrl.lastIndexOf("/v/") + 3;
        int end = start;
        while (end < videoUrl.length() && videoUrl.charAt(end) != '/') {
            end++;
        }
        String clipNo = videoUrl.substring(start, end);
        String url = "http://api.tvcast.naver.com/api/open/share/clip/json?clipNo=" + clipNo;

        activity.requestJson(url, listener);
    }

    /**
     * Finds the video URL in the body, asks the clip API for its player URL and loads that player
     * in an iframe.
     */
    public class TvcastVideoViewHolder extends EndViewHolder {

        private TextView urlText;
        private ProgressBar loadingBar;

        public TvcastVideoViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            this.urlText = (TextView) itemView.findViewById(R.id.videoUrl);
            this.loadingBar = (ProgressBar) itemView.findViewById(R.id.ytVideoLoading);
            importedVideoWebView = (WebView) itemView.findViewById(R.id.importedVideoPlayer);

            importedVideoWebView.getLayoutParams().height = LayoutSizeUtils.getThumbWidth() * 9 / 16;
            importedVideoWebView.setTag(false);
        }

        @Override
        public void onItemClick(final End end, int position) {

            if(importedVideoWebView.getTag() == Boolean.TRUE) return;

            // The body must contain this prefix; without it, the method returns before the loading
            // bar is shown.
            String videoUrlSign = "http://tvcast.naver.com/v/";
            int urlSignIndex = end.body.indexOf(videoUrlSign);
            if (urlSignIndex == -1)
                return;

            loadingBar.setVisibility(View.VISIBLE);

            // The URL runs from the prefix to the first whitespace, or to the end of the body when
            // no whitespace follows.
            int tokenEnd = urlSignIndex;
            while (tokenEnd < end.body.length()) {
                if (Character.isWhitespace(end.body.charAt(tokenEnd)))
                    break;
                tokenEnd++;
            }
            String videoUrl = end.body.substring(urlSignIndex, tokenEnd);
            urlText.setText(videoUrl);

            requestTvcastClip(videoUrl, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String src;

                    try {
                        // A response without shareServicePlayerUrl hides the loading bar and
                        // leaves the web view unloaded. The flag then stays false, and the next
                        // bind requests the clip again.
                        src = response.getString("shareServicePlayerUrl").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingBar.setVisibility(View.GONE);
                        return;
                    }

                    String html = buildIframeHtml(src);
                    importedVideoWebView.setWebChromeClient(new WebChromeClient());
                    importedVideoWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            importedVideoWebView.setTag(true);
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                    importedVideoWebView.getSettings().setJavaScriptEnabled(true);
                    importedVideoWebView.loadData(html, "text/html", "utf-8");
                }
            });

            // The web view is tracked as soon as the request is sent, before the player page
            // loads.
            fragment.addTrackedView(importedVideoWebView);
        }
    }

    /**
     * Puts the escaped player URL into a single-quoted iframe src in place of !!!. This quoting is
     * why escapeAttribute also escapes single quotes.
     */
    private String buildIframeHtml(String src) {
        String htmlObject = "<html > <head></head> " +
                "<body style=\"margin:0 0 0 0; padding:0 0 0 0;\">" +
                " <iframe src='!!!' frameborder='no' scrolling='no'" +
                " marginwidth='0' marginheight='0' WIDTH='100%' HEIGHT='100%'>" +
                "</iframe> </body></html>";
        htmlObject = htmlObject.replace("!!!", escapeAttribute(src));
        return htmlObject;
    }

    /**
     * Null becomes an empty string. escapeHtml4 escapes &, <, > and double quotes but not single
     * quotes, so those are replaced with &#39; as well.
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        return StringEscapeUtils.escapeHtml4(value).replace("'", "&#39;");
    }

    /**
     * Returns the same index as getLastTextMenuPosition.
     */
    public int getLastItemPosition() {
        return lastTextMenuPosition;
    }

    public int getUtilBarPosition() {
        return this.utilBarPosition;
    }

    /**
     * The whole row opens the post's sourceUrl through an ACTION_VIEW intent and logs the click.
     */
    public class GrafolioViewHolder extends EndViewHolder {

        public GrafolioViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
        }

        @Override
        public void onItemClick(final End end, int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatLogger.logClick(NClicks.END_GRAFOLIO);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(end.sourceUrl));
                    activity.startActivity(intent);
                }
            });
        }
    }

    public class VideoViewHolder extends EndViewHolder {

        @BindView(R.id.mainImageLayout)
        View mainImageLayout;
        @BindView(R.id.videoPlayer)
        PholarVideoPlayer videoPlayer;
        @BindView(R.id.caption)
        TextView caption;
        @BindView(R.id.captionMargin)
        View captionMargin;
        @BindView(R.id.captionLayout)
        View captionLayout;
        @BindView(R.id.noImage)
        View noImage;


        public VideoViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            ButterKnife.bind(this, itemView);
            // The adapter's currentVideoPlayer becomes this holder's player, so the lifecycle
            // methods act on the most recently created video row.
            currentVideoPlayer = videoPlayer;
        }

        /**
         * Set after the first complete bind; later binds only resume playback and hide the
         * controller.
         */
        private boolean bound;

        @Override
        public void onItemClick(final End end, final int position) {

            if (bound && videoPlayer != null) {
                videoPlayer.play();
                videoPlayer.hideControllerNow();
                return;
            }

            // position - attachmentStart is the attachment index; with attachmentStart 2, row 3 is
            // attachment 1.
            final Attachment attachment = end.attachments.get(position - attachmentStart);

            // Without an image URL, the no-image view is shown at a standard fit size. bound stays
            // false, so the next bind tries again.
            if (StringUtils.isBlank(attachment.imageUrl)) {
                videoPlayer.setVisibility(View.GONE);
                noImage.setVisibility(View.VISIBLE);
                final HashMap<String, Integer> sizeMap = LayoutSizeUtils.getStandardFitSize(0, 0);
                setViewSize(noImage, sizeMap);
                return;
            }

            noImage.setVisibility(View.GONE);

            final int videoWidth = ScreenUtils.getScreenWidth();

            // Sizes come from getScaledSize, using the screen width and the attachment's width and
            // height, and are applied to both the image layout and the player.
            final HashMap<String, Integer> sizeMap = LayoutSizeUtils.getScaledSize(videoWidth, attachment.width, attachment.height);
            setViewSize(mainImageLayout, sizeMap);

            // A data-save setting of Y picks the low-quality thumbnail suffix; any other value
            // picks the high-quality one.
            String thumbUrl = "Y".equals(AppSettings.getDataSaveYn()) ?
                    (attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_BODY_LOW)) :
                    (attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_BODY_HIGH));

            final int placeHolderColor = attachment.getColorInt();

            videoPlayer.setFragment(fragment);
            videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(sizeMap.get("width"), sizeMap.get("height")));
            videoPlayer.setLayoutSize(sizeMap.get("width"), sizeMap.get("height"));
            videoPlayer.setFrom(0);

            // Autoplay is turned on when either setting check passes; the second check also needs
            // an available network and logs a play click. Otherwise setAutoPlay is not called.
            if(AutoPlaySettings.isAutoPlayOff(1)){
                videoPlayer.setAutoPlay(true);
            } else if(AutoPlaySettings.isAutoPlayOn(1) && NetworkUtil.isNetworkAvailable(activity)) {
                videoPlayer.setAutoPlay(true);
                StatLogger.logClick(NClicks.END_VIDEOPLAY);
            }

            // Playback starts muted, loops, and has its controls enabled.
            videoPlayer.setSound(false);
            videoPlayer.setLooping(true);
            videoPlayer.setControllerEnabled(true);
            videoPlayer.setBackgroundColor(placeHolderColor);
            videoPlayer.setTapListener(new HeaderFooterSetter() {
                @Override
                public void onSingleTap(View v) {
                    int index = toAttachmentIndex(position);

                    // The viewer opens only when the bottom controls are visible, the video is
                    // ready and the index is not negative.
                    if (videoPlayer.isBottomControlsVisible() && videoPlayer.isVideoReady() && index >= 0) {
                        Intent intent = new Intent(activity, ImageViewerActivity.class);
                        // GIF download is always allowed on the viewer's own posts; otherwise it
                        // follows the writer profile's isGifDownload flag.
                        if (isMine()) {
                            intent.putExtra("gifDownladable", true);
                        } else {
                            intent.putExtra("gifDownladable", endData.profile.isGifDownload);
                        }
                        intent.putExtra("imageList", new ArrayList(endData.attachments));
                        intent.putExtra("position", index);
                        intent.putExtra("postNo", endData.postNo);
                        intent.putExtra("memberNo", endData.memberNo);

                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onDoubleTap(View v) {
                    // A double tap posts an eed event with the current like state on the app's
                    // event bus.
                    Map map = new HashMap();
                    map.put("event", "eed");
                    map.put("like", endData.isLike);
                    MainApplication.getInstance().getEventBus().post(map);
                }
            });
            videoPlayer.loadThumbnail(thumbUrl, new ImageLoader.Callback() {
                @Override
                public void onComplete() {}
            });
            videoPlayer.loadVideo(endData.postNo, endData.memberNo, new PholarVideoPlayer.UrlCallback() {
                @Override
                public void onUrlReady(String videoUrl) {}
            });

            fragment.addTrackedView(videoPlayer);

            bound = true;
        }

    }

    /**
     * Shows one image or animated GIF attachment with its caption, and opens the image viewer on
     * tap.
     */
    public class ImageViewHolder extends EndViewHolder {

        @BindView(R.id.mainImageLayout)
        View mainImageLayout;
        @BindView(R.id.mainImage)
        DoubleTabImageView image;
        @BindView(R.id.caption)
        TextView caption;
        @BindView(R.id.captionMargin)
        View captionMargin;
        @BindView(R.id.captionLayout)
        View captionLayout;
        @BindView(R.id.end_main_image_gif_icon)
        ImageView icoGif;
        @BindView(R.id.noImage)
        View noImage;

        Attachment attachment;

        public ImageViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemClick(final End end, final int position) {

            final int index = position - attachmentStart;
            attachment = end.attachments.get(index);

            // A blank caption shows only the spacer margin; otherwise the caption layout shows the
            // caption text.
            if (StringUtils.isBlank(attachment.caption)) {
                captionMargin.setVisibility(View.VISIBLE);
                captionLayout.setVisibility(View.GONE);
            } else {
                captionMargin.setVisibility(View.GONE);
                caption.setText(attachment.caption);
                captionLayout.setVisibility(View.VISIBLE);
            }

            // A blank image URL shows the no-image view and returns before the tap listener is
            // set.
            if (StringUtils.isBlank(attachment.imageUrl)) {
                noImage.setVisibility(View.VISIBLE);
                final HashMap<String, Integer> sizeMap = LayoutSizeUtils.getStandardFitSize(0, 0);
                setViewSize(noImage, sizeMap);
                return;
            }

            noImage.setVisibility(View.GONE);

            final int width = ScreenUtils.getScreenWidth();
            final HashMap<String, Integer> sizeMap = LayoutSizeUtils.getScaledSize(width, attachment.width, attachment.height);

            setViewSize(mainImageLayout, sizeMap);

            // An animated GIF shows a static preview with a play icon when autoplay is not allowed
            // and the GIF has not played yet. Otherwise the GIF loads at once and is marked
            // played, so it keeps playing on later binds.
            if ("ANIGIF".equalsIgnoreCase(attachment.fileType)) {

                if(!AutoPlaySettings.canAutoPlay(activity, 2) && !attachment.isPlayed) {
                    icoGif.setVisibility(View.VISIBLE);
                    ImageLoader.loadWithPlaceholders(attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ANIMATED_GIF_PREVIEW), mainImageLayout, image, noImage, attachment.getColorInt(), false);
                    attachment.isPlayed = false;
                } else {
                    GifUtils.loadGif(activity, attachment.imageUrl, image, true, null);
                    attachment.isPlayed = true;
                    icoGif.setVisibility(View.GONE);
                }

            } else {
                String thumbUrl;
                icoGif.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                noImage.setVisibility(View.GONE);

                if ("Y".equals(AppSettings.getDataSaveYn())) {
                    thumbUrl = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_BODY_LOW);
                } else {
                    thumbUrl = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_BODY_HIGH);
                }

                // MapLruCache records which thumbnail URLs have been loaded before: the final
                // argument is true only the first time a URL is seen.
                if (!MapLruCache.contains(thumbUrl)) {
                    MapLruCache.put(thumbUrl, "Y");
                    ImageLoader.loadWithPlaceholders(thumbUrl, mainImageLayout, image, noImage, attachment.getColorInt(), true);
                } else
                    ImageLoader.loadWithPlaceholders(thumbUrl, mainImageLayout, image, noImage, attachment.getColorInt(), false);
            }

            // A single tap opens the image viewer at this attachment; a double tap posts the same
            // like event as video rows do.
            image.setTapListener(new HeaderFooterSetter() {
                @Override
                public void onSingleTap(View v) {
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    if (isMine()) {
                        intent.putExtra("gifDownladable", true);
                    } else {
                        intent.putExtra("gifDownladable", endData.profile.isGifDownload);
                    }
                    intent.putExtra("imageList", new ArrayList(endData.attachments));
                    intent.putExtra("position", index);
                    intent.putExtra("postNo", endData.postNo);
                    intent.putExtra("memberNo", endData.memberNo);
                    activity.startActivity(intent);
                }

                @Override
                public void onDoubleTap(View v) {
                    Map map = new HashMap();
                    map.put("event", "eed");
                    map.put("like", endData.isLike);
                    MainApplication.getInstance().getEventBus().post(map);
                }
            });

            Logger.logVerbose(logTag , " >> ImageView Height = "+itemView.getHeight() +"/ Bottom = " +itemView.getBottom());
        }

        /**
         * The GIF icon loads the full GIF. The icon is hidden and the attachment marked played
         * only after loading finishes.
         */
        @OnClick({R.id.end_main_image_gif_icon})
        void onClick(View view) {
            if (view.getId() == R.id.end_main_image_gif_icon) {
                StatLogger.logClick(NClicks.END_GIF_PLAY);

                GifUtils.loadGif(activity, attachment.imageUrl, image, true, new GifUtils.GifLoadCallback() {
                    @Override
                    public void onLoaded() {
                        icoGif.setVisibility(View.GONE);
                        attachment.isPlayed = true;
                    }
                });
            }
        }
    }

    /**
     * Shows a post shared from another page: source text, title, body, link, and either the page
     * image or an embedded tvcast player.
     */
    public class SocialViewHolder extends EndViewHolder {
        private RelativeLayout mainImageLayout;
        private PholarVideoPlayer videoPlayer;
        private RelativeLayout noImage;

        private FontSettableTextView socialTitle;
        private FontSettableTextView socialBody;
        private FontSettableTextView socialLink;

        private RelativeLayout importedVideoLayout;
        private ProgressBar ytVideoLoading;

        public SocialViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);

            mainImageLayout = (RelativeLayout) itemView.findViewById(R.id.mainImageLayout);
            videoPlayer = (PholarVideoPlayer) itemView.findViewById(R.id.videoPlayer);
            noImage = (RelativeLayout) itemView.findViewById(R.id.noImage);

            socialTitle = (FontSettableTextView) itemView.findViewById(R.id.socialTitle);
            socialBody = (FontSettableTextView) itemView.findViewById(R.id.socialBody);
            socialLink = (FontSettableTextView) itemView.findViewById(R.id.socialLink);

            importedVideoLayout = (RelativeLayout) itemView.findViewById(R.id.importedVideoLayout);
            ytVideoLoading = (ProgressBar) itemView.findViewById(R.id.ytVideoLoading);
            // Stores the web view in socialVideoWebView for the adapter's lifecycle methods. The
            // layout and the web view both get a height of 9/16 of the thumb width.
            socialVideoWebView = (WebView) itemView.findViewById(R.id.importedVideoPlayer);
            int height = LayoutSizeUtils.getThumbWidth() * 9 / 16;
            importedVideoLayout.getLayoutParams().height = height;
            socialVideoWebView.getLayoutParams().height = height;
            socialVideoWebView.setTag(false);
        }

        @Override
        public void onItemClick(final End end, int position) {
            bindSocialText(end);

            // A tvcast original page URL is played in the web view; any other page, or none, shows
            // the main image.
            if (end.originalPageInfo != null && PostTextUtils.isTvcastUrl(end.originalPageInfo.originalPageUrl)) {
                loadSocialVideo(end);
            } else {
                bindMainImage(end);
            }
        }

        /**
         * Skips when the page has already loaded. Invalid content shows a square invalid block.
         * Otherwise the image is hidden, the video layout and loading bar are shown, and the clip
         * for the original page URL is loaded as in TvcastVideoViewHolder.
         */
        public void loadSocialVideo(final End end) {
            if(socialVideoWebView.getTag() == Boolean.TRUE) return;

            videoPlayer.setVisibility(View.GONE);
            if (isInvalidContent(end)) {
                final HashMap<String, Integer> sizeMap = LayoutSizeUtils.getScaledSize(LayoutSizeUtils.getThumbWidth(), 1, 1);
                setViewSize(itemView.findViewById(R.id.layoutRephol), sizeMap);
                showInvalidContent(null, sizeMap.get("width"), sizeMap.get("height"));
            } else {
                mainImageLayout.setVisibility(View.GONE);
                importedVideoLayout.setVisibility(View.VISIBLE);
                ytVideoLoading.setVisibility(View.VISIBLE);

                requestTvcastClip(end.originalPageInfo.originalPageUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String src = null;

                        try {
                            src = response.getString("shareServicePlayerUrl").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ytVideoLoading.setVisibility(View.GONE);
                            return;
                        }

                        String html = buildIframeHtml(src);
                        socialVideoWebView.setWebChromeClient(new WebChromeClient());
                        socialVideoWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                socialVideoWebView.setTag(true);
                                ytVideoLoading.setVisibility(View.GONE);
                            }
                        });
                        socialVideoWebView.getSettings().setJavaScriptEnabled(true);
                        socialVideoWebView.loadData(html, "text/html", "utf-8");

                    }
                });

                fragment.addTrackedView(socialVideoWebView);
            }
        }

        /**
         * Reads attachment 0 for its placeholder colour, so every social row of a post shows the
         * same first attachment colour and page image.
         */
        public void bindMainImage(final End end) {
            final Attachment attachment = end.attachments.get(0);
            final OriginalPageInfo pageInfo = end.originalPageInfo;
            final DoubleTabImageView mainImageView = (DoubleTabImageView) mainImageLayout.findViewById(R.id.mainImage);
            final HashMap<String, Integer> sizeMap;

            // A missing originalPageInfo gives a square size; otherwise the original image's width
            // and height are scaled to the thumb width.
            if (end == null || end.originalPageInfo == null) {
                sizeMap = LayoutSizeUtils.getScaledSize(LayoutSizeUtils.getThumbWidth(), 1, 1);
            } else {
                sizeMap = LayoutSizeUtils.getScaledSize(LayoutSizeUtils.getThumbWidth(), pageInfo.originalImageWidth, pageInfo.originalImageHeight);
            }

            videoPlayer.setVisibility(View.GONE);
            importedVideoLayout.setVisibility(View.GONE);
            setViewSize(mainImageLayout, sizeMap);
            setViewSize(mainImageView, sizeMap);

            if (isInvalidContent(end)) {
                final HashMap<String, Integer> invalidSizeMap = LayoutSizeUtils.getScaledSize(LayoutSizeUtils.getThumbWidth(), 1, 1);
                setViewSize(itemView.findViewById(R.id.layoutRephol), invalidSizeMap);
                showInvalidContent(null, invalidSizeMap.get("width"), invalidSizeMap.get("height"));
            } else {
                // The thumbnail suffix depends on the image's host as well as on the data-save
                // setting.
                String url = "Y".equals(AppSettings.getDataSaveYn()) ?
                        (pageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.END_BODY_LOW, pageInfo.originalPageImage)) :
                        (pageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.END_BODY_HIGH, pageInfo.originalPageImage));

                ImageLoader.loadWithPlaceholders(url, mainImageLayout, mainImageView, noImage, attachment.getColorInt(), true);

                mainImageView.setTapListener(new HeaderFooterSetter() {
                    @Override
                    public void onSingleTap(View v) {
                        StatLogger.logClick(NClicks.END_ORIGIN_SITE);
                        NoticeHelper.openUrl(activity, pageInfo.originalPageUrl);
                    }

                    @Override
                    public void onDoubleTap(View v) {
                        StatLogger.logClick(NClicks.END_FEEDBACK_END_GOOD_TAB);
                        Map map = new HashMap();
                        map.put("event", "eed");
                        map.put("like", endData.isLike);
                        MainApplication.getInstance().getEventBus().post(map);
                    }
                });
            }
        }

        /**
         * INVISIBLE keeps the valid content's space in the layout. A null message is replaced by
         * end_invalid_contents, and the invalid block is sized to the given width and height.
         */
        public void showInvalidContent(String message, int width, int height) {
            itemView.findViewById(R.id.repholValidContents).setVisibility(View.INVISIBLE);
            if (message == null) {
                message = activity.getString(R.string.end_invalid_contents);
                ((FontSettableTextView) itemView.findViewById(R.id.invalidContentsDescEndHeader)).setText(message);
            } else {
                ((FontSettableTextView) itemView.findViewById(R.id.invalidContentsDescEndHeader)).setText(message);
            }

            RelativeLayout invalidLayout = (RelativeLayout) itemView.findViewById(R.id.invalidContentsBodyEndHeader);
            RelativeLayout.LayoutParams invalidLayoutParams = (RelativeLayout.LayoutParams) invalidLayout.getLayoutParams();
            invalidLayoutParams.width = width;
            invalidLayoutParams.height = height;
            invalidLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Content is invalid when there is no post, no original page info, or any penalty.
         */
        public boolean isInvalidContent(End end) {
            return end == null || end.originalPageInfo == null || (end.penalty != null);
        }

        /**
         * Returns early when there is no original page info. A blank source name falls back to a
         * string resource before it fills the shared-from format.
         */
        public void bindSocialText(final End end) {
            if (end.originalPageInfo == null || end.originalPageInfo == null) return;

            final OriginalPageInfo pageInfo = end.originalPageInfo;
            TextView socialText = (TextView) itemView.findViewById(R.id.txtRepholInfo);
            String sourceName = StringUtils.isNotBlank(pageInfo.originalPageSource) ?
                    pageInfo.originalPageSource : activity.getString(R.string.setting_item_naver);

            socialText.setText(String.format(activity.getString(R.string.rephol_social_shared), sourceName));

            socialTitle.setText(pageInfo.unescapedPageTitle);
            socialBody.setText(pageInfo.unescapedPageBody);
            if (!PostTextUtils.isEmptyString(pageInfo.originalPageUrl)) {
                SpannableString link = new SpannableString(pageInfo.originalPageUrl);
                link.setSpan(new ColoredClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        StatLogger.logClick(NClicks.END_ORIGIN_SITE);
                        NoticeHelper.openUrl(activity, pageInfo.originalPageUrl);
                    }
                }, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                socialLink.setText(link);
                // LinkMovementMethod is needed for the clickable span to receive taps. An empty
                // URL leaves the link view unchanged.
                socialLink.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Builds a map with the event name under the event key and then merges param over it, so a
     * param key named event would replace the name. The map is posted on the app's event bus.
     */
    private void sendEvent(String event, Map<String, Object> param) {
        Map map = new HashMap();
        map.put("event", event);
        if (param != null) {
            map.putAll(param);
        }

        MainApplication.getInstance().getEventBus().post(map);
    }

    /**
     * Shows the talk question with a coloured phrase, and shares a link to the post through the
     * writer's talk account.
     */
    public class TalkTalkViewHolder extends EndViewHolder {

        public TextView questionText;
        public View buttonLayout;

        public TalkTalkViewHolder(View itemView) {
            super(itemView, EndRecyclerViewAdapter.this.activity);
            this.questionText = (TextView) itemView.findViewById(R.id.talktalk_do_question_textview);
            this.buttonLayout = itemView.findViewById(R.id.talktalk_button_layout);
        }

        @Override
        public void onItemClick(final End end, int position) {
            String question = activity.getString(R.string.end_talktalk_do_question);
            String boldPart = activity.getString(R.string.end_talktalk_color_bold_string);
            // boldEnd is computed even when the phrase is missing, but it is used only when
            // boldStart is at least 0.
            int boldStart = question.indexOf(boldPart);
            int boldEnd = boldPart.length() + boldStart;
            int highlightColor = Color.parseColor("#00c73c");

            // Colours the highlighted phrase inside the question text.
            if (boldStart > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(question);
                builder.setSpan(new ForegroundColorSpan(highlightColor), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The phrase changes colour only.
                builder.setSpan(new StyleSpan(Typeface.NORMAL), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionText.setText(builder);
            }

            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatLogger.logClick(NClicks.END_TALKTALK);
                    // The shared link is the post URL built from the writer and post numbers.
                    String url = PholarApiUrls.postUrl(endData.memberNo, endData.postNo);
                    TalkLinkHelper.shareTalkLink(activity, endData.profile.talkAccount.accountId, url);
                }
            });
        }
    }
    
    /**
     * The index of the more row from the latest getItemCount; it stays -1 until an album section
     * with over 3 albums has been laid out.
     */
    public int getMorePosition() {
        return morePosition;
    }
}
