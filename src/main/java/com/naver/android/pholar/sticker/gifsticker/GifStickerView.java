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
   * Hit radius for corner handles, 19 dp converted to pixels; a touch counts when its distance to
   * a corner is at most this.
   */
  private final float touchRadius;
  private Paint borderPaint = new Paint();
  private final String borderColor = "#B3FFFFFF";
  private Context context;
  private ScaleGestureDetector detectorScale;
  public int frameCount;
  private int frameCurrentIndex;
  private Handler handler;
  private Bitmap imgEdit1;
  private Bitmap imgEdit2;
  private Bitmap imgEdit3;
  /**
   * Mode values: 0 drags the whole sticker, 1 rotates and scales by dragging from the left-bottom
   * handle, 2 moves single corners. The code compares these literals, not the MODE_ constants.
   */
  private int mode = 0;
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
        // Wraps the index, e.g. with 4 frames index 3 goes to 0. The loop stops once clearSticker
        // sets frameCount to 0.
        GifStickerView.this.frameCurrentIndex = GifStickerView.this.frameCurrentIndex % GifStickerView.this.frameCount;
        GifStickerView.this.invalidate();
        GifStickerView.this.postDelayed(GifStickerView.this.runnable, 70L);
      }
    }
  };
  private RotationDetector rotationDetector;
  public GifSticker sticker;
  public boolean stickerFlag;
  /**
   * No-op default, so selection callbacks can fire before a listener is set.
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
  private int touchingHandleIndex = -1;
  private float touchingX;
  private float touchingY;
  
  public GifStickerView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public GifStickerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.paint = new Paint();
    this.touchRadius = DisplayUtil.dpToPx(19.0F);
    this.context = paramContext;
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
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    if (this.sticker == null) {
      return;
    }
    paramCanvas.save();
    // Only frame 0 exists until the loader thread finishes. frameCount stays 0 until then, so the
    // index stays 0.
    paramCanvas.drawBitmap(this.sticker.frames.get(this.frameCurrentIndex), this.sticker.matrix, this.sticker.paint);
    if (this.stickerFlag)
    {
      this.borderPaint.setColor(Color.parseColor("#B3FFFFFF"));
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.borderPaint.setFlags(1);
      this.borderPaint.setStrokeWidth(DisplayUtil.dpToPx(1.0F));
      paramCanvas.drawLines(this.sticker.getControlPoints(), this.borderPaint);
      // In corner mode the four corners get white dots with an outline instead of the handle
      // bitmaps.
      if (this.mode == 2)
      {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(-1);
        paramCanvas.drawCircle(this.sticker.cornerLeftTop[0], this.sticker.cornerLeftTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        paramCanvas.drawCircle(this.sticker.cornerRightTop[0], this.sticker.cornerRightTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        paramCanvas.drawCircle(this.sticker.cornerRightBottom[0], this.sticker.cornerRightBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
        paramCanvas.drawCircle(this.sticker.cornerLeftBottom[0], this.sticker.cornerLeftBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
        this.paint.setStrokeWidth(DisplayUtil.dpToPx(1.0F));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-2039584);
        paramCanvas.drawCircle(this.sticker.cornerLeftTop[0], this.sticker.cornerLeftTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        paramCanvas.drawCircle(this.sticker.cornerRightTop[0], this.sticker.cornerRightTop[1], DisplayUtil.dpToPx(8.0F), this.paint);
        paramCanvas.drawCircle(this.sticker.cornerRightBottom[0], this.sticker.cornerRightBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
        paramCanvas.drawCircle(this.sticker.cornerLeftBottom[0], this.sticker.cornerLeftBottom[1], DisplayUtil.dpToPx(8.0F), this.paint);
      }
      else
      {
        // Handles match the tap actions in onSingleTapUp: left-top removes, right-top enters
        // corner mode, left-bottom rotates and scales.
        paramCanvas.drawBitmap(this.imgEdit2, this.sticker.getHandleMatrix(this.sticker.cornerRightTop), null);
        paramCanvas.drawBitmap(this.imgEdit1, this.sticker.getHandleMatrix(this.sticker.cornerLeftTop), null);
        paramCanvas.drawBitmap(this.imgEdit3, this.sticker.getHandleMatrix(this.sticker.cornerLeftBottom), null);
      }
    }
    paramCanvas.restore();
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    clearSticker();
    super.onDetachedFromWindow();
  }
  
  public int[] putResourceSticker(GifStickerData.StickerInfo paramStickerInfo)
  {
    // The first frame is decoded here so the sticker appears at once. The other frames are decoded
    // on a background thread and appended. Returns the frame resource ids, or null when mStickerId
    // is 0.
    clearSticker();
    final int[] arrayOfInt = loadFramesResource(getResources(), paramStickerInfo.mStickerId);
    if (arrayOfInt != null)
    {
      Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), arrayOfInt[0]);
      this.sticker = new GifSticker(getWidth(), getHeight(), paramStickerInfo.mTag, localBitmap);
      this.stickerFlag = true;
      this.mode = 0;
      invalidate();
      final GifSticker localSticker = this.sticker;
      new Thread()
      {
        @Override
        public void run()
        {
          final ArrayList<Bitmap> localFrames = new ArrayList<Bitmap>();
          int i = 1;
          while (i < arrayOfInt.length)
          {
            Bitmap localBitmap = BitmapFactory.decodeResource(GifStickerView.this.getResources(), arrayOfInt[i]);
            localFrames.add(localBitmap);
            i += 1;
          }
          GifStickerView.this.postFrames(localSticker, localFrames);
        }
      }.start();
    }
    else
    {
      Logger.logError("GifStickerView", "put sticker error");
    }
    return arrayOfInt;
  }
  
  /** On the UI thread, adds the frames to the sticker and starts it, unless another sticker was put meanwhile. */
  private void postFrames(final GifSticker localSticker, final ArrayList<Bitmap> localFrames)
  {
    post(new Runnable()
    {
      @Override
      public void run()
      {
        if (GifStickerView.this.sticker != localSticker) {
          return;
        }
        for (Bitmap localFrame : localFrames) {
          localSticker.frames.add(localFrame);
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
  
  public String[] putFileSticker(GifStickerData.StickerInfo paramStickerInfo, int paramInt)
  {
    // mCategory minus 2 indexes PATH_PREF_KEYS, so file categories start at 2. Returns
    // null when no directory is stored for the category.
    int i = paramStickerInfo.mCategory - 2;
    String str = PreferenceStore.getString(StickerConstants.PATH_PREF_KEYS[i]);
    if (str == null) {
      return null;
    }
    // Folder name is the index padded to three digits plus the tag, e.g. index 7 with tag "abc"
    // gives "<dir>/007_abc".
    final String[] arrayOfString = listFrameFiles(str + "/" + String.format("%03d", Integer.valueOf(paramStickerInfo.mIndex)) + "_" + paramStickerInfo.mTag);
    if (arrayOfString != null)
    {
      clearSticker();
      Bitmap localBitmap = decodeFrame(arrayOfString[0]);
      this.sticker = new GifSticker(getWidth(), getHeight(), paramStickerInfo.mTag, localBitmap);
      this.stickerFlag = true;
      this.mode = 0;
      invalidate();
      final GifSticker localSticker = this.sticker;
      new Thread()
      {
        @Override
        public void run()
        {
          final ArrayList<Bitmap> localFrames = new ArrayList<Bitmap>();
          int i = 1;
          while (i < arrayOfString.length)
          {
            Bitmap localBitmap = GifStickerView.this.decodeFrame(arrayOfString[i]);
            localFrames.add(localBitmap);
            i += 1;
          }
          GifStickerView.this.postFrames(localSticker, localFrames);
        }
      }.start();
    }
    else
    {
      // When paramInt is 0, a missing folder goes to handleMissingSticker. Otherwise it is only
      // logged. Both paths return null.
      if (paramInt == 0)
      {
        StickerConstants.handleMissingSticker(paramStickerInfo);
        invalidate();
        return null;
      }
      Logger.logError("GifStickerView", "put sticker error");
    }
    return arrayOfString;
  }
  
  public void removeSticker()
  {
    clearSticker();
    this.stickerListener.onStickerRemoved();
    // A second removal 100 ms later drops a frame callback posted after the clear, e.g. by a
    // loader thread that was still running.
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
  
  public void clearSticker()
  {
    if (this.sticker != null)
    {
      this.sticker.clearFrames();
      this.sticker = null;
    }
    this.stickerFlag = false;
    // Reset so the next sticker starts at frame 0, and a runnable already running stops at its
    // frameCount check.
    this.frameCurrentIndex = 0;
    this.frameCount = 0;
    removeCallbacks(this.runnable);
  }
  
  public void setStickerColor(int paramInt)
  {
    if (this.sticker != null) {
      this.sticker.setColorIndex(paramInt);
    }
    invalidate();
  }
  
  public void setStickerAlpha(int paramInt)
  {
    if (this.sticker != null) {
      this.sticker.setAlpha(paramInt);
    }
    invalidate();
  }
  
  public void setHandler(Handler paramHandler)
  {
    this.handler = paramHandler;
  }
  
  private Bitmap decodeFrame(String paramString)
  {
    return BitmapFactory.decodeFile(paramString);
  }
  
  private float getScaleRatio()
  {
    // Ratio of the finger's distance from the center to the left-bottom corner's distance, e.g.
    // corner 100 px away and finger 150 px away gives 1.5.
    double d2 = distance(this.sticker.cornerLeftBottom[0], this.sticker.cornerLeftBottom[1], this.sticker.center[0], this.sticker.center[1]);
    float f1 = (float)(distance(this.touchingX, this.touchingY, this.sticker.center[0], this.sticker.center[1]) / d2);
    // A step that would take the total scale below 0.1 is replaced by 1, leaving the size
    // unchanged.
    if (this.sticker.scale * f1 < 0.1D) {
      return 1.0F;
    }
    return f1;
  }
  
  private float getRotateDegree()
  {
    float f2 = this.sticker.cornerLeftBottom[0];
    float f3 = this.sticker.center[0];
    // Angle between the center-to-corner line and the center-to-finger line, from the atan of
    // their slopes. atan only covers -90 to 90 degrees, so when corner and finger lie on opposite
    // sides of the center horizontally, 180 degrees is added.
    double d1 = (this.sticker.cornerLeftBottom[1] - this.sticker.center[1]) / (f2 - f3);
    double d2 = (this.touchingY - this.sticker.center[1]) / (this.touchingX - this.sticker.center[0]);
    if ((this.sticker.cornerLeftBottom[0] - this.sticker.center[0]) * (this.touchingX - this.sticker.center[0]) < 0.0F)
    {
      d1 = Math.toRadians(180.0D) + Math.atan(d1) - Math.atan(d2);
      return (float)Math.toDegrees(d1);
    }
    d1 = Math.atan(d1) - Math.atan(d2);
    return (float)Math.toDegrees(d1);
  }
  
  private double distance(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    paramFloat1 -= paramFloat3;
    paramFloat2 -= paramFloat4;
    return Math.sqrt(paramFloat1 * paramFloat1 + paramFloat2 * paramFloat2);
  }
  
  private void inverse(float paramFloat1, float paramFloat2)
  {
    // Selects the sticker when the point is over it and deselects it otherwise, notifying the
    // listener either way.
    if ((this.sticker != null) && (this.sticker.containsPoint(paramFloat1, paramFloat2)))
    {
      this.stickerListener.onStickerSelected();
      this.stickerFlag = true;
      return;
    }
    this.stickerListener.onStickerDeselected();
    this.stickerFlag = false;
  }
  
  public void handleTouchEvent(MotionEvent paramMotionEvent)
  {
    // The gesture detector runs first so onDown sets the mode before MoveDetector's onMove reads it
    // for the same event. The matrix is rebuilt once after all four detectors.
    this.panDetector.onTouchEvent(paramMotionEvent);
    this.detectorScale.onTouchEvent(paramMotionEvent);
    this.rotationDetector.onTouchEvent(paramMotionEvent);
    this.moveDetector.onTouchEvent(paramMotionEvent);
    if (this.sticker != null) {
      this.sticker.updateMatrix();
    }
    invalidate();
  }
  
  private int[] loadFramesResource(Resources paramResources, int paramInt)
  {
    if (paramInt == 0) {
      return null;
    }
    // mStickerId names a typed array of drawable ids; an entry with no resource reads as 0. The
    // array is recycled once read.
    TypedArray localTypedArray = paramResources.obtainTypedArray(paramInt);
    paramInt = localTypedArray.length();
    int[] arrayOfInt = new int[paramInt];
    int i = 0;
    while (i < paramInt)
    {
      arrayOfInt[i] = localTypedArray.getResourceId(i, 0);
      i += 1;
    }
    localTypedArray.recycle();
    return arrayOfInt;
  }
  
  private String[] listFrameFiles(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    File localFile = new File(paramString);
    if (!localFile.isDirectory()) {
      return null;
    }
    // Paths are built, not taken from the listing: 0.png upward, one fewer than the directory's
    // entries. For example 5 entries give 0.png to 3.png.
    String[] arrayOfString = new String[localFile.list().length - 1];
    int i = 0;
    while (i < localFile.list().length - 1)
    {
      arrayOfString[i] = (paramString + "/" + i + ".png");
      i += 1;
    }
    return arrayOfString;
  }
  
  public void setOnChangeStickerStatusListener(OnChangeStickerStatusListener paramOnChangeStickerStatusListener)
  {
    this.stickerListener = paramOnChangeStickerStatusListener;
  }
  
  private class GestureListener
    implements GestureDetector.OnGestureListener
  {
    private GestureListener() {}
    
    @Override
    public boolean onDown(MotionEvent paramMotionEvent)
    {
      if (GifStickerView.this.stickerFlag)
      {
        double d3 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftTop[0], GifStickerView.this.sticker.cornerLeftTop[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        double d4 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightTop[0], GifStickerView.this.sticker.cornerRightTop[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        double d2 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightBottom[0], GifStickerView.this.sticker.cornerRightBottom[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        double d1 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftBottom[0], GifStickerView.this.sticker.cornerLeftBottom[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        // In corner mode the nearest corner within the hit radius is picked: 0 left-top, 1
        // right-top, 2 right-bottom, 3 left-bottom. Ties go to the first in that order, and -1
        // means none.
        if (GifStickerView.this.mode == 2)
        {
          double min = Math.min(Math.min(d3, d4), Math.min(d2, d1));
          if (min <= GifStickerView.this.touchRadius)
          {
            GifStickerView.this.touchingX = paramMotionEvent.getX();
            GifStickerView.this.touchingY = paramMotionEvent.getY();
            if (min == d3)
            {
              GifStickerView.this.touchingHandleIndex = 0;
              return true;
            }
            if (min == d4)
            {
              GifStickerView.this.touchingHandleIndex = 1;
              return true;
            }
            if (min == d2)
            {
              GifStickerView.this.touchingHandleIndex = 2;
              return true;
            }
            if (min == d1)
            {
              GifStickerView.this.touchingHandleIndex = 3;
              return true;
            }
          }
          else
          {
            GifStickerView.this.touchingHandleIndex = -1;
            return true;
          }
        }
        else
        {
          // Outside corner mode only the left-bottom handle is checked on down. Touching it starts
          // rotate-and-scale; any other touch falls back to dragging.
          if (d1 <= GifStickerView.this.touchRadius)
          {
            GifStickerView.this.mode = 1;
            GifStickerView.this.touchingX = paramMotionEvent.getX();
            GifStickerView.this.touchingY = paramMotionEvent.getY();
            return true;
          }
          GifStickerView.this.mode = 0;
          return true;
        }
      }
      return true;
    }
    
    @Override
    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
    {
      return false;
    }
    
    @Override
    public void onLongPress(MotionEvent paramMotionEvent) {}
    
    @Override
    public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
    {
      return true;
    }
    
    @Override
    public void onShowPress(MotionEvent paramMotionEvent) {}
    
    @Override
    public boolean onSingleTapUp(MotionEvent paramMotionEvent)
    {
      if (!GifStickerView.this.stickerFlag)
      {
        GifStickerView.this.inverse(paramMotionEvent.getX(), paramMotionEvent.getY());
      }
      else
      {
        double d3 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftTop[0], GifStickerView.this.sticker.cornerLeftTop[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        double d4 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightTop[0], GifStickerView.this.sticker.cornerRightTop[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        double d2 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerRightBottom[0], GifStickerView.this.sticker.cornerRightBottom[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        double d1 = GifStickerView.this.distance(GifStickerView.this.sticker.cornerLeftBottom[0], GifStickerView.this.sticker.cornerLeftBottom[1], paramMotionEvent.getX(), paramMotionEvent.getY());
        if (GifStickerView.this.mode == 2)
        {
          // A tap away from every corner leaves corner mode.
          if ((d3 > GifStickerView.this.touchRadius) && (d4 > GifStickerView.this.touchRadius) && (d2 > GifStickerView.this.touchRadius) && (d1 > GifStickerView.this.touchRadius)) {
            GifStickerView.this.mode = 0;
          }
        }
        else if (d1 > GifStickerView.this.touchRadius)
        {
          if (d3 <= GifStickerView.this.touchRadius) {
            GifStickerView.this.removeSticker();
          } else if (d4 <= GifStickerView.this.touchRadius) {
            GifStickerView.this.mode = 2;
          } else {
            GifStickerView.this.inverse(paramMotionEvent.getX(), paramMotionEvent.getY());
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
    public boolean onMove(MoveDetector paramMoveDetector)
    {
      if ((GifStickerView.this.sticker != null) && (GifStickerView.this.stickerFlag))
      {
        switch (GifStickerView.this.mode)
        {
        case 0:
          GifStickerView.this.sticker.moveWithinBounds(paramMoveDetector.getMoveDelta(), GifStickerView.this.getWidth(), GifStickerView.this.getHeight());
          break;
        case 1:
          // The drag position is accumulated from move deltas and measured from the sticker
          // center. Rotation and scale are both recomputed from it each step.
          GifStickerView.this.touchingX = GifStickerView.this.touchingX + paramMoveDetector.getMoveDelta().x;
          GifStickerView.this.touchingY = GifStickerView.this.touchingY + paramMoveDetector.getMoveDelta().y;
          GifStickerView.this.sticker.rotateBy(GifStickerView.this.getRotateDegree());
          GifStickerView.this.sticker.scaleBy(GifStickerView.this.getScaleRatio());
          break;
        case 2:
          GifStickerView.this.touchingX = GifStickerView.this.touchingX + paramMoveDetector.getMoveDelta().x;
          GifStickerView.this.touchingY = GifStickerView.this.touchingY + paramMoveDetector.getMoveDelta().y;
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
    public boolean onRotate(RotationDetector paramRotationDetector)
    {
      // Two-finger rotation is ignored in corner mode so it cannot disturb corner edits.
      if ((GifStickerView.this.sticker != null) && (GifStickerView.this.mode != 2) && (GifStickerView.this.stickerFlag)) {
        GifStickerView.this.sticker.rotateBy(paramRotationDetector.getRotationDelta());
      }
      return true;
    }
  }
  
  private class ScaleListener
    extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {
    private ScaleListener() {}
    
    @Override
    public boolean onScale(ScaleGestureDetector paramScaleGestureDetector)
    {
      // Pinch scaling is likewise ignored in corner mode.
      if ((GifStickerView.this.sticker != null) && (GifStickerView.this.mode != 2) && (GifStickerView.this.stickerFlag)) {
        GifStickerView.this.sticker.scaleBy(paramScaleGestureDetector.getScaleFactor());
      }
      return true;
    }
  }
  
  public static abstract interface OnChangeStickerStatusListener
  {
    public abstract void onStickerDeselected();
    
    public abstract void onStickerRemoved();
    
    public abstract void onStickerSelected();
  }
}
