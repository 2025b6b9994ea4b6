/*
 * Shows one animated sticker over the view, lets the user select, move, rotate, scale, corner-warp
 * and remove it, and reports selection changes to a listener. A put call decodes the first frame
 * at once and wraps it in a GifSticker, then a background thread decodes the other frames.
 * postFrames hands those frames back to the UI thread, and startFrameAnimation then starts a
 * self-reposting runnable that cycles frameCurrentIndex. Touches enter through handleTouchEvent,
 * which feeds four detectors whose listeners change the sticker according to mode, stickerFlag and
 * the tracked touch point. onDraw paints the current frame and, while selected, a border plus
 * either handle icons or corner circles.
 */
package com.naver.android.pholar.sticker.gifsticker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.sticker.StickerConstants;
import com.naver.android.pholar.sticker.gesture.MoveDetector;
import com.naver.android.pholar.sticker.gesture.RotationDetector;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;

public class GifStickerView
  extends View
{
  private final int MODE_MOVE = 1;
  private final int MODE_NONE = 0;
  private final int MODE_TRANSFORM = 2;
  /**
   * Hit radius of 19 dp around each corner, used by onDown and onSingleTapUp to decide whether a
   * touch lands on a handle.
   */
  private final float touchRadius;
  private Paint borderPaint = new Paint();
  private final String borderColor = "#B3FFFFFF";
  private Context context;
  private ScaleGestureDetector detectorScale;
  /**
   * Stays 0 until every frame is loaded and is reset by clearSticker, so the runnable only cycles
   * once the whole frame list exists.
   */
  public int frameCount;
  /**
   * Index into sticker.frames read by onDraw; it stays 0 until startFrameAnimation runs, when only
   * the first frame is present.
   */
  private int frameCurrentIndex;
  private Handler handler;
  /**
   * Handle icons decoded once in the constructor: imgEdit1 is drawn at the left-top corner,
   * imgEdit2 at right-top and imgEdit3 at left-bottom.
   */
  private Bitmap imgEdit1;
  private Bitmap imgEdit2;
  private Bitmap imgEdit3;
  /**
   * MODE_NONE drags the whole sticker, MODE_MOVE rotates and scales by dragging from the
   * left-bottom handle, MODE_TRANSFORM moves single corners.
   */
  private int mode = MODE_NONE;
  private MoveDetector moveDetector;
  private GestureDetector panDetector;
  private Paint paint;
  // Advances to the next frame every 70 ms while frames are available.
  private Runnable runnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (GifStickerView.this.frameCount > 0)
      {
        GifStickerView.this.frameCurrentIndex += 1;
        // Wraps around, for example with 5 frames index 4 becomes 5 % 5 = 0.
        GifStickerView.this.frameCurrentIndex = GifStickerView.this.frameCurrentIndex % GifStickerView.this.frameCount;
        GifStickerView.this.invalidate();
        // Reposts itself, so the loop runs until clearSticker or removeSticker removes the
        // callback.
        GifStickerView.this.postDelayed(GifStickerView.this.runnable, 70L);
      }
    }
  };
  private RotationDetector rotationDetector;
  public GifSticker sticker;
  public boolean stickerFlag;
  /**
   * A no-op default, so the callbacks can be called before setOnChangeStickerStatusListener is
   * used.
   */
  private OnChangeStickerStatusListener stickerListener = new OnChangeStickerStatusListener()
  {
    @Override
    public void onStickerDeselected() {}
    
    @Override
    public void onStickerRemoved() {}
    
    @Override
    public void onStickerSelected() {}
  };
  /**
   * Corner held in MODE_TRANSFORM: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom, -1
   * none; passed to moveCorner on each move.
   */
  private int touchingHandleIndex = -1;
  /**
   * Finger position set on down and then advanced by MoveDetector deltas rather than read from
   * later events.
   */
  private float touchingX;
  private float touchingY;
  
  public GifStickerView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public GifStickerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.paint = new Paint();
    this.touchRadius = DisplayUtil.dpToPx(19.0F);
    this.context = context;
    initGesture();
    readEditImg();
    this.stickerFlag = false;
    this.frameCurrentIndex = 0;
    this.frameCount = 0;
  }
  
  private void initGesture()
  {
    this.detectorScale = new ScaleGestureDetector(this.context, new ScaleListener());
    this.rotationDetector = new RotationDetector(this.context, new RotationListener());
    this.moveDetector = new MoveDetector(this.context, new PanListener());
    this.panDetector = new GestureDetector(this.context, new GestureListener());
  }
  
  private void readEditImg()
  {
    this.imgEdit1 = BitmapFactory.decodeResource(getResources(), R.drawable.cam_stk_edit_1_nor);
    this.imgEdit2 = BitmapFactory.decodeResource(getResources(), R.drawable.cam_stk_edit_2_nor);
    this.imgEdit3 = BitmapFactory.decodeResource(getResources(), R.drawable.cam_stk_edit_3_nor);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.sticker == null) {
      return;
    }
    canvas.save();
    // Before the background frames arrive only index 0 exists, which is safe because
    // frameCurrentIndex stays 0 until the runnable is posted.
    canvas.drawBitmap(this.sticker.frames.get(this.frameCurrentIndex), this.sticker.matrix, this.sticker.paint);
    if (this.stickerFlag)
    {
      this.borderPaint.setColor(Color.parseColor(this.borderColor));
      this.borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      this.borderPaint.setStrokeWidth(DisplayUtil.dpToPx(1.0F));
      // The floats from getControlPoints are drawn as line segments, four floats (x0, y0, x1, y1)
      // per segment, as Canvas.drawLines reads them.
      canvas.drawLines(this.sticker.getControlPoints(), this.borderPaint);
      if (this.mode == MODE_TRANSFORM)
      {
        // Each corner gets a filled white 8 dp circle and then an outline of the same size, so the
        // stroke pass must follow the fill.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.WHITE);
        canvas.drawCircle(this.sticker.cornerLeftTop[0], this.sticker.cornerLeftTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        canvas.drawCircle(this.sticker.cornerRightTop[0], this.sticker.cornerRightTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        canvas.drawCircle(this.sticker.cornerRightBottom[0], this.sticker.cornerRightBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
        canvas.drawCircle(this.sticker.cornerLeftBottom[0], this.sticker.cornerLeftBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
        this.paint.setStrokeWidth(DisplayUtil.dpToPx(1.0F));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-2039584);
        canvas.drawCircle(this.sticker.cornerLeftTop[0], this.sticker.cornerLeftTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        canvas.drawCircle(this.sticker.cornerRightTop[0], this.sticker.cornerRightTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        canvas.drawCircle(this.sticker.cornerRightBottom[0], this.sticker.cornerRightBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
        canvas.drawCircle(this.sticker.cornerLeftBottom[0], this.sticker.cornerLeftBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
      }
      else
      {
        // The right-bottom corner gets no icon; the three icons match the tap actions in
        // onSingleTapUp and the drag handle in onDown.
        canvas.drawBitmap(this.imgEdit2, this.sticker.getHandleMatrix(this.sticker.cornerRightTop), null);
        canvas.drawBitmap(this.imgEdit1, this.sticker.getHandleMatrix(this.sticker.cornerLeftTop), null);
        canvas.drawBitmap(this.imgEdit3, this.sticker.getHandleMatrix(this.sticker.cornerLeftBottom), null);
      }
    }
    canvas.restore();
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    // Stops the frame runnable and drops the frames so the loop does not keep reposting on a
    // detached view.
    clearSticker();
    super.onDetachedFromWindow();
  }
  
  /**
   * Loads frames from the typed array mStickerId and returns their resource ids, or null when the
   * id is 0. The current sticker is cleared first, so a failed load still removes it.
   */
  public int[] putResourceSticker(GifStickerData.StickerInfo info)
  {
    clearSticker();
    final int[] frameIds = loadFramesResource(getResources(), info.mStickerId);
    if (frameIds != null)
    {
      // The first frame is decoded on the calling thread so the sticker appears at once, sized
      // against the view's current width and height.
      Bitmap frame = BitmapFactory.decodeResource(getResources(), frameIds[0]);
      this.sticker = new GifSticker(getWidth(), getHeight(), info.mTag, frame);
      this.stickerFlag = true;
      this.mode = MODE_NONE;
      invalidate();
      // Captured so postFrames can tell whether this sticker was replaced before the other frames
      // arrived.
      final GifSticker newSticker = this.sticker;
      new Thread()
      {
        @Override
        public void run()
        {
          final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
          int i = 1;
          // Starts at 1 because frame 0 is already in the sticker.
          while (i < frameIds.length)
          {
            Bitmap frame = BitmapFactory.decodeResource(GifStickerView.this.getResources(), frameIds[i]);
            frames.add(frame);
            i += 1;
          }
          GifStickerView.this.postFrames(newSticker, frames);
        }
      }.start();
    }
    else
    {
      Logger.logError("GifStickerView", "put sticker error");
    }
    return frameIds;
  }
  
  /** On the UI thread, adds the frames to the sticker and starts it, unless another sticker was put meanwhile. */
  private void postFrames(final GifSticker newSticker, final ArrayList<Bitmap> frames)
  {
    post(new Runnable()
    {
      @Override
      public void run()
      {
        // Identity check; after clearSticker the field is null, so frames for a cleared sticker
        // are also dropped.
        if (GifStickerView.this.sticker != newSticker) {
          return;
        }
        for (Bitmap frame : frames) {
          newSticker.frames.add(frame);
        }
        GifStickerView.this.startFrameAnimation();
      }
    });
  }

  public void startFrameAnimation()
  {
    // Called on the UI thread after all frames are added. frameCount is set only then, so
    // the runnable never indexes a frame that is not loaded yet; post() starts the loop on the
    // next UI pass.
    this.frameCount = this.sticker.frames.size();
    post(this.runnable);
  }
  
  /**
   * Loads frames from a downloaded folder and returns their file paths, or null when the category
   * has no stored directory or the folder is missing.
   */
  public String[] putFileSticker(GifStickerData.StickerInfo info, int attempt)
  {
    // mCategory minus 2 indexes PATH_PREF_KEYS, so file categories start at 2. Returns
    // null when no directory is stored for the category.
    int i = info.mCategory - 2;
    String stickerDir = PreferenceStore.getString(StickerConstants.PATH_PREF_KEYS[i]);
    if (stickerDir == null) {
      return null;
    }
    // The folder name is the index padded to three digits plus the tag, for example mIndex 7 and
    // tag "cat" give "<dir>/007_cat".
    final String[] framePaths = listFrameFiles(stickerDir + "/" + String.format("%03d", Integer.valueOf(info.mIndex)) + "_" + info.mTag);
    if (framePaths != null)
    {
      // Cleared only after the folder is found, so a missing folder leaves the current sticker in
      // place.
      clearSticker();
      Bitmap frame = decodeFrame(framePaths[0]);
      this.sticker = new GifSticker(getWidth(), getHeight(), info.mTag, frame);
      this.stickerFlag = true;
      this.mode = MODE_NONE;
      invalidate();
      final GifSticker newSticker = this.sticker;
      new Thread()
      {
        @Override
        public void run()
        {
          final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
          int i = 1;
          while (i < framePaths.length)
          {
            Bitmap frame = GifStickerView.this.decodeFrame(framePaths[i]);
            frames.add(frame);
            i += 1;
          }
          GifStickerView.this.postFrames(newSticker, frames);
        }
      }.start();
    }
    else
    {
      // When attempt is 0, a missing folder goes to handleMissingSticker. Otherwise it is only
      // logged. Both paths return null.
      if (attempt == 0)
      {
        StickerConstants.handleMissingSticker(info);
        invalidate();
        return null;
      }
      Logger.logError("GifStickerView", "put sticker error");
    }
    return framePaths;
  }
  
  public void removeSticker()
  {
    // Unlike clearSticker, this also notifies the listener.
    clearSticker();
    this.stickerListener.onStickerRemoved();
    // A second removeCallbacks and a redraw run 100 ms later.
    postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        GifStickerView.this.removeCallbacks(GifStickerView.this.runnable);
        GifStickerView.this.invalidate();
      }
    }, 100L);
  }
  
  /**
   * Resets all sticker and animation state without notifying the listener or invalidating; callers
   * redraw themselves.
   */
  public void clearSticker()
  {
    if (this.sticker != null)
    {
      this.sticker.clearFrames();
      this.sticker = null;
    }
    this.stickerFlag = false;
    this.frameCurrentIndex = 0;
    this.frameCount = 0;
    removeCallbacks(this.runnable);
  }
  
  /**
   * Redraws even when no sticker is present.
   */
  public void setStickerColor(int colorIndex)
  {
    if (this.sticker != null) {
      this.sticker.setColorIndex(colorIndex);
    }
    invalidate();
  }
  
  public void setStickerAlpha(int alpha)
  {
    if (this.sticker != null) {
      this.sticker.setAlpha(alpha);
    }
    invalidate();
  }
  
  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }
  
  private Bitmap decodeFrame(String path)
  {
    return BitmapFactory.decodeFile(path);
  }
  
  /**
   * Ratio of the finger's distance from the center to the left-bottom corner's distance from the
   * center. For example, a corner 100 px away and a finger at 120 px give 1.2. If the resulting
   * scale would drop below 0.1 it returns 1, so scale 0.12 with ratio 0.8 (0.096) leaves the size
   * unchanged.
   */
  private float getScaleRatio()
  {
    double cornerDistance = distance(this.sticker.cornerLeftBottom[0], this.sticker.cornerLeftBottom[1], this.sticker.center[0], this.sticker.center[1]);
    float ratio = (float)(distance(this.touchingX, this.touchingY, this.sticker.center[0], this.sticker.center[1]) / cornerDistance);
    if (this.sticker.scale * ratio < 0.1D) {
      return 1.0F;
    }
    return ratio;
  }
  
  /**
   * Angle between the center-to-corner and center-to-finger lines, from the difference of their
   * slope arctangents. Because atan only spans -90 to 90 degrees, 180 is added when the corner and
   * finger sit on opposite sides of the center horizontally. For example, corner offset (-100,
   * 100) gives atan(-1) = -45, finger offset (100, 100) gives 45, and the result is 180 - 45 - 45
   * = 90.
   */
  private float getRotateDegree()
  {
    float cornerX = this.sticker.cornerLeftBottom[0];
    float centerX = this.sticker.center[0];
    double cornerSlope = (this.sticker.cornerLeftBottom[1] - this.sticker.center[1]) / (cornerX - centerX);
    double touchSlope = (this.touchingY - this.sticker.center[1]) / (this.touchingX - this.sticker.center[0]);
    if ((this.sticker.cornerLeftBottom[0] - this.sticker.center[0]) * (this.touchingX - this.sticker.center[0]) < 0.0F)
    {
      return (float)Math.toDegrees(Math.toRadians(180.0D) + Math.atan(cornerSlope) - Math.atan(touchSlope));
    }
    return (float)Math.toDegrees(Math.atan(cornerSlope) - Math.atan(touchSlope));
  }
  
  /**
   * Euclidean distance; the parameters are reused as the coordinate differences.
   */
  private double distance(float x1, float y1, float x2, float y2)
  {
    x1 -= x2;
    y1 -= y2;
    return Math.sqrt(x1 * x1 + y1 * y1);
  }
  
  /**
   * Selects when the point is inside the sticker and deselects otherwise, firing the matching
   * callback each time, even if the state does not change.
   */
  private void inverse(float x, float y)
  {
    if ((this.sticker != null) && (this.sticker.containsPoint(x, y)))
    {
      this.stickerListener.onStickerSelected();
      this.stickerFlag = true;
      return;
    }
    this.stickerListener.onStickerDeselected();
    this.stickerFlag = false;
  }
  
  public void handleTouchEvent(MotionEvent event)
  {
    // The gesture detector runs first so onDown sets the mode before MoveDetector's onMove reads it
    // for the same event. The matrix is rebuilt once after all four detectors.
    this.panDetector.onTouchEvent(event);
    this.detectorScale.onTouchEvent(event);
    this.rotationDetector.onTouchEvent(event);
    this.moveDetector.onTouchEvent(event);
    if (this.sticker != null) {
      this.sticker.updateMatrix();
    }
    invalidate();
  }
  
  /**
   * Reads the drawable ids of a typed-array resource; entries that are not resources become 0.
   * Returns null for id 0, and the TypedArray is recycled after reading.
   */
  private int[] loadFramesResource(Resources resources, int arrayId)
  {
    if (arrayId == 0) {
      return null;
    }
    TypedArray typedArray = resources.obtainTypedArray(arrayId);
    int[] frameIds = new int[typedArray.length()];
    int i = 0;
    while (i < frameIds.length)
    {
      frameIds[i] = typedArray.getResourceId(i, 0);
      i += 1;
    }
    typedArray.recycle();
    return frameIds;
  }
  
  /**
   * File names are not read: the folder's entry count minus one sets how many paths are built,
   * named 0.png upward. For example, 6 entries give 0.png to 4.png. Returns null for a null path
   * or a non-directory.
   */
  private String[] listFrameFiles(String folderPath)
  {
    if (folderPath == null) {
      return null;
    }
    File folder = new File(folderPath);
    if (!folder.isDirectory()) {
      return null;
    }
    String[] framePaths = new String[folder.list().length - 1];
    int i = 0;
    while (i < folder.list().length - 1)
    {
      framePaths[i] = (folderPath + "/" + i + ".png");
      i += 1;
    }
    return framePaths;
  }
  
  public void setOnChangeStickerStatusListener(OnChangeStickerStatusListener listener)
  {
    this.stickerListener = listener;
  }
  
  private class GestureListener
    implements GestureDetector.OnGestureListener
  {
    private GestureListener() {}
    
    /**
     * Hit-tests the corners only while a sticker is selected and returns true in every case, so
     * the detector keeps delivering the gesture.
     */
    @Override
    public boolean onDown(MotionEvent event)
    {
      if (GifStickerView.this.stickerFlag)
      {
        double leftTopDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftTop[0], GifStickerView.this.sticker.cornerLeftTop[1], event.getX(), event.getY());
        double rightTopDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightTop[0], GifStickerView.this.sticker.cornerRightTop[1], event.getX(), event.getY());
        double rightBottomDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightBottom[0], GifStickerView.this.sticker.cornerRightBottom[1], event.getX(), event.getY());
        double leftBottomDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftBottom[0], GifStickerView.this.sticker.cornerLeftBottom[1], event.getX(), event.getY());
        if (GifStickerView.this.mode == MODE_TRANSFORM)
        {
          // The nearest corner within touchRadius is chosen; on equal distances the if chain
          // prefers left-top, right-top, right-bottom, then left-bottom.
          double min = Math.min(Math.min(leftTopDistance, rightTopDistance), Math.min(rightBottomDistance, leftBottomDistance));
          if (min <= GifStickerView.this.touchRadius)
          {
            GifStickerView.this.touchingX = event.getX();
            GifStickerView.this.touchingY = event.getY();
            if (min == leftTopDistance)
            {
              GifStickerView.this.touchingHandleIndex = 0;
              return true;
            }
            if (min == rightTopDistance)
            {
              GifStickerView.this.touchingHandleIndex = 1;
              return true;
            }
            if (min == rightBottomDistance)
            {
              GifStickerView.this.touchingHandleIndex = 2;
              return true;
            }
            if (min == leftBottomDistance)
            {
              GifStickerView.this.touchingHandleIndex = 3;
              return true;
            }
          }
          else
          {
            // A down away from every corner marks no corner held; the mode stays MODE_TRANSFORM.
            GifStickerView.this.touchingHandleIndex = -1;
            return true;
          }
        }
        else
        {
          // Outside MODE_TRANSFORM only the left-bottom handle starts MODE_MOVE and records the
          // start point for getRotateDegree and getScaleRatio; any other down resets to MODE_NONE
          // so a drag moves the sticker.
          if (leftBottomDistance <= GifStickerView.this.touchRadius)
          {
            GifStickerView.this.mode = MODE_MOVE;
            GifStickerView.this.touchingX = event.getX();
            GifStickerView.this.touchingY = event.getY();
            return true;
          }
          GifStickerView.this.mode = MODE_NONE;
          return true;
        }
      }
      return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      return false;
    }
    
    @Override
    public void onLongPress(MotionEvent event) {}
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      return true;
    }
    
    @Override
    public void onShowPress(MotionEvent event) {}
    
    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
      // With nothing selected, a tap can only select a sticker under the finger.
      if (!GifStickerView.this.stickerFlag)
      {
        GifStickerView.this.inverse(event.getX(), event.getY());
      }
      else
      {
        double leftTopDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftTop[0], GifStickerView.this.sticker.cornerLeftTop[1], event.getX(), event.getY());
        double rightTopDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightTop[0], GifStickerView.this.sticker.cornerRightTop[1], event.getX(), event.getY());
        double rightBottomDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightBottom[0], GifStickerView.this.sticker.cornerRightBottom[1], event.getX(), event.getY());
        double leftBottomDistance = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftBottom[0], GifStickerView.this.sticker.cornerLeftBottom[1], event.getX(), event.getY());
        if (GifStickerView.this.mode == MODE_TRANSFORM)
        {
          // In MODE_TRANSFORM a tap away from all corners returns to MODE_NONE, while a tap on a
          // corner keeps the mode.
          if ((leftTopDistance > GifStickerView.this.touchRadius) && (rightTopDistance > GifStickerView.this.touchRadius) && (rightBottomDistance > GifStickerView.this.touchRadius) && (leftBottomDistance > GifStickerView.this.touchRadius)) {
            GifStickerView.this.mode = MODE_NONE;
          }
        }
        else if (leftBottomDistance > GifStickerView.this.touchRadius)
        {
          // Taps on the left-bottom drag handle do nothing; left-top removes the sticker,
          // right-top enters MODE_TRANSFORM, and elsewhere hit-tests, which may deselect.
          if (leftTopDistance <= GifStickerView.this.touchRadius) {
            GifStickerView.this.removeSticker();
          } else if (rightTopDistance <= GifStickerView.this.touchRadius) {
            GifStickerView.this.mode = MODE_TRANSFORM;
          } else {
            GifStickerView.this.inverse(event.getX(), event.getY());
          }
        }
      }
      return true;
    }
  }
  
  private class PanListener
    extends MoveDetector.MoveListener
  {
    private PanListener() {}
    
    @Override
    public boolean onMove(MoveDetector detector)
    {
      if ((GifStickerView.this.sticker != null) && (GifStickerView.this.stickerFlag))
      {
        switch (GifStickerView.this.mode)
        {
        case MODE_NONE:
          // Translates by the drag delta, passing the view size to moveWithinBounds.
          GifStickerView.this.sticker.moveWithinBounds(detector.getMoveDelta(), GifStickerView.this.getWidth(), GifStickerView.this.getHeight());
          break;
        case MODE_MOVE:
          GifStickerView.this.touchingX = GifStickerView.this.touchingX + detector.getMoveDelta().x;
          // The point is advanced before rotateBy and scaleBy so both measure against the finger's
          // new position, rotation first.
          GifStickerView.this.touchingY = GifStickerView.this.touchingY + detector.getMoveDelta().y;
          GifStickerView.this.sticker.rotateBy(GifStickerView.this.getRotateDegree());
          GifStickerView.this.sticker.scaleBy(GifStickerView.this.getScaleRatio());
          break;
        case MODE_TRANSFORM:
          GifStickerView.this.touchingX = GifStickerView.this.touchingX + detector.getMoveDelta().x;
          GifStickerView.this.touchingY = GifStickerView.this.touchingY + detector.getMoveDelta().y;
          // moveCorner receives the absolute tracked position, not the delta, along with the held
          // corner index.
          GifStickerView.this.sticker.moveCorner(GifStickerView.this.touchingX, GifStickerView.this.touchingY, GifStickerView.this.touchingHandleIndex);
          break;
        default:
          break;
        }
      }
      return true;
    }
  }
  
  private class RotationListener
    extends RotationDetector.RotationGestureListener
  {
    private RotationListener() {}
    
    @Override
    public boolean onRotate(RotationDetector detector)
    {
      // Two-finger rotation is ignored in MODE_TRANSFORM and while the sticker is not selected.
      if ((GifStickerView.this.sticker != null) && (GifStickerView.this.mode != MODE_TRANSFORM) && (GifStickerView.this.stickerFlag)) {
        GifStickerView.this.sticker.rotateBy(detector.getRotationDelta());
      }
      return true;
    }
  }
  
  private class ScaleListener
    extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {
    private ScaleListener() {}
    
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      // Pinch scaling follows the same guard as rotation, so corner warping is not mixed with
      // uniform scaling.
      if ((GifStickerView.this.sticker != null) && (GifStickerView.this.mode != MODE_TRANSFORM) && (GifStickerView.this.stickerFlag)) {
        GifStickerView.this.sticker.scaleBy(detector.getScaleFactor());
      }
      return true;
    }
  }
  
  /**
   * Callbacks fired from inverse and removeSticker; onStickerSelected can fire again for a tap
   * inside an already selected sticker away from its handles.
   */
  public interface OnChangeStickerStatusListener
  {
    void onStickerDeselected();
    
    void onStickerRemoved();
    
    void onStickerSelected();
  }
}
