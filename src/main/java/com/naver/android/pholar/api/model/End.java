/*
 * Models a post end page: a JSON-bound part (post and member numbers, body, album, attachments,
 * counters, dates, location, mentions, profile, penalty and more) and a set of unannotated client
 * fields. It implements both Serializable and Parcelable. The Parcelable path writes and reads
 * only a fixed subset of scalar fields, in one shared order used by writeToParcel and the Parcel
 * constructor. A copy that goes through a Parcel therefore keeps only that subset, and the rest
 * comes back as 0, false or null. hasAlbum combines the album object and albumNo into one check.
 */
package com.naver.android.pholar.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.pholar.endpage.ogtag.OGTag;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * END 페이지
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class End implements Parcelable, Serializable {

    /**
     * Plain int constants; nothing in this class compares them with any field.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_REPHOL_SOCIAL = 7;
    public boolean showKeyboard;
    public OGTag ogTag;
    /**
     * The initialiser and both constructors set this to true, so an End counts as successful until
     * client code sets it to false.
     */
    public boolean success = true;
    public String errorMessage;
    public int errorCode;
    public String importedVideoUrl;
    public boolean scrollToTheLast;
    public int startingPicPos;

    @JsonProperty("postNo")
    public long postNo;

    /**
     * 회원 번호
     */
    @JsonProperty("memberNo")
    public long memberNo;

    @JsonProperty("body")
    public String body;

    @JsonProperty("album")
    public SimpleAlbum album;

    @JsonProperty("attachments")
    public List<Attachment> attachments;

    @JsonProperty("albumNo")
    public long albumNo;


    //사진갯수
    @JsonProperty("picCount")
    public int picCount;

    // 좋아함
    @JsonProperty("isLike")
    public boolean isLike;

    //좋아요 카운트
    @JsonProperty("likeCount")
    public int likeCount;

    //보기 카운트
    @JsonProperty("viewCount")
    public int viewCount;

    //댓글 카운트
    @JsonProperty("replyCount")
    public int replyCount;

    //isScrap
    @JsonProperty("isScrap")
    public boolean isScrap;

    //scrapCount
    @JsonProperty("scrapCount")
    public int scrapCount;

    @JsonProperty("regDate")
    public long regDate;


    @JsonProperty("modifyDate")
    public long modifyDate;

    //majorPic
    @JsonProperty("majorPic")
    public Attachment majorPic;

    @JsonProperty("userPostList")
    public List<SimplePost> userPostList;

    @JsonProperty("location")
    public Location location;

    @JsonProperty("mentionedUsers")
    public List<MentionedUser> mentionedUsers;


    @JsonProperty("scrapAlbumNo")
    public long scrapAlbumNo;

    @JsonProperty("profile")
    public PostProfile profile;

    @JsonProperty("travelEditorBannerList")
    public List<TravelEditor> travelEditorBannerList;

    @JsonProperty("sourceServiceName")
    public String sourceServiceName;

    @JsonProperty("sourceUrl")
    public String sourceUrl;
    @JsonProperty("repholType")
    public int repholType;

    @JsonProperty("likeMembers")
    public List<Profile> likeMembers;

    @JsonProperty("hasMoreContents")
    public boolean hasMoreContents;

    @JsonProperty("penalty")
    public Penalty penalty;

    @JsonProperty("originalPageInfo")
    public OriginalPageInfo originalPageInfo;

    /**
     * constructor
     */
    public End() {
        // Sets the same default that the field initialiser already gives.
        success = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel has no field
     * names; moving or dropping a line here or there shifts every later value. Fields not in that
     * list, for example viewCount, attachments, album and profile, come back as 0, false or null.
     */
    protected End(Parcel parcel) {
        success = true;
        postNo = parcel.readLong();
        memberNo = parcel.readLong();
        body = parcel.readString();
        albumNo = parcel.readLong();
        picCount = parcel.readInt();
        // Booleans travel as one byte each; any nonzero byte reads as true, matching the 1 or 0
        // that writeToParcel writes.
        isLike = parcel.readByte() != 0;
        likeCount = parcel.readInt();
        replyCount = parcel.readInt();
        isScrap = parcel.readByte() != 0;
        scrapCount = parcel.readInt();
        regDate = parcel.readLong();
        modifyDate = parcel.readLong();
        sourceServiceName = parcel.readString();
        sourceUrl = parcel.readString();
        repholType = parcel.readInt();
        hasMoreContents = parcel.readByte() != 0;
    }

    /**
     * The static CREATOR field named exactly this way is how Android rebuilds an End from a
     * Parcel; it simply calls the Parcel constructor.
     */
    public static final Parcelable.Creator<End> CREATOR = new Parcelable.Creator<End>() {
        @Override
        public End createFromParcel(Parcel parcel) {
            return new End(parcel);
        }

        @Override
        public End[] newArray(int i) {
            // Gives an array of nulls of the requested size, as the Creator contract expects.
            return new End[i];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order below must stay identical to the read order in End(Parcel): longs
        // postNo, memberNo, then body, albumNo, picCount and so on.
        parcel.writeLong(postNo);
        parcel.writeLong(memberNo);
        parcel.writeString(body);
        parcel.writeLong(albumNo);
        parcel.writeInt(picCount);
        // A boolean is written as byte 1 or 0; isLike true becomes 1, and the reader turns any
        // nonzero byte back into true.
        parcel.writeByte((byte) (isLike ? 1 : 0));
        parcel.writeInt(likeCount);
        parcel.writeInt(replyCount);
        parcel.writeByte((byte) (isScrap ? 1 : 0));
        parcel.writeInt(scrapCount);
        parcel.writeLong(regDate);
        parcel.writeLong(modifyDate);
        parcel.writeString(sourceServiceName);
        parcel.writeString(sourceUrl);
        parcel.writeInt(repholType);
        parcel.writeByte((byte) (hasMoreContents ? 1 : 0));
    }

    /**
     * True only when both an album object is present and albumNo is nonzero; with album set but
     * albumNo 0 the result is false, and a null album gives false without looking at albumNo.
     */
    public boolean hasAlbum() {
        return this.album != null && albumNo != 0;
    }

}
