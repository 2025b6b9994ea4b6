/*
 * Jackson-mapped, serializable banner record with numeric ids, date values held as longs, image
 * and link URLs, a name and the image pixel size; unknown JSON fields are ignored.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelEditor implements Serializable, Cloneable {
    /**
     * These are primitive longs, so any field absent from the JSON reads as 0 rather than null.
     */
    @JsonProperty("bannerId")   public long bannerId;
    @JsonProperty("nClickNo")   public long nClickNo;
    @JsonProperty("memberNo")   public long memberNo;
    @JsonProperty("createDate") public long createDate;
    @JsonProperty("modifyDate") public long modifyDate;
    @JsonProperty("startDate")  public long startDate;
    @JsonProperty("endDate")    public long endDate;

    @JsonProperty("imageUrl")   public String imageUrl;
    @JsonProperty("linkUrl")    public String linkUrl;
    @JsonProperty("bannerName") public String bannerName;

    @JsonProperty("imageWidth")  public int imageWidth;
    @JsonProperty("imageHeight") public int imageHeight;
}
