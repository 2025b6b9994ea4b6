/*
 * Carries one click on a feed item as a read-only value: the Click enum names what was clicked,
 * and the nested Builder collects the optional details before build creates the event. Builder
 * starts every field at a default and takes setters in any order with chaining. build copies the
 * current values into a new event, so one builder can produce several events, and later setter
 * calls don't alter events already built. The event has getters only, and holds Location and
 * PostFeed as the same references the builder was given.
 */
package com.naver.android.pholar.myfeed;

import com.naver.android.pholar.api.model.Location;
import com.naver.android.pholar.api.model.PostFeed;

public class MyfeedClickEvent {
    /**
     * Each constant names one kind of click target, and an event carries exactly one of them.
     */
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
     * Unset ids, position and likeCount stay -1. count and replyCount stay 0, flags false, and object
     * fields null.
     */
    public static class Builder {
        private Click click;
        private long memberNo;
        private long albumNo;
        private long postNo;
        private Location location;
        private String tagName;
        private boolean followed;
        private PostFeed postFeed;
        private int position;
        private boolean liked;
        private int likeCount;
        private boolean scrapped;
        private String label;
        private String title;
        private int count;
        private int replyCount;
        /**
         * click is the only required value and is stored without a null check; every other field
         * keeps its default until a setter replaces it.
         */
        public Builder(Click click) {
            this.memberNo = -1;
            this.albumNo = -1;
            this.postNo = -1;
            this.location = null;
            this.tagName = null;
            this.followed = false;
            this.postFeed = null;
            this.position = -1;
            this.liked = false;
            this.likeCount = -1;
            this.scrapped = false;
            this.label = null;
            this.title = null;
            this.count = 0;
            this.replyCount = 0;
            this.click = click;
        }

        /**
         * Each setter returns the same builder so calls chain, as in new
         * Builder(Click.LIKE).setPostNo(5).setLiked(true).build(); setting a value twice keeps the
         * last one.
         */
        public Builder setMemberNo(long memberNo) {
            this.memberNo = memberNo;
            return this;
        }

        public Builder setAlbumNo(long albumNo) {
            this.albumNo = albumNo;
            return this;
        }

        public Builder setPostNo(long postNo) {
            this.postNo = postNo;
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

        public Builder setLikeCount(int likeCount) {
            this.likeCount = likeCount;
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

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setReplyCount(int replyCount) {
            this.replyCount = replyCount;
            return this;
        }

        /**
         * Each call makes a new event from the builder's values at that moment.
         */
        public MyfeedClickEvent build() {
            return new MyfeedClickEvent(this);
        }
    }

    private Click click;
    private long memberNo;
    private long albumNo;
    private long postNo;
    private Location location;
    private String tagName;
    private boolean followed;
    private PostFeed postFeed;
    private int position;
    private boolean liked;
    private int likeCount;
    private boolean scrapped;
    private String label;
    private String title = null;
    private int count;
    private int replyCount;

    /**
     * Private, so events are made only through Builder.build; each field is copied once and, with
     * no setters, never changes afterwards.
     */
    private MyfeedClickEvent(Builder builder) {
        this.click = builder.click;
        this.memberNo = builder.memberNo;
        this.albumNo = builder.albumNo;
        this.postNo = builder.postNo;
        this.location = builder.location;
        this.tagName = builder.tagName;
        this.followed = builder.followed;
        this.postFeed = builder.postFeed;
        this.position = builder.position;
        this.liked = builder.liked;
        this.likeCount = builder.likeCount;
        this.scrapped = builder.scrapped;
        this.label = builder.label;
        this.title = builder.title;
        this.count = builder.count;
        this.replyCount = builder.replyCount;
    }

    /**
     * Null when no label was set.
     */
    public String getLabel() {
        return label;
    }

    public Click getClick() {
        return click;
    }

    /**
     * -1 when the member number was never set.
     */
    public long getMemberNo() {
        return memberNo;
    }

    /**
     * -1 when the album number was never set.
     */
    public long getAlbumNo() {
        return albumNo;
    }

    /**
     * -1 when no post number was set.
     */
    public long getPostNo() {
        return postNo;
    }

    public Location getLocation() {
        return location;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * False unless setFollowed(true) was called.
     */
    public boolean isFollowed() {
        return followed;
    }

    /**
     * Null unless a post feed was set, and otherwise the same object that was passed to
     * setPostFeed.
     */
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
     * -1 when no like count was given.
     */
    public int getLikeCount() {
        return likeCount;
    }

    public boolean isScrapped() {
        return scrapped;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 0 both when unset and when set to zero, so the two cases can't be told apart.
     */
    public int getCount() {
        return count;
    }

    /**
     * Also 0 when unset, like getCount, so an unset reply count reads the same as zero replies.
     */
    public int getReplyCount() {
        return replyCount;
    }
}
