/*
 * Drives long-press reordering of post items in a RecyclerView through ItemTouchHelper. Only
 * dragging is offered, and each accepted move is forwarded to the DragAdapter. chooseDropTarget
 * favours the farthest qualifying item in the drag direction. While dragging, onChildDraw captures
 * the item's preview image once, repositions the item from the adapter's touch point, and draws
 * the image at half opacity. Selection changes and clearView reset the per-drag flags and schedule
 * notifyDataSetChanged, retried until the list is not computing layout. The casts used need
 * holders to be DragHolder, DragItem and PostItemViewHolder, and the adapter to be a
 * PostListAdapter.
 */
package com.naver.android.pholar.post.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.post.PostListAdapter;
import com.naver.android.pholar.post.viewholder.PostItemViewHolder;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.StatLogger;

import java.util.List;

public class DragCallback extends ItemTouchHelper.Callback {
	private final String TAG = DragCallback.class.getSimpleName();
	/**
	 * Receives moves and supplies the touch point and drag position. It is also cast to
	 * PostListAdapter for refreshes.
	 */
	private final DragAdapter dragAdapter;
	
	private Context context;
	/**
	 * Pixels scrolled per frame by auto-scroll. It is also the upper clamp in
	 * interpolateOutOfBoundsScroll, and minScrollStep is the lower one.
	 */
	private final int scrollStep = 25;
	private final int minScrollStep = 5;

	/**
	 * Alpha 127 of 255 draws the drag bitmap at about half opacity.
	 */
	Paint shadowPaint = null;

	/**
	 * Adapter position at the last selection change. clearView compares it with the final position
	 * to log a drag up or a drag down.
	 */
	int fromPosition = -1;
	/**
	 * Set by clearView so onChildDraw stops moving and drawing the item after release. The next
	 * selection clears it.
	 */
	private boolean dragFinished = false;
	/**
	 * Makes sure the preview bitmap is captured only once per drag.
	 */
	private boolean bitmapCaptured = false;

	private final int stateIdle = 0;
	private final int stateDragging = 1;
	private final int stateDropped = 2;

	public DragCallback(DragAdapter dragAdapter, Context context) {

		this.dragAdapter = dragAdapter;
		this.context = context;

		shadowPaint = new Paint();
		shadowPaint.setAlpha(127); // alpha 127

	}

	@Override
	public boolean isLongPressDragEnabled() {
		Logger.logVerbose(TAG, " >> Call isLongPressDragEnabled....");
		return true;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return resolveMovementFlags(recyclerView, viewHolder);
	}

	/**
	 * Dragging in any direction is allowed only when the holder permits it and the adapter has
	 * more than two items; with two items nothing can be dragged. Swipe flags are always 0.
	 */
	private int resolveMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		DragHolder holder = (DragHolder) viewHolder;
		int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP
				| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.END;
		if (!(holder.isDragEnabled() && recyclerView.getAdapter().getItemCount() > 2)) {
			dragFlags = 0;
		}
		int swipeFlags = 0;

		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// do nothing
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
		Logger.logVerbose(TAG, " >> getAnimationDuration called....");
		// Drag animations run 200 ms; other types, such as the settle after release, run 350 ms.
		if (animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG) {
			return 200;
		} else {
			return 350;
		}
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {


		// Items of different view types never swap, and returning false leaves the adapter
		// untouched.
		if (viewHolder.getItemViewType() != target.getItemViewType()) {
			Logger.logError(TAG, " >> onMove Call....false...");
			return false;
		}

		Logger.logVerbose(TAG, "onMove: src position : "
				+ viewHolder.getAdapterPosition() + " target position : "
				+ target.getAdapterPosition());

		// The adapter performs the actual move, and returning true tells ItemTouchHelper the swap
		// happened.
		dragAdapter.onItemMoved(viewHolder.getAdapterPosition(),
				target.getAdapterPosition());


		Logger.logVerbose(TAG, " >> onMove Call....true...");
		return true;

	}

	@Override
	public boolean canDropOver(RecyclerView recyclerView,
							   RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
		return true;
	}

