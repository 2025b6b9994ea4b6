/*
 * One search result entry: a type code, text, count and per-kind payloads.
 */
package com.naver.android.pholar.api.model;

public class SearchEntry {
    public int type;
    public String text;
    public int count;

    public Post post;

    public SimpleAlbum album;

    public SearchUser user;

    public SearchTag tag;
}
