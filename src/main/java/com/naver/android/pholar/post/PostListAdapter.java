/*
 * Adapts a header row and a list of post items to a RecyclerView, building on HeaderFooterAdapter,
 * whose getItems, getItem, getHeader and hasHeader it calls. A single dragNDrop flag switches both
 * the header and the items between an editing layout and a compact drag layout. hasItems reports
 * that same flag to PostItemDecoration. The key listener given to the constructor goes to the
 * header view holder and to each item bound in normal mode. onItemMoved reorders the backing list
 * by adjacent swaps and then notifies the move, and setTranslations supplies what getTouchPoint
 * returns.
 */
package com.naver.android.pholar.post;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.drag.DragAdapter;
import com.naver.android.pholar.post.viewholder.PostItemViewHolder;
import com.naver.android.pholar.post.viewholder.PostWriteViewHolder;
import com.naver.android.pholar.util.DisplayUtil;

import java.util.Collections;

public class PostListAdapter extends HeaderFooterAdapter implements DragAdapter{

    private final String logTag = PostListAdapter.class.getSimpleName();

    /**
     * setDragNDrop only stores this flag; rows take on the new mode the next time they are bound.
     */
    private boolean    dragNDrop = false;
    float[] translations;
    int dragPosition = -1;
    OnItemKeyListener keyListener;


    public interface OnItemKeyListener {
        boolean onKey(int position, KeyEvent event);
    }


    public PostListAdapter( OnItemKeyListener keyListener ) {
        this.keyListener = keyListener;
    }

    public void setDragNDrop( boolean isDragNDrop ) {
        this.dragNDrop = isDragNDrop;
    }

    /**
     * Returns the drag-mode flag, which PostItemDecoration reads to decide header visibility and
     * row spacing.
     */
    public boolean hasItems() {
        return this.dragNDrop;
    }



    public void setHeader( PostDataBinder header ) {
        super.setHeader( header );
    }

    public PostDataBinder getHeaderItem() {
        return (PostDataBinder) super.getHeader();
    }


    private final int headerType = 0;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false so that RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item_layout, parent, false);
        // Each item view's caption EditText is wrapped in its own CaptionHolderHelper and handed
        // to the holder.
        CaptionHolderHelper captionHolder = new CaptionHolderHelper((EditText) view.findViewById(R.id.post_item_caption_edit_text));

        return new PostItemViewHolder( view , captionHolder);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_write_layout, parent, false);
        return new PostWriteViewHolder(view, keyListener);
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        PostDataBinder header_ = getHeaderItem();
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        // In drag mode the header collapses to a 10 dp strip and is not bound. Otherwise it wraps
        // its content and binds the header data.
        if(dragNDrop) {

            Logger.logVerbose( logTag, " >> onBindHeaderViewHolder isDragNDrop...");

            lp.height =  (int) DisplayUtil.dpToPxFloat(10);
            holder.itemView.setLayoutParams( lp );

        } else
        {   lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(lp);

            PostWriteViewHolder headerItem = (PostWriteViewHolder) holder;
            headerItem.bind(header_);
        }


    }


    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        PostInfo item = (PostInfo) getItem(position);

        Logger.logVerbose( logTag,"onBindItemViewHolder:isDragNDrop : " + dragNDrop + "/ " + position
                + " : " + ((PostItemViewHolder) holder).isDragging() );

        Logger.logVerbose( logTag," Holder = " + holder.getAdapterPosition() + " / getTranslation X/Y="
                + holder.itemView.getTranslationX() + " / "
                + holder.itemView.getTranslationY() );

        PostItemViewHolder itemViewHolder = (PostItemViewHolder) holder;
        itemViewHolder.setPostItem( item );

        if ( dragNDrop ) {

            // Drag mode hides the editable content and shows the dragging image, and binds only
            // the layout, without the key listener.
            itemViewHolder.getPostContentLayout().setVisibility( View.GONE );
            itemViewHolder.getPostItemImageViewDragging().setVisibility( View.VISIBLE );
            item.bindLayout( itemViewHolder );

        } else {


            // Each normal-mode bind gives the row fresh full-width, wrap-height layout params.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

            Logger.logError( logTag," Holder position = " + holder.getAdapterPosition() + " / Left = " + holder.itemView.getLeft()
                    + " / x = " + holder.itemView.getTranslationX()  );

            holder.itemView.setLayoutParams(lp);
            itemViewHolder.getPostContentLayout().setVisibility( View.VISIBLE );
            itemViewHolder.getPostItemImageViewDragging().setVisibility(View.GONE);

            itemViewHolder.renderItem(item,getItemCount(), position);
            item.bind(itemViewHolder, keyListener);
            // Restores full opacity on every normal-mode bind.
            holder.itemView.setAlpha(1f);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return super.createFooterViewHolder(parent, viewType);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.bindFooterViewHolder(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the hash of the row's toString: position 0 uses the header, other
        // positions use the item, so equal strings give equal ids.
        return (position !=0  )? ( (PostInfo) getItem(position) ).toString().hashCode() : getHeaderItem().toString().hashCode();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {

        // -1 is RecyclerView's no-position value, and such moves are ignored.
        if ( fromPosition== -1 || toPosition == -1 ) return;

        boolean hasHeader = hasHeader();

        // adapter positions are shifted by one when a header is shown
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < (toPosition); i++) {

                int fromIndex = ( hasHeader )? (i - 1) : i ;
                Collections.swap( getItems(), fromIndex, fromIndex + 1);
            }
        } else {
            for (int i = fromPosition; i > (toPosition); i--) {

                int fromIndex =  ( hasHeader )? (i - 1) : i ;
                Collections.swap( getItems(), fromIndex, fromIndex - 1);

            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Reorderable exactly when a header is present.
     */
    public boolean isReorderable() {
        return hasHeader();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Stored as given and returned by getTouchPoint.
     */
    public void setTranslations(float[] translations) {
        this.translations = translations;
    }

    public void setDragPosition(int dragPosition) {
        this.dragPosition = dragPosition;
    }

    @Override
    public float[] getTouchPoint() {
        return this.translations;
    }

    @Override
    public int getDragPosition() {
        // Always reports the last adapter position, getItemCount() - 1, which is -1 when the
        // adapter is empty.
        return getItemCount() - 1 ;
    }



}
