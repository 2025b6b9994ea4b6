/*
 * Models one feed entry read from JSON and the view type used to render it. Jackson fills the id,
 * the type string and the post, scrap and album parts. Fields marked JsonIgnore are never bound
 * from JSON and keep their defaults until code assigns them. ViewType ties each row kind to a
 * layout resource id and can look a kind up from that id.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feed implements Serializable {

    /////////////////////////////////////////////////////////////////////
    //
    // INNER CLASSES
    //
    /////////////////////////////////////////////////////////////////////

    /**
     * Feed view type, keyed by its layout resource
     */
    public enum ViewType {
        /**
         * NONE uses -1, which is not a layout resource id, and it is the default of Feed.viewType.
         */
        NONE(-1),
        HEADER(R.layout.fragment_myfeed_header),
        FOOTER(R.layout.fragment_common_footer),

        EMPTY_DESC(R.layout.item_feed_empty_desc),
        CONTENTS_BANNER(R.layout.item_feed_contents_banner),

        POST_NORMAL(R.layout.item_feed_post_normal),
        POST_SHARE(R.layout.item_feed_post_share),
        POST_SCRAP(R.layout.item_feed_post_scrap),

        NEW_ALBUM(R.layout.item_feed_new_album),

        RECOMMEND_ALBUM(R.layout.item_feed_recommend_album),
        RECOMMEND_USER(R.layout.item_feed_recommend_user),
        RECOMMEND_POST(R.layout.item_feed_recommend_post),
        ;

        private int layoutId;
        /**
         * This map is filled in the static block, not the constructor. The constants are built
         * before this field is initialized, so putting into it from the constructor would hit
         * null.
         */
        private static Map<Integer, ViewType> viewTypeByLayoutId = new HashMap<Integer, ViewType>();

        private ViewType(int layoutId) {
            this.layoutId = layoutId;
        }

        public int getLayoutId() {
            return layoutId;
        }

        /**
         * Returns null for an id with no matching constant. It overloads Enum.valueOf(String) and
         * does not replace it.
         */
        public static ViewType valueOf(int layoutId) {
            return viewTypeByLayoutId.get(layoutId);
        }

        static {
            ViewType[] valuesArray = values();
            // If two constants shared a layoutId, the later one in declaration order would win.
            for (ViewType viewType : valuesArray) {
                viewTypeByLayoutId.put(viewType.layoutId, viewType);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    /////////////////////////////////////////////////////////////////////

    public static final char TYPE_POST = 'P';
    /**
     * These codes are chars while feedType is a String, so matching one against the other needs
     * the string's characters, not equals.
     */
    public static final char TYPE_SCRAP = 'S';
    public static final char TYPE_ALBUM_NEW = 'N';
    public static final char TYPE_ALBUM_TARGETED = 'T';
    public static final char TYPE_CONTENTS_BANNER = 'C';
    public static final char TYPE_EMPTY_DESC = 'E';
    public static final char TYPE_RECOMMEND_USER = 'U';
    public static final char TYPE_RECOMMEND_POST_TITLE = 'I';
    public static final char TYPE_RECOMMEND_TAG = 'G';

    @JsonProperty("feedId")
    public long feedId;
    
    @JsonProperty("feedType")
    public String feedType;

    @JsonProperty("postFeed")
    public PostFeed postFeed;

    @JsonProperty("scrapFeed")
    public ScrapFeed scrapFeed;

    @JsonProperty("albumFeed")
    public AlbumFeed albumFeed;

    /**
     * Starts as NONE, so a Feed fresh from JSON has no view type until one is assigned.
     */
    @JsonIgnore
    public ViewType viewType = ViewType.NONE;

    @JsonIgnore
    public List<ContentsBanner> contentsBanners;

    @JsonIgnore
    public RecommendMember recommendUser;

    @JsonIgnore
    public RecommendPost recommendPost;

    @JsonIgnore
    public RecommendAlbum recommendAlbum;

    @JsonIgnore
    public List<String> recommendTag;

}
