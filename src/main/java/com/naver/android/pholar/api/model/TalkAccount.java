/*
 * Serializable account record read from JSON: an id, a profile name and a selection flag bound to
 * isSelected; extra JSON properties are ignored.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TalkAccount implements Serializable {
    @JsonProperty("accountId")      public String accountId;
    @JsonProperty("profileName")    public String profileName;
    @JsonProperty("isSelected")      public boolean isSelected;
}
