/*
 * Page of album search results from JSON: SimpleAlbum entries, a total, and hasNextPage to tell
 * whether more pages exist.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchAlbum implements Serializable {
    @JsonProperty("hasNextPage")
    public boolean hasNextPage;

    @JsonProperty("searchAlbums")
    public List<SimpleAlbum> searchAlbums;

    @JsonProperty("totalCount")
    public int totalCount;
}
