/*
 * Tracks a view's rotation angle in degrees, normalized to 0–359, and moves it toward a target at
 * 270 degrees per second. rotateTo stores the normalized target, the start angle, the direction
 * and the end time, then invalidates the view. The drawing code (ImageViewRotator.draw) calls
 * updateAngle on every frame. updateAngle works the angle out from elapsed time and invalidates
 * again until the end time. It then snaps to the target and notifies the listener.
 */
package com.naver.android.view.rotatableview.rotation;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.naver.android.view.rotatableview.RotateEndListener;

public class RotationAnimator {
    private View view;
    private RotateEndListener listener = new EmptyRotateEndListener();

    private int angle = 0;
    private int startAngle = 0;
    private int targetAngle = 0;
    private boolean clockwise = false;
    private boolean animate = true;

    private long startTime = 0;
    private long endTime = 0;

    public RotationAnimator(View view) {
        this.view = view;
    }

    /**
     * view 를 회전한다
     * @param angle 회전각
     * @param animate 애니메이션 유무
     */
    public void rotateTo(int angle, boolean animate) {
        this.animate = animate;

        int targetAngle;
        // Java's % keeps the sign, so a negative angle needs 360 added: -90 % 360 is -90, which
        // gives 270.
        if (angle >= 0) {
            targetAngle = angle % 360;
        }
        else {
            targetAngle = angle % 360 + 360;
        }

        // Asking for the current target again does nothing, so a running animation is not
        // restarted.
        if (targetAngle == this.targetAngle)
            return;

        this.targetAngle = targetAngle;

        if (this.animate) {
            this.startAngle = this.angle;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();

            // Picks the shorter way round. From 350 to 10, diff is -340, then +20, so the angle
            // increases and the animation takes 20*1000/270 = 74 ms. From 10 to 350, diff becomes
            // -20, so the angle decreases.
            int diff = this.targetAngle - this.angle;

            if (diff < 0)
                diff += 360;

            if (diff > 180)
                diff -= 360;

            this.clockwise = (diff >= 0);
            this.endTime = this.startTime + Math.abs(diff) * 1000 / 270;
        }
        else {
            // Jumping straight to the target means updateAngle finds nothing to animate, so the
            // end listener is not called.
            this.angle = this.targetAngle;
        }

        view.invalidate();
    }

    /**
     * 경과 시간에 따라 현재 회전각을 갱신해 반환한다. (초당 270도)
     */
    public int updateAngle() {

        if (this.angle != this.targetAngle) {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();

            if (currentTime < this.endTime) {
                int delta = (int)(currentTime - this.startTime);

                // Elapsed milliseconds are turned into degrees. For example, 200 ms gives
                // 200*270/1000 = 54 degrees from startAngle, which is then normalized again below.
                this.angle = this.startAngle + ((this.clockwise) ? delta : -delta) * 270 / 1000;

                if (this.angle >= 0) {
                    this.angle %= 360;
                }
                else {
                    this.angle = this.angle % 360 + 360;
                }

                view.invalidate();
            }
            else {
                // Snapping removes integer rounding leftovers. After this the angle equals the
                // target, so later calls skip this branch and the listener fires only once.
                this.angle = this.targetAngle;
                listener.onRotateEnd();
            }
        }

        return this.angle;
    }

    /**
     * 회전 종료 리스너 설정
     *
     * @param listener 리스너. null 이면 default 리스너 설정.
     */
    public void setOnRotateEndListener(RotateEndListener listener) {
        // Null is replaced by a no-op listener so updateAngle can call it without a check.
        if (listener == null) {
            this.listener = new EmptyRotateEndListener();
        }
        else {
            this.listener = listener;
        }
    }

    /**
     * 빈 회전 종료 리스너
     */
    private class EmptyRotateEndListener implements RotateEndListener {
        @Override
        public void onRotateEnd() {
        }
    }
}
