/*
 * Pairs a RecommendedUserProfile with that member's major posts, both bound from JSON. Either one
 * stays null when its key is absent.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendedUser implements Serializable {
    @JsonProperty("majorPosts")
    public List<SimplePost> majorPosts;

    @JsonProperty("profile")
    public RecommendedUserProfile profile;
}
