/*
 * Tag search hit from JSON: the tag text and its documentCount, which stays 0 if the key is
 * absent.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchTag implements Serializable {
    @JsonProperty("documentCount")
    public int documentCount;

    @JsonProperty("tag")
    public String tag;
}
