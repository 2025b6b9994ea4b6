/*
 * Lays out up to three inflated text views in one row, giving each non-empty string its measured
 * width and shrinking views by fixed rules when the total exceeds the usable width. setTexts
 * measures each string with its view's paint and counts the non-empty ones; layoutTexts then picks
 * a case by that count. The usable width is the view width minus twice the margin. It is unknown
 * during construction, so a one-shot pre-draw listener fills it in and runs layoutTexts once the
 * view has been sized. The padding and margin setters store pixel values that later passes use.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.AppAttrs;
import com.naver.android.pholar.R;
import com.naver.android.pholar.util.DisplayUtil;

/**
 * A View component which transforms (1 to 3) textviews into a horizontally padded
 * split bar layout
 *
 */
public class EquitableTextView extends LinearLayout {
    private Context context;
    private TextView firstTextView;
    private TextView secondTextView;
    private TextView thirdTextView;
    /**
     * Widths in pixels as measured by setTexts; 0 for an empty string.
     */
    private float firstTextWidth, secondTextWidth, thirdTextWidth;
    /**
     * Number of non-empty strings from the last setTexts call, 0 to 3; it selects the case in
     * layoutTexts.
     */
    private int visibleCount;
    private int margin;
    /**
     * Usable row width: the view width minus the margin on both sides. While it is 0, layoutTexts
     * does nothing.
     */
    private int viewWidth;
    private int topPadding, bottomPadding;
    private LinearLayout container;

