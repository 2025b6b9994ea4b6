/*
 * Builds one row per Album in the following-albums list: cover color and image, title, owner line,
 * scrap marker, a posting-alarm toggle and an album follow toggle. Clicks write straight into the
 * Album objects of the backing list and notify the server through AlarmStatusApi or
 * FollowRequester. FollowingAlbumFragment supplies isMyProfile and receives updateFollowingCount
 * from follow clicks. The alarm button appears only when isMyProfile() is true, and is visible
 * only for albums currently followed.
 */
package com.naver.android.pholar.profile.following;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.AlarmButton;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class FollowingAlbumAdapter extends ArrayAdapter<Album> {
    private BaseActivity activity;
    private FollowingAlbumFragment callback;
    private ArrayList<Album> albums;
    private LayoutInflater inflater;
    private AlarmStatusApi albumApi;
    private FollowRequester followApi;
    private long loginMemberNo;

    public FollowingAlbumAdapter(BaseActivity activity, ArrayList<Album> albums, FollowingAlbumFragment callback) {
        // Rows are built in getView, so the layout id passed to the base adapter is not used for
        // them. albums becomes the adapter's backing list.
        super(activity, Integer.MIN_VALUE, albums);
        this.callback = callback;
        this.activity = activity;
        this.albums = albums;
        this.albumApi = new AlarmStatusApi();
        this.followApi = new FollowRequester(activity);
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loginMemberNo = LoginSession.getInstance().getMemberNo();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Cover, scrap and
        // button states therefore start from the layout defaults each time.
        View row = inflater.inflate(R.layout.fragment_following_row, null);

        final AlarmButton alarmButton = (AlarmButton) row.findViewById(R.id.following_alarm_button);
        UrlSetableImageView coverImage = (UrlSetableImageView) row.findViewById(R.id.following_cover_image);
        View coverColor = row.findViewById(R.id.following_cover_color);
        TextView albumOwner = (TextView) row.findViewById(R.id.following_subText);
        View followingAlbum = row.findViewById(R.id.following_background);
        TextView albumTitle = (TextView) row.findViewById(R.id.following_name);
        View scrap = row.findViewById(R.id.following_scrap);

        final Album album = albums.get(position);
        final View rowView = row;


        //ALBUM COVER IMAGE 설정
        View coverRootView = row.findViewById(R.id.following_cover);
        coverRootView.setVisibility(View.VISIBLE);
        // With a cover, the color view and the image are each set only when their value is
        // non-blank. Without a cover, a placeholder drawable is shown and the cover layer and
        // color view are hidden.
        if (album.albumCover != null) {
            //앨범 커버가 있는경우 색깔값 삽입
            if (StringUtils.isNotBlank(album.albumCover.getColor())) {
                coverColor.setBackgroundColor(album.albumCover.getColorInt());
                coverColor.setVisibility(View.VISIBLE);
            }

            //앨범 커버가 있는경우 이미지 삽입
            if (StringUtils.isNotBlank(album.albumCover.url)) {
                coverImage.setImageUrl(album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));
            }

        } else {
            coverImage.setImageResource(R.drawable.posting_popup_stroke);
            row.findViewById(R.id.following_cover_layer).setVisibility(View.GONE);
            coverColor.setVisibility(View.GONE);
        }


        followingAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the album needs the owner's member number from album.profile as well as
                // albumNo.
                ScreenNavigator.openAlbumGalleryDefault(activity, album.profile.memberNo, album.albumNo);
                StatLogger.logClick(NClicks.FOLLOWING_ALBUM_ALBUM);
            }
        });

        //앨범 이름 설정
        albumTitle.setText(album.title);

        //앨범 오너 설정
        albumOwner.setText(Html.fromHtml("by <b>" + TextUtils.htmlEncode(album.profile.nickname) + "</b>"));
        // The owner text is built from markup with the nickname HTML-encoded first. Tags or
        // entities in a nickname therefore show as plain text, and only the name itself is bold.
        // Its color is then fixed to grey.
        albumOwner.setTextColor(Color.parseColor("#9C9C9C"));


        //스크랩 앨범인 경우 스크랩 표시
        if ("SCRAP".equals(album.albumType)) {
            scrap.setVisibility(View.VISIBLE);
        }
        final FollowButtonSmall followButton = (FollowButtonSmall) row.findViewById(R.id.following_follow_button);

        /////////////////////
        //포스팅 알람 버튼
        ////////////////////
        if (callback.isMyProfile()) {
            // INVISIBLE rather than GONE keeps the button's space for albums that are not
            // followed, so the follow toggle below can reveal it without shifting the row.
            alarmButton.setVisibility(albums.get(position).isFollowing ? View.VISIBLE : View.INVISIBLE);
            alarmButton.setAlarmDefault(album.isAlarm);
        } else {
            alarmButton.setVisibility(View.GONE);
        }


        // This listener is attached even when the button is hidden. Each tap flips album.isAlarm
        // (albums.get(position) is that same object) and the button, then reports the new state
        // for that owner and album through reportEcaaEvent.
        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (album.isAlarm) {   // is on
                    StatLogger.logClick(NClicks.FOLLOWING_ALBUM_ALARM_OFF);
                    albums.get(position).isAlarm = false;
                    alarmButton.setAlarmOff(true);

                    albumApi.reportEcaaEvent(album.profile.memberNo, album.albumNo, false);
                } else {
                    StatLogger.logClick(NClicks.FOLLOWING_ALBUM_ALARM_ON);
                    albums.get(position).isAlarm = true;
                    alarmButton.setAlarmOn(true);
                    albumApi.reportEcaaEvent(album.profile.memberNo, album.albumNo, true);
                }
            }
        });

        // Albums owned by the logged-in member get no follow button and no listener.
        if (loginMemberNo == album.profile.memberNo) {
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(null);
        } else {
            followButton.setFollowDefault(album.isFollowing);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unfollowing also clears the alarm flag, resets the alarm button, passes
                    // false to updateFollowingCount and, when isMyProfile() is true, hides the
                    // alarm button. Following passes true, reveals the alarm button and leaves
                    // isAlarm as it is. For example, an album unfollowed with its alarm on comes
                    // back followed with the alarm off. Without a connection, only a toast
                    // appears.
                    if (ActivityPauser.isActive()) {
                        if (album.isFollowing) {
                            StatLogger.logClick(NClicks.FOLLOWING_ALBUM_UNFOLLOW);
                            album.isFollowing = false;
                            followButton.setFollowOff(true);
                            followApi.followAlbum(album.profile.memberNo, album.albumNo, false);
                            callback.updateFollowingCount(false);
                            albums.get(position).isAlarm = false;
                            alarmButton.setAlarmOff(false);
                            if (callback.isMyProfile())
                                rowView.findViewById(R.id.following_alarm_button).setVisibility(View.INVISIBLE);
                        } else {
                            StatLogger.logClick(NClicks.FOLLOWING_ALBUM_FOLLOW);
                            album.isFollowing = true;
                            followButton.setFollowOn(true);
                            followApi.followAlbum(album.profile.memberNo, album.albumNo, true);
                            callback.updateFollowingCount(true);
                            if (callback.isMyProfile())
                                rowView.findViewById(R.id.following_alarm_button).setVisibility(View.VISIBLE);

                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.common_no_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return row;
    }
}
