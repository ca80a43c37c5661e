/*
 * Keeps a two-image switch for one view. startAnimation plays a RotateAnimation, and this
 * listener, fed the interpolated time, swaps the background once past halfway. currentBackgroundId
 * alternates between the two ids and is the switch state that callers read.
 */
package com.ralsarex.offload.ui.main;

import android.view.View;

public class RotateAnimationWrapper implements RotateAnimation.InterpolatedTimeListener {

    private final int startBackgroundResourceId, endBackgroundResourceId;
    private int currentBackgroundId;
    private boolean enableRefresh;
    View view;

    public RotateAnimationWrapper(View view, int startBackgroundResourceId, int endBackgroundResourceId) {
        super();
        this.view = view;
        this.startBackgroundResourceId = startBackgroundResourceId;
        this.endBackgroundResourceId = endBackgroundResourceId;
        this.currentBackgroundId = startBackgroundResourceId;
        // Shows the first id at once, so argument order picks the initial state.
        view.setBackgroundDrawable(view.getContext().getResources().getDrawable(startBackgroundResourceId));
    }

    public synchronized void startAnimation(View v) {
        // Arms one swap; interpolatedTime clears the flag afterwards, so later frames of the same
        // animation do not swap back.
        enableRefresh = true;
        float cX = v.getWidth() / 2.0f;
        float cY = v.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(cX, cY, true);
        rotateAnim.setInterpolatedTimeListener(this);
        rotateAnim.setFillAfter(true);
        v.startAnimation(rotateAnim);
    }

    public int getCurrentBackgroundId() {
        return currentBackgroundId;
    }

    /**
     * interpolatedTime在动画过程中从0逐渐变到1。
     * 当其大于0.5(即旋转过半)时,切换为另一张背景图,每次动画只切换一次。
     */
    @Override
    public void interpolatedTime(float interpolatedTime) {
        if (enableRefresh && interpolatedTime > .5f) {
            currentBackgroundId = (currentBackgroundId == startBackgroundResourceId) ? endBackgroundResourceId : startBackgroundResourceId;
            view.setBackgroundDrawable(view.getContext().getResources().getDrawable(currentBackgroundId));
            enableRefresh = false;
        }
    }

}
