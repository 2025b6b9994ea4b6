/*
 * Shows a dimmed dialog that lists the logged-in member's albums of one type. The user can pick an
 * album or open the album creation screen. onCreate builds the views and calls loadAlbums, whose
 * JSON callback fills the shared albums list, shows either the limit message or the create row,
 * grows the list height by animation and refreshes AlbumAdapter. The click listener and the
 * adapter both read albums and selectedAlbumNo, so setSelectedAlbumNo only affects rows drawn
 * after it is called. A chosen album is reported through OnAlbumSelectListener, and the dialog is
 * then cancelled.
 */
package com.naver.android.pholar.custom;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDialog extends Dialog {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private String type;        // NORMAL, SCRAP
    private boolean isPosting;
    /**
     * Passed unchanged to the album selection screen when the create row is tapped; the
     * three-argument constructor sets both this and targetSubNo to -1.
     */
    private long targetNo;
    private long targetSubNo;
    private ListView listView;
    private AlbumAdapter albumAdapter;
    /**
     * Counts from the last successful response; their sum is compared with maxAlbumCount to choose
     * between the limit message and the create row.
     */
    private int normalAlbumCount;
    private int scrapAlbumCount;
    private int maxAlbumCount;
    private OnAlbumSelectListener listener;
    private List<Album> albums = new ArrayList<Album>();
    /**
     * -1 means no album is marked as current; the matching row is disabled in getView and a click
     * on it is ignored.
     */
    private long selectedAlbumNo = -1;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the album that is already current does nothing, so the listener is not told
            // about a choice that changes nothing.
            if (albums.get(position).albumNo == selectedAlbumNo) {
                return;
            }
            // Without a listener the tap is dropped and the dialog stays open.
            if (listener != null && position < albums.size()) {
                listener.onAlbumSelected(albums.get(position).albumNo, albums.get(position).title);
                // Rows with albumNo 0 are logged as the no-album choice; other rows are logged as
                // album or scrap album by the dialog type.
                if(albums.get(position).albumNo == 0){
                    StatLogger.logClick(NClicks.ALBUM_DIALOG_SELECT_NO_ALBUM);
                } else {
                    StatLogger.logClick("NORMAL".equals(type) ? NClicks.ALBUM_DIALOG_SELECT_ALBUM : NClicks.ALBUM_DIALOG_SELECT_SCRAP);
                }
                // cancel() rather than dismiss() closes the dialog here, which also runs any
                // cancel listener set on it.
                cancel();
            }
        }
    };

    /**
     * Convenience form with no target, passing -1 for both targetNo and targetSubNo.
     */
    public AlbumDialog(Context context, String type, boolean isPosting) {
        this(context, type, isPosting, -1, -1);
    }

    public AlbumDialog(Context context, String type, boolean isPosting, long targetNo, long targetSubNo) {
        super(context, R.style.CustomListDialog);
        this.type = type;
        this.targetNo = targetNo;
        this.targetSubNo = targetSubNo;
        this.isPosting = isPosting;
        // Precondition: the context must be a BaseActivity, since requestJson, getObjectMapper and
        // the screen navigator need it; any other context throws ClassCastException here.
        this.activity = (BaseActivity) context;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh params object carrying only the dim flag, at half strength, replaces the window
        // attributes.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);

        setContentView(R.layout.dialog_album);

        // The layout's default texts serve the NORMAL type; only SCRAP swaps the title and create
        // label.
        if ("SCRAP".equals(type)) {
            ((TextView) findViewById(R.id.album_dialog_title)).setText(R.string.album_dialog_select_scrap);
            ((TextView) findViewById(R.id.album_dialog_create)).setText(R.string.album_dialog_create_scrap);
        }

        // The create row keeps its layout visibility until loadAlbums makes it visible when the
        // album limit is not reached.
        findViewById(R.id.album_dialog_create_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openAlbumSelectionWithPost(activity, type, true, isPosting, targetNo, targetSubNo);
                // dismiss() here, unlike the item click, closes without running a cancel listener.
                dismiss();
                StatLogger.logClick("NORMAL".equals(type) ? NClicks.ALBUM_DIALOG_SELECT_CREATE : NClicks.ALBUM_DIALOG_SELECT_CREATE_SCRAP);
            }
        });

        albumAdapter = new AlbumAdapter();
        listView = (ListView) findViewById(R.id.album_dialog_list);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        // Loads asynchronously; the list starts empty and grows when the response arrives.
        loadAlbums();
    }

    private void loadAlbums() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                if (data == null) {
                    return;
                }

                try {
                    // Any other status leaves the list, counts and views as they were.
                    if ("success".equals(data.getString("resultStatus"))) {
                        // Filled into a new list and swapped in only once parsing succeeds, so a
                        // failed request keeps earlier entries.
                        List<Album> loaded = new ArrayList<Album>();
                        JSONObject result = data.getJSONObject("result");
                        JSONObject countObjects = result.getJSONObject("albumCount");
                        if (countObjects != null) {
                            normalAlbumCount = countObjects.getInt("NORMAL");
                            scrapAlbumCount = countObjects.getInt("SCRAP");
                            maxAlbumCount = countObjects.getInt("max");
                            // Both types share one limit. For example, 7 normal plus 3 scrap with
                            // max 10 shows the count and limit texts instead of the create row,
                            // while 7 plus 2 shows the create row.
                            if (normalAlbumCount + scrapAlbumCount >= maxAlbumCount) {
                                findViewById(R.id.album_dialog_max).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.album_dialog_album_count)).setText(String.format(activity.getString(R.string.profile_album_count), normalAlbumCount, scrapAlbumCount));
                                ((TextView) findViewById(R.id.album_dialog_max_count)).setText(String.format(activity.getString(R.string.profile_album_count_max), maxAlbumCount));
                            } else {
                                findViewById(R.id.album_dialog_create_layout).setVisibility(View.VISIBLE);
                            }
                        }
                        JSONArray albumObjects = result.getJSONArray("albumList");
                        if (albumObjects != null && albumObjects.length() > 0) {
                            for (int a = 0; a < albumObjects.length(); a++) {
                                JSONObject jsonObject = (JSONObject)albumObjects.get(a);
                                Album album = activity.getObjectMapper().readValue(jsonObject.toString(), Album.class);
                                loaded.add(album);
                            }
                            // Only NORMAL lists get the extra title-only entry, in both the empty
                            // and non-empty cases, so a NORMAL dialog has at least one row after a
                            // successful load.
                            if ("NORMAL".equals(type)) {
                                Album album = new Album();  // 맨 아래 앨범 추가
                                album.title = activity.getString(R.string.album_noalbum_title);
                                loaded.add(album);
                            }
                        } else {
                            if ("NORMAL".equals(type)) {
                                Album album = new Album();  // 맨 아래 앨범 추가
                                album.title = activity.getString(R.string.album_noalbum_title);
                                loaded.add(album);
                            }
                        }
                        albums.clear();
                        albums.addAll(loaded);
                        // Height covers at most five rows of 56 dp, and more albums scroll inside
                        // that height. For example, 3 albums give 168 dp over 150 ms, and 8 albums
                        // give 280 dp over 250 ms.
                        int viewCount = (albums.size() > 5) ? 5 :  albums.size();
                        float sum = viewCount * 56;
                        ValueAnimator anim = ValueAnimator.ofInt(0, DisplayUtil.dpToPx(sum));
                        anim.setDuration(viewCount * 50);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            LinearLayout.LayoutParams layoutParams;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                int animVal = (int) animation.getAnimatedValue();
                                // LinearLayout params are built on each frame, so the list's
                                // parent has to be a LinearLayout for the height to apply.
                                layoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, animVal
                                );

                                listView.setLayoutParams(layoutParams);
                            }
                        });

                        // The adapter is refreshed before the animation starts, so rows appear as
                        // the list grows from zero height.
                        albumAdapter.notifyDataSetChanged();
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.start();
                    }
                } catch (JSONException | IOException e) {
                }
            }
        };

        // The request is made for the logged-in member and the dialog type; the response is
        // delivered to the listener above.
        String url = PholarApiUrls.simpleAlbumListUrl(LoginSession.getInstance().getMemberNo(), type);
        activity.requestJson(url, listener);
    }

    /**
     * Only rows bound after this call reflect the new value, so it needs to be set before the list
     * is loaded.
     */
    public void setSelectedAlbumNo(long albumNo) {
        selectedAlbumNo = albumNo;
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private static class AlbumViewHolder {
        public ImageView coverColor;
        public View coverLayer;
        public UrlSetableImageView cover;
        public TextView title;
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public long getItemId(int position) {
            // Out-of-range positions yield 0 as the id and null as the item instead of throwing.
            if (position < getCount()) {
                return albums.get(position).albumNo;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (position < getCount()) {
                return albums.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Album album = albums.get(position);

            AlbumViewHolder viewHolder;
            // A new row is inflated only when the ListView has no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.album_dialog_list, null);
                viewHolder = new AlbumViewHolder();
                viewHolder.coverColor = (ImageView)convertView.findViewById(R.id.album_dialog_list_cover_color);
                viewHolder.coverLayer = convertView.findViewById(R.id.album_dialog_list_cover_layer);
                viewHolder.cover = (UrlSetableImageView)convertView.findViewById(R.id.album_dialog_list_cover);
                viewHolder.title = (TextView)convertView.findViewById(R.id.album_dialog_list_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(album.title);
            // Rows are recycled, so each branch sets the cover image and both overlay visibilities
            // to avoid showing a previous album's cover.
            if (album.albumNo == 0) {
                viewHolder.cover.setImageResource(R.drawable.posting_popup_stroke);
                viewHolder.coverColor.setVisibility(View.GONE);
                viewHolder.coverLayer.setVisibility(View.GONE);
            } else if (album.albumCover != null) {
                // A non-blank cover color fills the color view and shows the layer over it;
                // without one, both are hidden.
                if (StringUtils.isNotBlank(album.albumCover.getColor())) {
                    viewHolder.coverColor.setBackgroundColor(album.albumCover.getColorInt());
                    viewHolder.coverColor.setVisibility(View.VISIBLE);
                    viewHolder.coverLayer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.coverColor.setVisibility(View.GONE);
                    viewHolder.coverLayer.setVisibility(View.GONE);
                }
                // Clears the old image before the URL load so a recycled row does not briefly show
                // another album's cover; with a blank URL it stays empty.
                viewHolder.cover.setImageDrawable(null);
                final String coverUrlSuffix = ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_ALBUM_ICON);
                if (StringUtils.isNotBlank(album.albumCover.url)) {
                    // The thumbnail suffix for the profile album icon size is appended to the
                    // cover URL.
                    viewHolder.cover.setImageUrl(album.albumCover.url + coverUrlSuffix);
                }
            } else {
                viewHolder.cover.setImageDrawable(null);
                viewHolder.coverColor.setVisibility(View.GONE);
                viewHolder.coverLayer.setVisibility(View.GONE);
            }

            // Disables the row of the current album, matching the early return in the click
            // listener.
            convertView.setEnabled(album.albumNo != selectedAlbumNo);

            return convertView;
        }
    };

    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumSelectListener {
        /**
         * Receives the chosen album's number and title.
         */
        public void onAlbumSelected(long albumNo, String albumName);
    }
}
