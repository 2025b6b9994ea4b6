/*
 * Maps a comment-list response from JSON: top-level status fields such as code, message and
 * success, plus a nested result. The result bundles the comment items, a set of counts and the
 * paging numbers, each in its own static nested class. Unlike most models here, none of these
 * classes is Serializable.
 */
package com.naver.android.pholar.api.model;

import com.naver.android.pholar.endpage.CommentItem;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentList {

    @JsonProperty("code")
    public String code;

    @JsonProperty("country")
    public String country;

    @JsonProperty("date")
    public String date;

    @JsonProperty("lang")
    public String lang;

    @JsonProperty("message")
    public String message;

    /**
     * A primitive boolean, so a response without this key reads as false, the same as an explicit
     * failure.
     */
    @JsonProperty("success")
    public boolean success;

    /**
     * Stays null when the key is missing, so callers check it before reading commentList, count or
     * pageModel.
     */
    @JsonProperty("result")
    public Result result;

    /**
     * The list is declared as ArrayList rather than List, so Jackson builds an ArrayList of
     * CommentItem objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        @JsonProperty("commentList")
        public ArrayList<CommentItem> commentList;

        @JsonProperty("count")
        public Count count;

        @JsonProperty("pageModel")
        public PageModel pageModel;
    }

    /**
     * All four counts are longs taken straight from the JSON; none is derived from the others
     * here, so total is not checked against comment plus reply.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Count {
        @JsonProperty("comment")
        public long comment;

        @JsonProperty("reply")
        public long reply;

        @JsonProperty("exposeCount")
        public long exposeCount;

        @JsonProperty("total")
        public long total;

    }

    /**
     * Paging numbers arrive as longs and are stored as given; any missing one reads as 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PageModel {
        @JsonProperty("page")
        public long page;

        @JsonProperty("nextPage")
        public long nextPage;

        @JsonProperty("prevPage")
        public long prevPage;

        @JsonProperty("lastPage")
        public long lastPage;
    }

}