    public EquitableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Index 0 of the styleable is read as the alignment string, and the array is recycled
        // right after.
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.EquitableTextView);
        String alignment = a.getString(0);
        a.recycle();

        initViews(alignment);
    }

    private void initViews(String alignment) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only "left", in any letter case, picks the left-aligned layout; null or any other value
        // uses the default one. The three text views are then looked up by id and may be null,
        // which the null checks in the other methods allow for.
        if ("left".equalsIgnoreCase(alignment)) {
            container = (LinearLayout) inflater.inflate(R.layout.equitable_textview_layout_align_left
                    , this);
        } else {
            container = (LinearLayout) inflater.inflate(R.layout.equitable_textview_layout, this);
        }

        firstTextView = (TextView) container.findViewById(R.id.first_textview);
        secondTextView = (TextView) container.findViewById(R.id.second_textview);
        thirdTextView = (TextView) container.findViewById(R.id.third_textview);

        // The view has not been laid out inside the constructor, so getWidth() is normally 0 here,
        // and margin is still 0.
        viewWidth = getWidth() - margin * 2;

        // The listener runs once, before the first draw when the real width is known, and then
        // removes itself. Returning false cancels that draw pass so the row is drawn again with
        // the new widths.
        if (viewWidth == 0 && getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    viewWidth = getWidth() - margin * 2;
                    layoutTexts();
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }

    /**
     * Null or empty strings count as hidden and get a width of 0. Widths come from each view's
     * current paint, so text size and typeface should be set before this call; setTextColorAndSize
     * and setFontStyle do not re-measure.
     */
    public void setTexts(String first, String second, String third) {
        visibleCount = 0;

        if (firstTextView != null) {
            visibleCount = TextUtils.isEmpty(first) ? visibleCount : visibleCount + 1;
            firstTextView.setText(TextUtils.isEmpty(first) ? "" : first);
            firstTextWidth = TextUtils.isEmpty(first) ? 0f : firstTextView.getPaint().measureText(first);
        }

        if (secondTextView != null) {
            visibleCount = TextUtils.isEmpty(second) ? visibleCount : visibleCount + 1;
            secondTextView.setText(TextUtils.isEmpty(second) ? "" : second);
            secondTextWidth = TextUtils.isEmpty(second) ? 0f : secondTextView.getPaint().measureText(second);
        }

        if (thirdTextView != null) {
            visibleCount = TextUtils.isEmpty(third) ? visibleCount : visibleCount + 1;
            thirdTextView.setText(TextUtils.isEmpty(third) ? "" : third);
            thirdTextWidth = TextUtils.isEmpty(third) ? 0f : thirdTextView.getPaint().measureText(third);
        }

        layoutTexts();
    }

    private void layoutTexts() {
        // Nothing is laid out until all three views exist and the width is known; the pre-draw
        // listener repeats this call later with the stored widths.
        if (firstTextView == null || secondTextView == null
                || thirdTextView == null || viewWidth == 0) {
            return;
        }

        switch (visibleCount) {
            // With no text the row collapses: padding is dropped and every view is hidden.
            case 0:
                setPadding(0, 0, 0, 0);
                firstTextView.setVisibility(GONE);
                secondTextView.setVisibility(GONE);
                thirdTextView.setVisibility(GONE);
                break;
            // One text: the first view is shown at its measured width, with the stored top and
            // bottom padding.
            case 1:
                setPadding(0, topPadding, 0, bottomPadding);
                firstTextView.setWidth((int) firstTextWidth);
                firstTextView.setVisibility(VISIBLE);
                secondTextView.setVisibility(GONE);
                thirdTextView.setVisibility(GONE);
                break;
            case 2:
                // Two texts that do not fit: the share is half of viewWidth plus one margin, the
                // gap between them. With viewWidth 300 and margin 10 the share is 155. If both
                // texts are at least 155 wide, each gets 155. Otherwise the narrower one keeps its
                // width and the wider one gets the rest, so widths 250 and 100 become 210 and 100.
                if (firstTextWidth + secondTextWidth > viewWidth) {
                    int width = (viewWidth + margin) / 2;
                    if (firstTextWidth >= width
                            && secondTextWidth >= width) {
                        firstTextView.setWidth(width);
                        secondTextView.setWidth(width);
                    } else if (firstTextWidth >= secondTextWidth) {
                        firstTextView.setWidth((int) (viewWidth + margin - secondTextWidth));
                        secondTextView.setWidth((int) secondTextWidth);
                    } else {
                        firstTextView.setWidth((int) firstTextWidth);
                        secondTextView.setWidth((int) (viewWidth + margin - firstTextWidth));
                    }
                } else {
                    firstTextView.setWidth((int) firstTextWidth);
                    secondTextView.setWidth((int) secondTextWidth);
                }

                setPadding(0, topPadding, 0, bottomPadding);
                firstTextView.setVisibility(VISIBLE);
                secondTextView.setVisibility(VISIBLE);
                thirdTextView.setVisibility(GONE);
                break;
            case 3:
                // Three texts that do not fit, with a share of viewWidth / 3. If all three are at
                // least that wide, they split it equally. If two are, those two halve what the
                // third leaves. Otherwise the widest takes what the other two leave. With
                // viewWidth 300, widths 150, 120 and 60 become 120, 120 and 60.
                if (firstTextWidth + secondTextWidth + thirdTextWidth > viewWidth) {
                    int width = viewWidth / 3;
                    if (firstTextWidth >= width
                            && secondTextWidth >= width
                            && thirdTextWidth >= width) {
                        firstTextView.setWidth(width);
                        secondTextView.setWidth(width);
                        thirdTextView.setWidth(width);
                    } else if (firstTextWidth >= width
                            && secondTextWidth >= width) {
                        // The cast applies before the division, so each half is rounded down by
                        // integer division.
                        firstTextView.setWidth((int) (viewWidth - thirdTextWidth) / 2);
                        secondTextView.setWidth((int) (viewWidth - thirdTextWidth) / 2);
                        thirdTextView.setWidth((int) thirdTextWidth);
                    } else if (firstTextWidth >= width
                            && thirdTextWidth >= width) {
                        firstTextView.setWidth((int) (viewWidth - secondTextWidth) / 2);
                        secondTextView.setWidth((int) secondTextWidth);
                        thirdTextView.setWidth((int) (viewWidth - secondTextWidth) / 2);
                    } else if (secondTextWidth >= width
                            && thirdTextWidth >= width) {
                        firstTextView.setWidth((int) firstTextWidth);
                        secondTextView.setWidth((int) (viewWidth - firstTextWidth) / 2);
                        thirdTextView.setWidth((int) (viewWidth - firstTextWidth) / 2);
                    } else if (firstTextWidth >= secondTextWidth
                            && firstTextWidth >= thirdTextWidth) {
                        firstTextView.setWidth((int) (viewWidth - secondTextWidth - thirdTextWidth));
                        secondTextView.setWidth((int) secondTextWidth);
                        thirdTextView.setWidth((int) thirdTextWidth);
                    } else if (secondTextWidth >= firstTextWidth
                            && secondTextWidth >= thirdTextWidth) {
                        firstTextView.setWidth((int) firstTextWidth);
                        secondTextView.setWidth((int) (viewWidth - firstTextWidth - thirdTextWidth));
                        thirdTextView.setWidth((int) thirdTextWidth);
                    } else if (thirdTextWidth >= firstTextWidth
                            && thirdTextWidth >= secondTextWidth) {
                        firstTextView.setWidth((int) firstTextWidth);
                        secondTextView.setWidth((int) secondTextWidth);
                        thirdTextView.setWidth((int) (viewWidth - firstTextWidth - secondTextWidth));
                    }
                } else {
                    firstTextView.setWidth((int) firstTextWidth);
                    secondTextView.setWidth((int) secondTextWidth);
                    thirdTextView.setWidth((int) thirdTextWidth);
                }

                setPadding(0, topPadding, 0, bottomPadding);
                firstTextView.setVisibility(VISIBLE);
                secondTextView.setVisibility(VISIBLE);
                thirdTextView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Converts dp to pixels and applies the result as the left margin of the second and third
     * views, which share one LayoutParams object. The stored margin changes viewWidth only where
     * viewWidth is next computed, in the pre-draw listener.
     */
    public void setMargin(float margin) {
        this.margin = DisplayUtil.dpToPx(margin);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(this.margin, 0, 0, 0);
        secondTextView.setLayoutParams(lp);
        thirdTextView.setLayoutParams(lp);
    }

    /**
     * The listener is not set on this layout itself. Each text view that exists gets it, so a tap
     * on any of them reaches the same listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (firstTextView != null) {
            firstTextView.setOnClickListener(l);
        }

        if (secondTextView != null) {
            secondTextView.setOnClickListener(l);
        }

        if (thirdTextView != null) {
            thirdTextView.setOnClickListener(l);
        }
    }

    public void setTextColorAndSize(int color, float size) {
        if (firstTextView != null) {
            firstTextView.setTextColor(color);
            firstTextView.setTextSize(size);
        }

        if (secondTextView != null) {
            secondTextView.setTextColor(color);
            secondTextView.setTextSize(size);
        }

        if (thirdTextView != null) {
            thirdTextView.setTextColor(color);
            thirdTextView.setTextSize(size);
        }
    }

    public void setFontStyle(Typeface tf) {
        if (firstTextView != null) {
            firstTextView.setTypeface(tf);
        }

        if (secondTextView != null) {
            secondTextView.setTypeface(tf);
        }

        if (thirdTextView != null) {
            thirdTextView.setTypeface(tf);
        }
    }

    /**
     * Stored in pixels. It is applied only by the next layoutTexts call that has one or more
     * texts.
     */
    public void setTopPadding(float padding) {
        topPadding = DisplayUtil.dpToPx(padding);
    }

    public void setBottomPadding(float padding) {
        bottomPadding = DisplayUtil.dpToPx(padding);
    }
}
