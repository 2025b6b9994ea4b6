/*
 * Shows one row per location album: an address line, up to as many thumbnails as the row layout
 * has image children, a "+N" overflow count and the album's date range. An album with no address
 * first looks in the Realm cache. On a cache miss it shows a loading text and queues a
 * reverse-geocoding request on a single background thread. The answer comes back on the main
 * looper, where it is stored on the album, shown if the row still belongs to that album, and
 * written to the cache so later binds skip the lookup.
 */
package com.naver.android.pholar.library.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.naver.android.pholar.R;
import com.naver.android.pholar.cache.realmcache.RealmManager;
import com.naver.android.pholar.cache.realmcache.locationalbum.LocationAlbumCacheModel;
import com.naver.android.pholar.library.LocalMediaItem;
import com.naver.android.pholar.library.MediaAdapterBase;
import com.naver.android.pholar.post.AddressResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

public class LocationAdapter extends MediaAdapterBase {
    private int imageSize;
    private RealmManager realmManager;
    private List<LocationAlbum> albums;
    private final ExecutorService executor;
    /**
     * Futures of submitted address requests; finished ones are dropped each time a new request is
     * added, so the list holds only requests still queued or running.
     */
    private List<Future<Void>> pendingFutures;

    public LocationAdapter(Context context, List<LocationAlbum> albums) {
        super(context);

        this.albums = albums;
        this.imageSize = (int) this.context.getResources()
                                      .getDimension(R.dimen.album_location_image_size);

        this.realmManager = new RealmManager(this.context);
        this.pendingFutures = new ArrayList<>();
        // One worker thread runs the address requests one at a time, in the order rows were bound.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return position < 0
               ? null
               : (albums.size() > position
                  ? this.albums.get(position)
                              .getItems() : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;

        if (convertView == null) {
            holder = new LocationViewHolder();

            convertView = inflater.inflate(R.layout.library_location_item, null, false);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.album_location_image_layout);
            holder.addressView = (TextView) convertView.findViewById(R.id.album_location_address_text_view);
            holder.moreCountView = (TextView) convertView.findViewById(R.id.album_location_more_count_text_view);
            holder.dateView = (TextView) convertView.findViewById(R.id.album_location_date_text_view);

            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        final LocationAlbum album = albums.get(position);
        final List<LocalMediaItem> items = album.getItems();

        final TextView addressView = holder.addressView;
        // Tags the view with the album it now shows, so a late address answer can check whether
        // the row was recycled for another album.
        addressView.setTag(album);

        if (album.isLocated()) {
            // A known address, whether from an earlier lookup or the cache, is shown directly with
            // no request.
            if (album.getAddress() == null) {
                final LatLng location = album.getLocation();

                // A cached address is copied onto the album, so the next bind of this row takes
                // the direct path above.
                if (realmManager.containsLocationAlbumHistory(location)) {
                    LocationAlbumCacheModel locationAlbumCacheModel = realmManager.selectLocationAlbumHistory(location);
                    album.setAddress(locationAlbumCacheModel.getDisplayAddress());
                    addressView.setText(locationAlbumCacheModel.getDisplayAddress());
                } else {
                    addressView.setText(context.getResources()
                                               .getString(R.string.album_location_address_loading));

                    // Each bind of an unresolved album submits its own request; a row bound twice
                    // before its answer arrives queues two.
                    Future<Void> future = executor.submit(new Callable<Void>() {
                        @Override
                        public Void call() {
                            // The Handler is built on the main looper, so handleMessage, and with
                            // it every view and album update below, runs on the UI thread.
                            AddressResolver.requestAddress(location.latitude, location.longitude, 0, context, new Handler(Looper.getMainLooper(), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    switch (msg.what) {
                                        // address resolved
                                        case 1: {
                                            Address address = msg.getData().getParcelable("address");
                                            String subLocality;
                                            // Prefers the sub-locality and falls back to the
                                            // locality when the sub-locality is null or empty.
                                            if (StringUtils.isNotEmpty(address.getSubLocality())) {
                                                subLocality = address.getSubLocality();
                                            } else {
                                                subLocality = address.getLocality();
                                            }

                                            // Joins area and street with one space, e.g.
                                            // sub-locality A and thoroughfare B give "A B"; with
                                            // no area only the street remains, and with neither
                                            // the result is an empty string.
                                            String displayAddress = (StringUtils.isEmpty(subLocality) ? "" : subLocality + " ")
                                                    + (StringUtils.isNotEmpty(address.getThoroughfare()) ? address.getThoroughfare() : "");

                                            album.setAddress(displayAddress);
                                            // The row may have been recycled while the request
                                            // ran; the album still keeps the address, so its next
                                            // bind shows it.
                                            if (addressView.getTag() == album) {
                                                addressView.setText(displayAddress);
                                            }

                                            // Caches the result by coordinates so later binds,
                                            // even in a new adapter, find it through
                                            // containsLocationAlbumHistory.
                                            realmManager.insertLocationAlbumHistory(location, displayAddress);
                                        }
                                        break;
                                    }
                                    return false;
                                }
                            }));

                            return null;
                        }
                    });

                    for (Iterator<Future<Void>> it = pendingFutures.iterator(); it.hasNext(); ) {
                        if (it.next().isDone()) {
                            it.remove();
                        }
                    }
                    pendingFutures.add(future);
                }
            } else {
                addressView.setText(album.getAddress());
            }
        } else {
            // Albums without coordinates get a fixed text as their address, so getAddress also
            // returns it for them.
            album.setAddress(context.getResources()
                                    .getString(R.string.album_location_no_info));
            addressView.setText(album.getAddress());
        }