	@Override
	public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets,
											int curX, int curY) {

		int itemViewHeight = selected.itemView.getHeight();
		int bottom = (int) selected.itemView.getTranslationY() + itemViewHeight;


		Logger.logVerbose(TAG, "chooseDropTarget: curY = " + curY + " / itemViewHeight = " + itemViewHeight + " / bottom = " + bottom +
				"/ getTranslationY = " + selected.itemView.getTranslationY()
				+ "/ Top = "
				+ selected.itemView.getTop());
		// The pointer's Y relative to the selected view's layout top. Negative means dragging up
		// and positive means dragging down; zero matches neither branch, so null is returned.
		int topOffset = curY - selected.itemView.getTop();
		// Pick the target farthest away in the drag direction
		RecyclerView.ViewHolder winner = null;
		int winnerScoreTop = -1;
		int winnerScoreBottom = -1;
		for (int i = 0, n = dropTargets.size(); i < n; i++) {
			RecyclerView.ViewHolder target = dropTargets.get(i);

			// Up: a target qualifies when it sits above the selected item and its top is still
			// below the pointer. The target whose top is farthest below the pointer wins.
			if (topOffset < 0) { // when draggin up
				int diff = (target.itemView.getTop() - curY);
				if (diff > 0) {
					if (target.itemView.getTop() < selected.itemView.getTop()) {
						int dist = Math.abs(diff);
						if (dist > winnerScoreTop) {
							winnerScoreTop = dist;
							winner = target;
						}

					}
				}
			}

			// Down: bottom is the selected view's translation plus its height. A target lower than
			// the selected item qualifies when its bottom, or half its bottom if it is the
			// adapter's drag position, lies above that value. The largest gap wins. Example:
			// bottom 900 with target bottoms 700 and 800 gives gaps 200 and 100, so the 700 target
			// wins.
			if (topOffset > 0) {
				float diff;
				if (target.getAdapterPosition() == dragAdapter.getDragPosition()) {
					diff = (target.itemView.getBottom() / 2)
							- (bottom);
				} else {
					diff = target.itemView.getBottom()
							- (bottom);
				}

				Logger.logVerbose(TAG, "chooseDropTarget: position ="
						+ target.getAdapterPosition() + " / bottom = "
						+ bottom
						+ " / tagetBottom = "
						+ target.itemView.getBottom() + "/ diff = "
						+ diff);
				if (diff < 0) {
					if (target.itemView.getBottom() > selected.itemView
							.getBottom()) {
						int dist = Math.abs((int) diff);
						if (dist > winnerScoreBottom) {
							winnerScoreBottom = dist;
							winner = target;

						}
					}
				}

			}

		}

		Logger.logVerbose(TAG,
				"chooseDropTarget: winner ? "
						+ (winner == null ? "null" : winner
						.getAdapterPosition()));

		// Null means no swap on this frame.
		return winner;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		super.onSelectedChanged(viewHolder, actionState);
		// On release ItemTouchHelper passes a null holder, so this returns before any state is
		// reset.
		if (viewHolder == null) {
			Logger.logError(TAG, "onSelectedChanged: viewHolder is null with " + actionState);
			return;
		}

		// Only the start of a drag notifies the item.
		if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
			int position = viewHolder.getAdapterPosition();
			((DragItem) viewHolder).onDragSelected(context, position);

		}else if ( actionState == ItemTouchHelper.ACTION_STATE_IDLE ){
			Logger.logVerbose(TAG,"onSelectedChanged: action state idle.....");
		}
		// Each non-null selection resets the drag flags, records the start position and schedules
		// a list refresh.
		dragFinished = false;
		bitmapCaptured = false;
		fromPosition = viewHolder.getAdapterPosition();
		// If the item view is detached its parent is null, and the scheduled refresh then does
		// nothing.
		scheduleLayoutRefresh( (RecyclerView)viewHolder.itemView.getParent(),viewHolder);

	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		Logger.logVerbose(TAG, "clearView: viewHolder clear " + viewHolder.getAdapterPosition());

		DragItem dragItem = (DragItem) viewHolder;

		// A smaller final position logs a drag up. Anything else, including no move at all, logs a
		// drag down.
		if ( fromPosition > viewHolder.getAdapterPosition() ){
			StatLogger.logClick(NClicks.WRITING_IMAGE_DRAGUP);
		}else{
			StatLogger.logClick(NClicks.WRITING_IMAGE_DRAGDOWN);

		}


		dragItem.onDragCleared(context, viewHolder.getAdapterPosition());

		scheduleLayoutRefresh(recyclerView,viewHolder);

		// Stops onChildDraw from moving the view during the settle animation and drops the
		// captured bitmap.
		dragFinished = true;
		dragBitmap = null;

	}

	/**
	 * Snapshot of the dragged preview, drawn on each frame of the drag. bitmapOffsetX centres it
	 * horizontally on the screen.
	 */
	Bitmap dragBitmap = null;
	int bitmapOffsetX = 0;

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
							int actionState, boolean isCurrentlyActive) {

		// super applies the default translation first, and the code below may override it.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);


		if (!dragFinished) {
			if (!bitmapCaptured) {
				// Captured on the first frame with vertical movement, at the dragging image view's
				// current size. The list is scrolled to the item once at that point.
				if (dY != 0.0f) {
					bitmapCaptured = true;
					PostItemViewHolder holder = (PostItemViewHolder) viewHolder;
					Drawable drawable = holder
							.getPostItemImageViewDragging()
							.getDrawable();
					int w = holder
							.getPostItemImageViewDragging()
							.getWidth();
					dragBitmap = DisplayUtil.drawableToBitmap(drawable,
							w, holder
									.getPostItemImageViewDragging()
									.getHeight());
					bitmapOffsetX = (ScreenUtils
							.getScreenWidth() - w) / 2;
					recyclerView.scrollToPosition(viewHolder.getAdapterPosition());
				}

			}

			// Size tag written by the holder's bindLayout while dragging. Without it, or without
			// the bitmap, the default translation from super stays.
			int[] size = (int[]) viewHolder.itemView.getTag(viewHolder.itemView.getId());

			if (size != null && dragBitmap != null) {
				float[] pos = dragAdapter.getTouchPoint();
				// Centres the item on the touch X. startY combines the touch Y, pos[2], dY and
				// half the preview height. This only happens while the item's bottom is below the
				// top edge.
				float startX = pos[0] - viewHolder.itemView.getWidth() / 2;

				if ( viewHolder.itemView.getBottom() > 0 ) {
					Logger.logVerbose(TAG," >> X = " + pos[0] + " / Y = " + pos[1] + " / TOP = " + pos[2] + " / dY =" + dY );
					float startY = pos[1] - pos[2] + dY - size[1] / 2;

					Logger.logVerbose(TAG, ">> onChildDraw startX =" + startX
							+ " / startY = " + startY);

					Logger.logVerbose(TAG, " >> 1. onChildDraw getTranslation Y = " + viewHolder.itemView.getTranslationY());

					viewHolder.itemView.setTranslationX(startX + dX);
					viewHolder.itemView.setTranslationY(startY);

					Logger.logVerbose(TAG, " >>>> 2. onChildDraw getTranslation Y = " + viewHolder.itemView.getTranslationY());


					// Drawn at the view's layout top, not its translated position, at the
					// screen-centred X offset.
					c.drawBitmap(dragBitmap, bitmapOffsetX, viewHolder.itemView.getTop(), shadowPaint);
					Logger.logVerbose(TAG, " >> ViewHolder Bottom = " + viewHolder.itemView.getBottom() + "/ RecyclerView height=" + recyclerView.getHeight() + " / Recy bottom = " + recyclerView.getBottom() + " / Bottom 2 = " + (viewHolder.itemView.getTranslationY() + viewHolder.itemView.getHeight()));


					// auto scroll
					if (pos[2] < 0 && viewHolder.itemView.getTranslationY() + size[1] / 2 + viewHolder.itemView.getHeight() > recyclerView.getHeight()) {
						Logger.logVerbose(TAG, " >> Force scroll by " + (viewHolder.itemView.getTranslationY() + viewHolder.itemView.getHeight()));
						// Runs every frame while pos[2] is negative and the translated item plus
						// half the preview height extends past the list's height.
						recyclerView.scrollBy(0, scrollStep);
					}
				}
			}

		} // end of !dragFinished

	}

	@Override
	public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize,
											long msSinceStartScroll) {
		// clamp the scroll offset between minScrollStep and scrollStep in either direction

		int interpolateOffset = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);

		// Example: a default offset of 40 becomes 25, -40 becomes -25, and 3 becomes 5.
		if (Math.abs(interpolateOffset) > scrollStep) {
			if (interpolateOffset > 0) {
				interpolateOffset = scrollStep;
			} else {
				interpolateOffset = -scrollStep;
			}
		} else {
			if (Math.abs(interpolateOffset) < minScrollStep) {
				if (interpolateOffset > 0) {
					interpolateOffset = minScrollStep;
				} else {
					interpolateOffset = -minScrollStep;
				}
			}

		}
		return interpolateOffset;
	}

	/**
	 * Posts after 10 ms on a new Handler bound to the calling thread's looper. If the list is
	 * computing layout, it reposts itself until it is not, then refreshes the whole adapter.
	 */
	private void scheduleLayoutRefresh(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recyclerView != null && viewHolder != null ) {


					// RecyclerView throws if the adapter is notified during layout computation, so
					// the refresh is retried instead.
					if ( recyclerView.isComputingLayout() ){
						Logger.logVerbose(TAG,"run: isComputingLayout!!!");
						scheduleLayoutRefresh(recyclerView,viewHolder);
					}else{
						Logger.logVerbose(TAG,"run: notifyDatasetChanged!!!");

						((PostListAdapter) dragAdapter).notifyDataSetChanged();

					}

				}
			}
		}, 10);
	}
}
