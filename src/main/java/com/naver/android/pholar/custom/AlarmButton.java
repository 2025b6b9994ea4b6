/*
 * Shows one of two child views (on or off) and swaps them, optionally with paired 200-named
 * fade-in and fade-out animations. setAlarmDefault records the state in isAlarmOn and applies it
 * without animation. setAlarmOn and setAlarmOff only change visibility and do not update
 * isAlarmOn.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;

public class AlarmButton extends LinearLayout {
    private View alarmOnImage;
    private View alarmOffImage;
    private boolean isAlarmOn = false;

    public AlarmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from the constructor, so both image fields are set before any setter can be called.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_alarm_button, this);
        alarmOnImage = findViewById(R.id.lab_alarm_button_image_on);
        alarmOffImage = findViewById(R.id.lab_alarm_button_image_off);
    }

    /**
     * Use this for the initial state. It passes false so the swap is instant, which suits first
     * binding or recycled rows.
     */
    public void setAlarmDefault(boolean isAlarmOn) {
        this.isAlarmOn = isAlarmOn;

        if (isAlarmOn) {
            setAlarmOn(false);
        } else {
            setAlarmOff(false);
        }
    }

    /**
     * Both branches end with the on view VISIBLE and the off view GONE. The animated branch also
     * runs a fade-in on the view that appears and a fade-out on the view that is hidden.
     */
    public void setAlarmOn(boolean isAnim) {
        if (isAnim) {
            alarmOnImage.setVisibility(View.VISIBLE);
            alarmOnImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_in_200));
            alarmOffImage.setVisibility(View.GONE);
            alarmOffImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_out_200));
        } else {
            alarmOnImage.setVisibility(View.VISIBLE);
            alarmOffImage.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of setAlarmOn: the off view ends VISIBLE and the on view GONE, with the fades swapped
     * when isAnim is true.
     */
    public void setAlarmOff(boolean isAnim) {
        if (isAnim) {
            alarmOnImage.setVisibility(View.GONE);
            alarmOnImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_out_200));
            alarmOffImage.setVisibility(View.VISIBLE);
            alarmOffImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_in_200));
        } else {
            alarmOnImage.setVisibility(View.GONE);
            alarmOffImage.setVisibility(View.VISIBLE);
        }
    }
}