        // The number of image children in the layout caps the thumbnails; extra children are
        // hidden when the album has fewer items.
        for (int i = 0; i < holder.layout.getChildCount(); i++) {
            final ImageView imageView = (ImageView) holder.layout.getChildAt(i);

            if (i < items.size()) {
                final LocalMediaItem item = items.get(i);
                // The tag marks which item this ImageView now shows, so a bitmap that arrives
                // after recycling is dropped in onResourceReady.
                imageView.setTag(item);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context)
                     .load(item.getPath())
                     .asBitmap()
                     .centerCrop()
                     .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                         @Override
                         public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                             if (imageView.getTag() == item) {
                                 imageView.setImageBitmap(bitmap);
                             }
                         }
                     });
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        // Counts items beyond the thumbnail slots, e.g. 4 slots and 10 items show "+6".
        if (items.size() > holder.layout.getChildCount()) {
            int moreCount = items.size() - holder.layout.getChildCount();

            // Caps the label at 99, so 4 slots and 150 items still show "+99".
            if (moreCount > 99) {
                moreCount = 99;
            }

            holder.moreCountView.setText("+" + moreCount);
            holder.moreCountView.setVisibility(View.VISIBLE);
        } else {
            holder.moreCountView.setText("");
            holder.moreCountView.setVisibility(View.GONE);
        }

        String date = formatDateRange(album.getStartTime(), album.getEndTime());

        // Replaces any "~" in the formatted range with "-" before showing it.
        holder.dateView.setText(date.replace("~", "-"));
        return convertView;
    }

    public String getAddress(int position) {
        LocationAlbum album = albums.get(position);
        return album.getAddress();
    }

    public String formatDateRange(long startTime, long endTime) {
        return formatDateRange(startTime, endTime, 0);
    }

    /**
     * Passes the flags straight to DateUtils.formatDateRange, with the adapter's context, for the
     * given start and end milliseconds.
     */
    public String formatDateRange(long startTime, long endTime, int flags) {
        return DateUtils.formatDateRange(context, startTime, endTime, flags);
    }

    public void setAlbums(List<LocationAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    private static class LocationViewHolder {
        public LinearLayout layout;
        public TextView addressView;
        public TextView moreCountView;
        public TextView dateView;
    }
}
