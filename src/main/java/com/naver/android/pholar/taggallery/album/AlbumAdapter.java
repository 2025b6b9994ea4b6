/*
 * Shows Album items as AlbumLayout rows, reusing each row view through a holder stored in its tag.
 * Every getView call binds the album and attaches a listener that opens the album gallery on
 * thumbnail or album taps and logs each click through StatLogger. On a follow change it writes the
 * new follow flag and follower count into the Album object, then asks FollowRequester to send the
 * follow request. The albums field is the same list given to ArrayAdapter, so rows added or
 * cleared through the adapter are the ones albums.get reads.
 */
package com.naver.android.pholar.taggallery.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.AlbumLayout;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<Album> {

    /**
     * Same list instance as the one given to the superclass, so positions here match
     * ArrayAdapter's count and contents.
     */
    private ArrayList<Album> albums;
    private BaseActivity activity;

    /**
     * One requester per adapter, shared by the listeners of every row.
     */
    private FollowRequester followManager;

    public AlbumAdapter(BaseActivity activity, ArrayList<Album> albums) {
        super(activity, Integer.MIN_VALUE, albums);
        this.albums = albums;
        this.activity = activity;
        this.followManager = new FollowRequester(activity);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        final Album item = albums.get(position);

        ViewHolder holder;

        // A missing view, or one without a holder tag, gets a fresh AlbumLayout; any other view is
        // a recycled row and is rebound below.
        if (v == null || v.getTag() == null) {
            AlbumLayout albumLayout = new AlbumLayout(activity);
            v = albumLayout;
            albumLayout.setType(4);

            holder = new ViewHolder();
            holder.layout = albumLayout;
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.layout.setAlbumInfo(item);
        // A new listener per row so that follow changes update this row's album
        holder.layout.setAlbumLayoutClickListener(new AlbumLayout.AlbumClickListener() {
            @Override
            public void onPostClick(long albumNo, long postNo, int payloadIndex) {
                ScreenNavigator.openAlbumGalleryAt(activity, albumNo, postNo, payloadIndex);
                StatLogger.logClick(NClicks.TAG_GALLERY_ALBUMVIEW_THUMB);
            }

            @Override
            public void onAlbumClick(long albumNo, long postNo) {
                ScreenNavigator.openAlbumGalleryDefault(activity, albumNo, postNo);
                StatLogger.logClick(NClicks.TAG_GALLERY_ALBUMVIEW_ALBUM);
            }

            @Override
            public void onFollowChange(long albumNo, long memberNo, boolean follow, int followerCount) {
                if (follow) {
                    StatLogger.logClick(NClicks.TAG_GALLERY_ALBUMVIEW_FOLLOW);
                }
                else {
                    StatLogger.logClick(NClicks.TAG_GALLERY_ALBUMVIEW_UNFOLLOW);
                }

                // The Album is changed in place, so the row keeps the new follow state when it is
                // rebound after scrolling.
                item.isFollowing = follow;
                item.followerCount = followerCount;
                followManager.followAlbum(albumNo, memberNo, follow);
            }
        });

        return v;
    }

    private static class ViewHolder {
        public AlbumLayout layout;
    }
}
