/*
 * Draws up to five stickers over the image and lets the user select, move, rotate, scale, recolour
 * and delete them by touch. A sticker's bitmaps come from app resources, from downloaded PNG
 * files, or from a bitmap rendered from the user's nickname. Missing bitmaps and matrices are
 * filled in just before each draw. The caller passes each touch to handleTouch, which runs four
 * detectors whose listeners change the shared selectedSticker according to the current mode, then
 * refreshes its matrices and redraws. Adding, removing and selection changes are reported to an
 * optional Handler as message 300 carrying the selected sticker.
 */
package com.naver.android.pholar.sticker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.sticker.StickerConstants;
import com.naver.android.pholar.sticker.gesture.MoveDetector;
import com.naver.android.pholar.sticker.gesture.RotationDetector;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StickerView extends ImageView {
	private Context context;
	/**
	 * ARGB string parsed on every draw for the outline of the selected sticker.
	 */
	private final String borderColorHex = "#B3FFFFFF";
	
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private RotationDetector rotationDetector;
	private MoveDetector moveDetector;
	
	// modeMove: drag the sticker, modeRotate: drag the bottom-left handle, modeScale: drag single corners
	private final int modeMove = 0, modeRotate = 1, modeScale = 2;
	/**
	 * The touch listeners share this value: onDown and onSingleTapUp change it, and onMove,
	 * onScale and onRotate read it to decide what a gesture does.
	 */
	private int mode = modeMove;
	
	private Bitmap deleteHandleBitmap, rotateHandleBitmap, scaleHandleBitmap;
	private Paint strokePaint = new Paint();
	private Paint fillPaint = new Paint();
	/**
	 * A touch counts as hitting a corner handle when it falls within this distance of that corner.
	 */
	private final float touchRadius = DisplayUtil.dpToPx(19);
	
	/**
	 * Compared with each sticker's dataKey to tell the user's own name sticker apart from others;
	 * a null value starts the lookup in the constructor.
	 */
	private String nickname = LoginSession.getInstance().getNickname();

	/**
	 * Corner dragged in scale mode: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1
	 * for none.
	 */
	private int activeHandle = -1;
	/**
	 * Running finger position during a handle drag: set in onDown, then advanced by each move
	 * delta, because MoveDetector reports only deltas.
	 */
	private float touchX, touchY;
	
	private Handler eventHandler;

	public Sticker selectedSticker;
	/**
	 * List order is drawing order, so the last sticker is on top; selectStickerAt searches from
	 * the end for that reason.
	 */
	public List<Sticker> stickers = new ArrayList<Sticker>();

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// With no cached nickname, the profile is fetched once. Success stores the nickname in the
		// session, and any parse failure or network error falls back to "PHOLAR". Until the reply
		// arrives, nickname stays null and name stickers are not laid out.
		if (nickname == null) {
			AuthJsonRequest req = new AuthJsonRequest(
					PholarApiUrls.tagInfoUrl(LoginSession.getInstance().getToken()), 
					null, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// "result" is read before the status is checked, so a reply
								// without it ends in the catch fallback.
								JSONObject result = response.getJSONObject("result");
								if("success".equals(response.getString("resultStatus"))) {
									JSONObject profile = result.getJSONObject("profile");
									nickname = profile.getString("nickname");
									LoginSession.getInstance().setNickname(nickname);
								}
							} catch (Exception e) {
								nickname = "PHOLAR";
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							nickname = "PHOLAR";
						}
					}
			);
			req.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
			VolleyManager.getRequestQueue().add(req);
		}
		
		gestureDetector = new GestureDetector(context, new GestureHandler());
		scaleDetector = new ScaleGestureDetector(context, new ScaleHandler());
		rotationDetector = new RotationDetector(context, new RotateHandler());
		moveDetector = new MoveDetector(context, new MoveHandler());
		// The three handle icons are decoded once and reused on every draw.
		BitmapDrawable d = (BitmapDrawable)context.getResources().getDrawable(R.drawable.cam_stk_edit_1_nor);
		deleteHandleBitmap = d.getBitmap();
		d = (BitmapDrawable)context.getResources().getDrawable(R.drawable.cam_stk_edit_2_nor);
		rotateHandleBitmap = d.getBitmap();
		d = (BitmapDrawable)context.getResources().getDrawable(R.drawable.cam_stk_edit_3_nor);
		scaleHandleBitmap = d.getBitmap();
	}
	
	public void setHandler (Handler handler) {
		eventHandler = handler;
	}

	/**
	 * Forgets the selection and any handle drag, e.g. after stickers was replaced, so no handles
	 * are drawn until a sticker is touched again.
	 */
	public void reset() {
		selectedSticker = null;
		activeHandle = -1;
		mode = modeMove;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (stickers.isEmpty()) 
			return;
		
		canvas.save();
		
		// Runs before drawing so stickers added with only ids or paths get their bitmaps and first
		// layout at the current view size.
		prepareStickerBitmaps();
		for (Sticker s: stickers) {
			// Stickers that are still without a bitmap, such as another user's name sticker, are
			// skipped.
			if (s.bitmap != null && s.matrix != null) {
				// The user's own name sticker draws its bitmap through matrix2 with shadowPaint as
				// a shadow. Other stickers use bitmapAlt as the shadow layer. The main bitmap is
				// always drawn last, on top of its shadow.
				if(nickname != null && nickname.equals(s.dataKey))
					canvas.drawBitmap(s.bitmap, s.matrix2, s.shadowPaint);
				else if (s.bitmapAlt != null)
					canvas.drawBitmap(s.bitmapAlt, s.matrix, s.shadowPaint);
				canvas.drawBitmap(s.bitmap, s.matrix, s.paint);
			}
		}
		
		if (selectedSticker != null) {
			
			strokePaint.setColor(Color.parseColor(borderColorHex));
			strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStrokeWidth(DisplayUtil.spToPx(1));
			
			// getPolygonPoints supplies the outline as pairs of segment endpoints, the form
			// drawLines expects.
			canvas.drawLines(selectedSticker.getPolygonPoints(), strokePaint);
			
			// Scale mode shows four corner dots: a white fill, then a light grey ring over it.
			// Other modes show three icons instead.
			if (mode == modeScale) {
				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setColor(Color.WHITE);
				
				canvas.drawCircle(selectedSticker.topLeftCorner[0], selectedSticker.topLeftCorner[1], DisplayUtil.spToPx(8), fillPaint);
				canvas.drawCircle(selectedSticker.topRightCorner[0], selectedSticker.topRightCorner[1], DisplayUtil.spToPx(8), fillPaint);
				canvas.drawCircle(selectedSticker.bottomRightCorner[0], selectedSticker.bottomRightCorner[1], DisplayUtil.spToPx(8), fillPaint);
				canvas.drawCircle(selectedSticker.bottomLeftCorner[0], selectedSticker.bottomLeftCorner[1], DisplayUtil.spToPx(8), fillPaint);
				
				fillPaint.setStrokeWidth(DisplayUtil.spToPx(1));
				fillPaint.setStyle(Paint.Style.STROKE);
				fillPaint.setColor(0xffe0e0e0);
				
				canvas.drawCircle(selectedSticker.topLeftCorner[0], selectedSticker.topLeftCorner[1], DisplayUtil.spToPx(8), fillPaint);
				canvas.drawCircle(selectedSticker.topRightCorner[0], selectedSticker.topRightCorner[1], DisplayUtil.spToPx(8), fillPaint);
				canvas.drawCircle(selectedSticker.bottomRightCorner[0], selectedSticker.bottomRightCorner[1], DisplayUtil.spToPx(8), fillPaint);
				canvas.drawCircle(selectedSticker.bottomLeftCorner[0], selectedSticker.bottomLeftCorner[1], DisplayUtil.spToPx(8), fillPaint);
			} else {
				// Icon positions match the tap logic: touching top-right enters scale mode,
				// top-left deletes, and dragging bottom-left rotates and resizes.
				canvas.drawBitmap(rotateHandleBitmap, selectedSticker.buildHandleMatrix(selectedSticker.topRightCorner), null);
				canvas.drawBitmap(deleteHandleBitmap, selectedSticker.buildHandleMatrix(selectedSticker.topLeftCorner), null);
				canvas.drawBitmap(scaleHandleBitmap, selectedSticker.buildHandleMatrix(selectedSticker.bottomLeftCorner), null);
			}
		}
		canvas.restore();
	}
	
	public void prepareStickerBitmaps() {
		for (Sticker s: stickers) {
			if (s.bitmap == null) {
				// Non-zero ids are decoded as drawable resources for the main and shadow bitmaps.
				// Otherwise, label and extraData are file paths. When neither is set, the sticker
				// is a name sticker.
				if(s.zOrder != 0 && s.typeId != 0) {
					s.bitmap = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), s.zOrder);
					s.bitmapAlt = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), s.typeId);
				} else {
					if(s.label != null && s.extraData != null) {
						s.bitmap = BitmapFactory.decodeFile(s.label);
						s.bitmapAlt = BitmapFactory.decodeFile(s.extraData);
					} else {
						// a name sticker of another user is neither rendered nor laid out
						if (nickname == null || !nickname.equals(s.dataKey)) continue;
						s.bitmap = renderNicknameBitmap(nickname);
					}
				}
			}
			// Layout happens only once per sticker, the first time its matrix is missing, using
			// the view's current size.
			if(s.matrix == null) s.layout(getWidth(), getHeight());
		}
	}
	
	/**
	 * Returns null when five stickers already exist or the info is null. A "name" tag renders the
	 * nickname. Other tags load mStickerId and mShadowId as resource ids, and those ids are
	 * returned.
	 */
	public int[] addSticker (StickerData.StickerInfo sticker) {
		if(stickers.size() >= 5 || sticker == null) return null;
		selectedSticker = new Sticker();
		if("name".equals(sticker.mTag)) {
			selectedSticker.bitmap = renderNicknameBitmap(nickname);
			selectedSticker.dataKey = nickname;
		} else {
			selectedSticker.zOrder = sticker.mStickerId;
			selectedSticker.typeId = sticker.mShadowId;
			selectedSticker.bitmap = loadResourceBitmap(selectedSticker.zOrder);
			selectedSticker.bitmapAlt = loadResourceBitmap(selectedSticker.typeId);
			selectedSticker.dataKey = sticker.mTag;
		}
		selectedSticker.layerIndex = sticker.mCategory;

		stickers.add(selectedSticker);
		
		// The new sticker becomes the selection and starts in move mode, so the next drag moves
		// it.
		mode = modeMove;
		
		notifyStickerChanged();
		invalidate();
		
		return new int[]{selectedSticker.zOrder, selectedSticker.typeId};
	}

	public String[] addStickerFromFiles (StickerData.StickerInfo info, int retryCount) {
		// The download directory's preference key is chosen by category minus 3; for example,
		// category 4 uses downloadPathKeys[1].
		int idx = info.mCategory - 3;
		if(stickers.size() >= 5 || idx >= StickerConstants.downloadPathKeys.length)
			return null;
		String dir = PreferenceStore.getString(StickerConstants.downloadPathKeys[idx]);
		if(dir == null) return null;
		selectedSticker = new Sticker();
		// The file index is zero-padded to three digits, e.g. index 7 with tag "star" gives
		// dir/007_star.png; the shadow file is dir/007_star_s.png.
		selectedSticker.label = dir + "/" + String.format("%03d", info.mIndex) + "_" + info.mTag + ".png";
		selectedSticker.bitmap = decodeBitmapFile(selectedSticker.label);

		// If the main file is missing on the first attempt, a download is requested and nothing is
		// added. With a non-zero retryCount, the sticker is added even if its bitmap is still
		// null.
		if(selectedSticker.bitmap == null && retryCount == 0) {
			StickerConstants.requestDownload(info);
			return null;
		}
		selectedSticker.extraData = dir + "/" + String.format("%03d", info.mIndex) + "_" + info.mTag + "_s.png";
		selectedSticker.bitmapAlt = decodeBitmapFile(selectedSticker.extraData);
		selectedSticker.dataKey = info.mTag;
		selectedSticker.layerIndex = info.mCategory;

		stickers.add(selectedSticker);

		mode = modeMove;

		notifyStickerChanged();
		invalidate();

		return new String[]{selectedSticker.label, selectedSticker.extraData};
	}

	public void removeSticker (int stickerIndex) {
		// An out-of-range index, such as -1 from indexOf, removes nothing, but the view still
		// redraws.
		if (stickers.size() > stickerIndex && stickerIndex > -1) {
			stickers.remove(stickerIndex);
			selectedSticker = null;
			notifyStickerChanged();
		}
		invalidate();
	}
	
	/**
	 * These setters act only on the selected sticker; with no selection they just redraw.
	 */
	public void setStickerColor (int hexColor) {
		if (selectedSticker != null)
			selectedSticker.setColorIndex(hexColor);
		invalidate();
	}
	
	public void setStickerAlpha (int alpha) {
		if (selectedSticker != null)
			selectedSticker.setAlpha(alpha);
		invalidate();
	}
	
	public void setShadow (int hexColor) {
		if(selectedSticker != null) {
			// The given value is passed straight to setBorderAlpha.
			selectedSticker.setBorderAlpha(hexColor);
		}
		invalidate();
	}
	
	private void notifyStickerChanged () {
		if (eventHandler != null) {
			// obj is null when the selection has just been cleared.
			Message msg = new Message();
			msg.what = 300;
			msg.obj = selectedSticker;
			eventHandler.sendMessage(msg);
		}
	}
	
	
	private class GestureHandler implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// onDown measures the distance from the touch to each corner of the selected sticker.
			if(selectedSticker != null) {
				double l1 = distance(selectedSticker.topLeftCorner[0], selectedSticker.topLeftCorner[1], e.getX(), e.getY()),
						l2 = distance(selectedSticker.topRightCorner[0], selectedSticker.topRightCorner[1], e.getX(), e.getY()),
						l3 = distance(selectedSticker.bottomRightCorner[0], selectedSticker.bottomRightCorner[1], e.getX(), e.getY()),
						l4 = distance(selectedSticker.bottomLeftCorner[0], selectedSticker.bottomLeftCorner[1], e.getX(), e.getY());
				// In scale mode the nearest corner within reach becomes activeHandle, with ties
				// going to the earlier corner in the order 0 to 3. A touch away from all corners
				// gives -1.
				if (mode == modeScale) {
					double min = Math.min(Math.min(l1, l2), Math.min(l3, l4));
					if (min <= touchRadius) {
						touchX = e.getX();
						touchY = e.getY();
						if (min == l1) activeHandle = 0;
						else if (min == l2) activeHandle = 1;
						else if (min == l3) activeHandle = 2;
						else if (min == l4) activeHandle = 3;
					} else activeHandle = -1;
				} else {
					// Outside scale mode, pressing the bottom-left corner starts a rotate drag
					// from this point; any other press means the drag moves the sticker.
					if (l4 <= touchRadius) {
						mode = modeRotate;
						touchX = e.getX();
						touchY = e.getY();
					} else {
						mode = modeMove;
					}
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// With no selection, a tap selects the topmost sticker under it.
			if (selectedSticker == null) {
				selectStickerAt(e.getX(), e.getY());
			} else {
				double l1 = distance(selectedSticker.topLeftCorner[0], selectedSticker.topLeftCorner[1], e.getX(), e.getY()),
						l2 = distance(selectedSticker.topRightCorner[0], selectedSticker.topRightCorner[1], e.getX(), e.getY()),
						l3 = distance(selectedSticker.bottomRightCorner[0], selectedSticker.bottomRightCorner[1], e.getX(), e.getY()),
						l4 = distance(selectedSticker.bottomLeftCorner[0], selectedSticker.bottomLeftCorner[1], e.getX(), e.getY());
				if (mode == modeScale) {
					// In scale mode, tapping away from every corner returns to move mode.
					if (l1 > touchRadius && l2 > touchRadius && l3 > touchRadius && l4 > touchRadius)
						mode = modeMove;
				} else {
					// A tap on bottom-left does nothing, since that corner acts only through
					// dragging. Top-left deletes, top-right enters scale mode, and elsewhere the
					// selection is redone from the tap point, which may pick another sticker or
					// clear it.
					if (l4 <= touchRadius) {
					} else {
						if (l1 <= touchRadius) {
							removeSticker(stickers.indexOf(selectedSticker));
						} else if (l2 <= touchRadius) {
							mode = modeScale;
						} else {
							selectStickerAt(e.getX(), e.getY());
						}
					}
				}
			}
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Dragging is handled by MoveHandler, not here.
			return true;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
	}
	
	private class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener    {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Pinch scaling and two-finger rotation are ignored while corners are being dragged.
			if (selectedSticker != null && mode != modeScale) {
				selectedSticker.scale(detector.getScaleFactor());
			}
			return true;
        }
	}
	
	private class RotateHandler extends RotationDetector.RotationGestureListener {
		@Override
		public boolean onRotate(RotationDetector detector) {
			if (selectedSticker != null && mode != modeScale) {
				selectedSticker.rotate(detector.getRotationDelta());
			}
			return true;
		}
	}
	
	private class MoveHandler extends MoveDetector.MoveListener {
		@Override
		public boolean onMove(MoveDetector detector) {
			if (selectedSticker != null) {
				switch (mode) {
				case modeMove:
					selectedSticker.moveBy(detector.getMoveDelta(), getWidth(), getHeight());
					break;
				// The handle's old position is compared with the advanced finger position: the
				// sticker is turned by their angle around the centre, then scaled by their
				// distance ratio, so the handle follows the finger.
				case modeRotate:
					touchX += detector.getMoveDelta().x;
					touchY += detector.getMoveDelta().y;
					selectedSticker.rotate(getRotateDegree());
					selectedSticker.scale(getScaleRatio());
					break;
				case modeScale:
					touchX += detector.getMoveDelta().x;
					touchY += detector.getMoveDelta().y;
					// dragCorner receives -1 when the press missed every corner.
					selectedSticker.dragCorner(touchX, touchY, activeHandle);
					break;
				}
			}
			return true;
		}
	}
	
	private Bitmap decodeBitmapFile(String path) {
		return BitmapFactory.decodeFile(path);
	}
	
	private Bitmap loadResourceBitmap(int resid) {
		Drawable d = context.getResources().getDrawable(resid);
		Bitmap b = null;
		if(d != null) b = ((BitmapDrawable)d).getBitmap();
		return b;
	}
	
	/**
	 * A TextView with 15sp white text and 10dp padding is measured without limits, so it takes the
	 * text's natural size. Its drawing cache becomes the bitmap.
	 */
	private Bitmap renderNicknameBitmap(String name) {
		int padding = DisplayUtil.dpToPx(10);
		TextView nameview = new TextView(context);
    	nameview.setText(name);
    	nameview.setTextSize(15);
    	nameview.setTextColor(Color.WHITE);
    	nameview.setDrawingCacheEnabled(true);
    	nameview.setPadding(padding, padding, padding, padding);
    	nameview.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	nameview.layout(0, 0, nameview.getMeasuredWidth(), nameview.getMeasuredHeight());
    	nameview.buildDrawingCache();
    	return nameview.getDrawingCache();
	}
	
	// ratio of the touch point's distance from the centre to the bottom-left handle's distance
	private float getScaleRatio() {
		// Example: with the handle 100 px from the centre and the finger 150 px away, the ratio is
		// 1.5.
		double handleToCenter = distance(selectedSticker.bottomLeftCorner[0], selectedSticker.bottomLeftCorner[1], selectedSticker.center[0], selectedSticker.center[1]);
		float ratio = (float)(distance(touchX, touchY, selectedSticker.center[0], selectedSticker.center[1]) / handleToCenter);
		// A ratio that would take the sticker's scale below 0.1 is replaced by 1, so it stops
		// shrinking there; e.g. scale 0.08 after the ratio is refused.
		if (selectedSticker.scale * ratio < .1) ratio = 1;
		return ratio;
	}
	
	// angle between the bottom-left handle and the touch point, seen from the centre
	private float getRotateDegree() {
		// The slopes of the lines from the centre to the handle and to the finger are turned into
		// angles with atan.
		double m0 = (selectedSticker.bottomLeftCorner[1] - selectedSticker.center[1]) / (selectedSticker.bottomLeftCorner[0] - selectedSticker.center[0]);
		double m1 = (touchY - selectedSticker.center[1]) / (touchX - selectedSticker.center[0]);
		double angleRadian;
		// atan only covers -90 to 90 degrees, so 180 is added when the handle and the finger lie
		// on opposite horizontal sides of the centre. Example: handle offset (-1, 1) and finger
		// (1, 1) give 180 + (-45) - 45 = 90 degrees.
		if ((selectedSticker.bottomLeftCorner[0] - selectedSticker.center[0]) * (touchX - selectedSticker.center[0]) < 0) 
			angleRadian = Math.toRadians(180) + Math.atan(m0) - Math.atan(m1);
		else angleRadian = Math.atan(m0) - Math.atan(m1);
		return (float)Math.toDegrees(angleRadian);
	}
	
	private double distance(float x0, float y0, float x1, float y1) {
		float dx = x0 - x1;
		float dy = y0 - y1;
		return Math.sqrt((dx * dx) + (dy * dy));
	}
	
	// topmost sticker under the point wins
	private void selectStickerAt (float x, float y) {
		// Every call notifies the handler, whether a sticker was found or the selection was
		// cleared.
		int selectedIndex = -1;
		if (!stickers.isEmpty()) {
			for (int i = stickers.size() - 1; i >= 0; i--) {
				Sticker sticker = stickers.get(i);
				if (sticker.containsPoint(x, y)) {
					selectedIndex = i;
					selectedSticker = sticker;
					notifyStickerChanged();
					break;
				}
			}
		}
		if (selectedIndex < 0) {
			selectedSticker = null;
			notifyStickerChanged();
		}
	}
	
	public void handleTouch(MotionEvent event) {
		// Every event goes to all four detectors in this order, so onDown can set the mode and
		// touch origin before MoveHandler uses them.
		gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		rotationDetector.onTouchEvent(event);
		moveDetector.onTouchEvent(event);
		// The selected sticker's matrices are rebuilt after the detectors have changed it, and the
		// view redraws on every event.
		if (selectedSticker != null) selectedSticker.updateMatrices();
		
		invalidate();
	}
}
