package com.naver.android.pholar.myfeed;

import com.naver.android.pholar.api.model.Location;
import com.naver.android.pholar.api.model.PostFeed;

/**
 * Immutable description of one click in the feed. Instances are created only through Builder.
 */
public class MyfeedClickEvent {
    public static enum Click {
        PROFILE,
        ALBUM,
        END,
        END_PAGER,
        LOCATION,
        TAG,
        FOLLOW_USER,
        FOLLOW_ALBUM,
        MORE_POST,
        MORE_ALBUM,
        LIKE,
        COMMENT,
        SCRAP,
        SHARE,
        URL,
        FIND_FRIENDS,
        GO_DEST
    }

    /**
     * Unset ids, position and pageIndex stay -1. count and depth stay 0, flags false, and object
     * fields null.
     */
    public static class Builder {
        private Click click;
        private long albumId;
        private long postId;
        private long userId;
        private Location location;
        private String tagName;
        private boolean followed;
        private PostFeed postFeed;
        private int position;
        private boolean liked;
        private int pageIndex;
        private boolean scrapped;
        private String label;
        private String referrer;
        private int count;
        private int depth;
        /**
         * The click type is the only required value. All other fields start at their "unset"
         * defaults.
         */
        public Builder(Click click) {
            this.albumId = -1;
            this.postId = -1;
            this.userId = -1;
            this.location = null;
            this.tagName = null;
            this.followed = false;
            this.postFeed = null;
            this.position = -1;
            this.liked = false;
            this.pageIndex = -1;
            this.scrapped = false;
            this.label = null;
            this.referrer = null;
            this.count = 0;
            this.depth = 0;
            this.click = click;
        }

        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public Builder setPostId(long postId) {
            this.postId = postId;
            return this;
        }

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setTagName(String tagName) {
            this.tagName = tagName;
            return this;
        }

        public Builder setFollowed(boolean followed) {
            this.followed = followed;
            return this;
        }

        public Builder setPostFeed(PostFeed postFeed) {
            this.postFeed = postFeed;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setLiked(boolean liked) {
            this.liked = liked;
            return this;
        }

        public Builder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public Builder setScrapped(boolean scrapped) {
            this.scrapped = scrapped;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setDepth(int depth) {
            this.depth = depth;
            return this;
        }

        /**
         * Every call returns a new event, so one builder can produce several events that differ
         * only in later setter calls.
         */
        public MyfeedClickEvent build() {
            return new MyfeedClickEvent(this);
        }
    }

    private Click click;
    private long albumId;
    private long postId;
    private long userId;
    private Location location;
    private String tagName;
    private boolean followed;
    private PostFeed postFeed;
    private int position;
    private boolean liked;
    private int pageIndex;
    private boolean scrapped;
    private String label;
    private String referrer = null;
    private int count;
    private int depth;

    /**
     * Copies each builder value. Location and PostFeed are shared by reference, not duplicated.
     */
    private MyfeedClickEvent(Builder builder) {
        this.click = builder.click;
        this.albumId = builder.albumId;
        this.postId = builder.postId;
        this.userId = builder.userId;
        this.location = builder.location;
        this.tagName = builder.tagName;
        this.followed = builder.followed;
        this.postFeed = builder.postFeed;
        this.position = builder.position;
        this.liked = builder.liked;
        this.pageIndex = builder.pageIndex;
        this.scrapped = builder.scrapped;
        this.label = builder.label;
        this.referrer = builder.referrer;
        this.count = builder.count;
        this.depth = builder.depth;
    }

    public String getLabel() {
        return label;
    }

    public Click getClick() {
        return click;
    }

    /**
     * -1 when the album id was never set.
     */
    public long getAlbumId() {
        return albumId;
    }

    public long getPostId() {
        return postId;
    }

    public long getUserId() {
        return userId;
    }

    public Location getLocation() {
        return location;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isFollowed() {
        return followed;
    }

    public PostFeed getPostFeed() {
        return postFeed;
    }

    /**
     * -1 when no position was given.
     */
    public int getPosition() {
        return position;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * -1 when no page index was given.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isScrapped() {
        return scrapped;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * 0 unless setCount was called.
     */
    public int getCount() {
        return count;
    }

    public int getDepth() {
        return depth;
    }
}
