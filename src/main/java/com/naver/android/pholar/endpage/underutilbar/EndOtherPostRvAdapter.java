/*
 * Shows a row of post thumbnails in a RecyclerView and reports taps on them through the app's
 * event bus. Creating a holder inflates end_other_posting and binds its fields; binding looks up
 * the post at the position and fills the thumbnail, file-type mark, extra-picture count and
 * selection frame. Each root view carries two tags: a long array of post number, member number and
 * position, read back on tap, and, set a moment later, a map of item width and left edge. A tap
 * posts a map with the event ID and that array unless the tapped position is selectedIndex.
 */
package com.naver.android.pholar.endpage.underutilbar;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EndOtherPostRvAdapter extends RecyclerView.Adapter {
    /**
     * Captured in createOtherPostViewHolder; bindPicCount needs it to load the count string, so it
     * must be set before any bind.
     */
    Context context;
    boolean showFrame = false;
    /**
     * Each new holder replaces this with its own binding, so it refers to the most recently
     * created holder.
     */
    Unbinder unbinder;
    List<SimplePost> posts;
    private final String tag = EndOtherPostRvAdapter.class.getSimpleName();
    int pageIndex = 0;
    /**
     * The item view inflated last.
     */
    View inflatedView;
    /**
     * Position drawn with the frame and ignored on tap; -1 matches no position, so nothing is
     * selected.
     */
    int selectedIndex = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns OtherPostViewHolder.
        bindOtherPostViewHolder((OtherPostViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is passed along but does not choose a layout; every item uses the same
        // one.
        return createOtherPostViewHolder(viewGroup, i);
    }

    class OtherPostViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.end_other_posting_thumb_frame)
        ImageView ivFrame;
        @BindView(R.id.end_other_posting_thumb_img)
        UrlSetableImageView ivPostThumb;
        @BindView(R.id.end_other_posting_thumb_type_mark)
        ImageView ivTypeMark;
        @BindView(R.id.end_other_posting_root)
        View rootView;
        @BindView(R.id.end_other_posting_multi_count)
        FontSettableTextView tvMultiCountPic;

        public OtherPostViewHolder(View view) {
            super(view);
            // Fills the @BindView fields and wires onClick to the root view.
            EndOtherPostRvAdapter.this.unbinder = ButterKnife.bind(this, view);
        }

        @OnClick
        void onClick(View view) {
            if (view.getId() == R.id.end_other_posting_root) {
                // The array stored by bindPost: postNo, memberNo, then the position.
                long[] data = (long[]) view.getTag(view.getId());
                // Tapping the selected cell posts nothing. For example, with selectedIndex 2, a
                // tap on position 2 is ignored and a tap on position 3 posts an event.
                if (data.length > 2 && data[2] != EndOtherPostRvAdapter.this.selectedIndex) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("event", String.valueOf(view.getId()));
                    // Reads the same tag as above, so receivers get the postNo, memberNo and
                    // position array.
                    map.put("tag", view.getTag(R.id.end_other_posting_root));
                    MainApplication.getInstance().getEventBus().post(map);
                }
            }
        }

        private void bindPost(SimplePost post, int offset) {
            Attachment thumb = post.majorPic;
            // The position is widened to long so all three values share one array.
            long[] tag = {post.postNo, post.memberNo, offset};
            this.rootView.setTag(this.rootView.getId(), tag);
            bindContentImage(thumb.imageUrl);
            bindTypeMark(thumb.fileType);
            bindPicCount(post.picCount);
            // Both branches set the visibility, because a recycled holder keeps the previous item's
            // state.
            if (EndOtherPostRvAdapter.this.selectedIndex == offset) {
                this.ivFrame.setVisibility(View.VISIBLE);
            } else {
                this.ivFrame.setVisibility(View.GONE);
            }
            // Record the item's width and on-screen left position once it has been laid out
            this.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    OtherPostViewHolder.this.rootView.getGlobalVisibleRect(rect);
                    Map<String, Object> map = new HashMap<>();
                    map.put("width", OtherPostViewHolder.this.itemView.getWidth());
                    map.put("left", rect.left);
                    // Keyed by the thumbnail's ID so it does not overwrite the click array, which
                    // is keyed by the root ID.
                    OtherPostViewHolder.this.rootView.setTag(OtherPostViewHolder.this.ivPostThumb.getId(), map);
                }
            }, 10L);
        }

        private void bindContentImage(String imageUrl) {
            Logger.logVerbose(EndOtherPostRvAdapter.this.tag, "bindContentImage(), imageUrl = " + imageUrl);
            // Clears the previous post's image from a recycled holder before the new one loads.
            this.ivPostThumb.setImageBitmap(null);
            // This returns after the bitmap is cleared, so a blank URL leaves the view empty.
            if (StringUtils.isBlank(imageUrl)) {
                Logger.logWarning(EndOtherPostRvAdapter.this.tag, "image url is empty");
                return;
            }
            if (!StringUtils.isBlank(imageUrl)) {
                // The requested URL is the image URL followed by a size suffix that
                // ThumbUrlBuilder chooses for the host.
                String url = imageUrl + ThumbUrlBuilder.getThumbUrlForHost(Thumb.MYFEED_ALBUM_THUMB_BIG, imageUrl);
                this.ivPostThumb.setImageUrl(url);
            }
        }

        private void bindTypeMark(String fileType) {
            // A null type leaves the mark exactly as the previous bind left it.
            if (fileType != null) {
                int typeIndex = -1;
                // The hash only narrows the choice; each branch confirms with equals, so only the
                // exact strings PIC, ANIGIF and CLIP select 0, 1 and 2.
                int hashCode = fileType.hashCode();
                if (hashCode != 79210) {
                    if (hashCode != 2071376) {
                        if (hashCode == 1935174760 && fileType.equals("ANIGIF")) {
                            typeIndex = 1;
                        }
                    } else if (fileType.equals("CLIP")) {
                        typeIndex = 2;
                    }
                } else if (fileType.equals("PIC")) {
                    typeIndex = 0;
                }
                // Any other type stays -1 and falls to default, which leaves the mark unchanged.
                switch (typeIndex) {
                    case 0:
                        this.ivTypeMark.setVisibility(View.GONE);
                        return;
                    case 1:
                        this.ivTypeMark.setImageResource(R.drawable.gif_s);
                        this.ivTypeMark.setVisibility(View.VISIBLE);
                        return;
                    case 2:
                        this.ivTypeMark.setImageResource(R.drawable.play_s);
                        this.ivTypeMark.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
        }

        private void bindPicCount(int picCount) {
            if (picCount > 1) {
                // Shows the pictures beyond the first. For example, picCount 4 passes 3 as the
                // format argument. A count of 0 or 1 clears the text.
                this.tvMultiCountPic.setText(String.format(EndOtherPostRvAdapter.this.context.getString(R.string.more_count), Integer.valueOf(picCount - 1)));
            } else {
                this.tvMultiCountPic.setText("");
            }
        }
    }

    /**
     * The adapter keeps the caller's list itself, so later changes to it show up in getItemCount
     * and binding.
     */
    public EndOtherPostRvAdapter(List<SimplePost> posts, boolean showFrame, int selectedIndex) {
        this.posts = posts;
        this.showFrame = showFrame;
        this.selectedIndex = selectedIndex;
    }

    public OtherPostViewHolder createOtherPostViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // attachToRoot is false because the RecyclerView adds the item view to the parent itself.
        this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.end_other_posting, parent, false);
        return new OtherPostViewHolder(this.inflatedView);
    }

    public void bindOtherPostViewHolder(OtherPostViewHolder holder, int position) {
        try {
            // An out-of-range position is logged and the holder keeps whatever it showed before.
            holder.bindPost(this.posts.get(position), position);
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(this.tag, " >> IndexOutOfBoundsException : " + e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }
}
