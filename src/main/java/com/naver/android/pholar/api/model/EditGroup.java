/*
 * Groups a header, a list of items, a template type string and an optional banner bound from JSON,
 * plus an index that only client code sets.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EditGroup implements Serializable {
    @JsonProperty("header")
    public Header header;

    @JsonProperty("items")
    public List<Item> items;

    @JsonProperty("templateType")
    public String templateType;

    @JsonProperty("banner")
    public Banner banner;

    @JsonIgnore
    public int index = 0;

}
