/*
 * Flips a view about its vertical axis over a fixed time. Each frame turns the interpolated time
 * into a Y rotation, applies it through a Camera, and moves the pivot to the center given at
 * construction. An optional listener hears every frame's time, so a caller can swap content at the
 * half-way point, when the view is edge-on.
 */
package com.ralsarex.offload.ui.main;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转视图的动画, 轴心为构造时给出的中心点
 */
public class RotateAnimation extends Animation {

    /** 翻转一次的时长(毫秒) */
    private static final long DURATION = 600;

    private final float centerX;
    private final float centerY;
    private Camera camera;
    private InterpolatedTimeListener listener;

    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }

    public RotateAnimation(float centerX, float centerY, boolean forward) {
        this.centerX = centerX;
        this.centerY = centerY;
        setDuration(DURATION);
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is made here because the framework calls initialize before the first
        // transformation frame.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            listener.interpolatedTime(interpolatedTime);
        }
        // 前半程转到侧立(90度), 后半程从另一侧(-90度)转回, 侧立时换背景看不出跳变
        float degrees = interpolatedTime * 180;
        // Example: time 0.25 gives 45 degrees, 0.5 gives 90, 0.75 gives 135 minus 180 = -45, and 1
        // gives 0, so the view ends facing forward again.
        if (interpolatedTime > .5f) {
            degrees -= 180;
        }
        Matrix matrix = t.getMatrix();
        // Save and restore keep each frame's rotation from piling up on the camera.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifts the center to the origin before the rotation and back after it, so the flip turns
        // about the center rather than the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
