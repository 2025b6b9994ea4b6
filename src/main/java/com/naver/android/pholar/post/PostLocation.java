package com.naver.android.pholar.post;

/**
 * A place attached to a post. A coordinate of 200 means "unknown". isAdded marks a place the user
 * added himself; locationType is "UM" for a picked added place and "FM" for a search result.
 */
public class PostLocation {
    public String placeId;
    public String name;
    public String address;
    public double latitude = 200;
    public double longitude = 200;
    public String locationType;
    public String category;
    public boolean enabled = true;
    public boolean isAdded;
}
