/*
 * Shows one grid row per media folder, driven by a map from folder path to that folder's items.
 * The constructor and setItems copy the map's keys into a list, so a row position indexes that
 * list first and then the map. getView fills each row with the folder's last path segment, its
 * formatted item count and a Glide bitmap of the first item. Recycled rows reuse a view holder
 * that also keeps the pending Glide target, so that target can be cancelled.
 */
package com.naver.android.pholar.library.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.naver.android.pholar.R;
import com.naver.android.pholar.library.LocalMediaItem;
import com.naver.android.pholar.library.MediaAdapterBase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolderAdapter extends MediaAdapterBase {
    private int imageSize;
    private DecimalFormat countFormat;
    /**
     * Read only through folderPaths, so this map and that list must be replaced together, as
     * setItems does.
     */
    private Map<String, List<LocalMediaItem>> itemsByFolder;
    private List<String> folderPaths;

    public FolderAdapter(Context context, Map<String, List<LocalMediaItem>> itemsByFolder) {
        super(context);
        this.itemsByFolder = itemsByFolder;

        // Copies the keys once so positions stay fixed; row order is the map's key iteration order
        // at this moment.
        folderPaths = new ArrayList<>(itemsByFolder.keySet());
        imageSize = (int) this.context.getResources().getDimension(R.dimen.album_folder_image_size);
        // Groups digits for the count label; for example 12345 becomes 12,345 with the default
        // locale's separator.
        countFormat = new DecimalFormat("###,###");
    }

    @Override
    public int getCount() {
        return folderPaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the folder's item list, not its path; a negative or past-the-end position yields
        // null instead of throwing.
        return position >= 0 && folderPaths.size() > position
               ? itemsByFolder.get(folderPaths.get(position))
               : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;

        if (convertView == null) {
            holder = new FolderViewHolder();

            convertView = inflater.inflate(R.layout.library_folder_item, null, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.album_folder_image_View);
            holder.nameView = (TextView) convertView.findViewById(R.id.album_folder_name_text_view);
            holder.countView = (TextView) convertView.findViewById(R.id.album_folder_count_text_view);

            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        String folderPath = folderPaths.get(position);
        List<LocalMediaItem> items = itemsByFolder.get(folderPath);
        // The first item becomes the cover, so every list in the map must hold at least one item.
        LocalMediaItem item = items.get(0);

        holder.nameView.setText(getFolderName(position));
        holder.countView.setText(countFormat.format(items.size()));

        final ImageView imageView = holder.imageView;

        // A recycled row may still have a request in flight for the folder it showed before;
        // clearing it keeps that older bitmap from landing after this one.
        if (holder.imageTarget != null) {
            Glide.clear(holder.imageTarget);
        }

        // The target carries the requested size, so Glide center-crops to imageSize by imageSize
        // before onResourceReady sets the bitmap on the captured ImageView.
        holder.imageTarget = Glide.with(context)
                                .load(item.getPath())
                                .asBitmap()
                                .centerCrop()
                                .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });

        return convertView;
    }

    public String getFolderName(int position) {
        String folderPath = folderPaths.get(position);

        // Keeps only the last path segment; for example /storage/DCIM/Camera gives Camera.
        return new File(folderPath).getName();
    }

    public void setItems(Map<String, List<LocalMediaItem>> itemsByFolder) {
        this.itemsByFolder = itemsByFolder;
        // Rebuilds the key list from the new map so positions and lookups stay in step before the
        // list is redrawn.
        this.folderPaths = new ArrayList<>(itemsByFolder.keySet());

        notifyDataSetChanged();
    }

    private static class FolderViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView countView;
        public SimpleTarget<Bitmap> imageTarget;
    }
}
