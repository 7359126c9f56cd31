/*
 * Clips the view's drawing to a circle: the clip path is rebuilt on every size change, and
 * dispatchDraw applies it before the children are drawn.
 */
package com.jalmetor.facekey.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView drawn only inside the circle inscribed in its bounds.
 */
public class CircleSurfaceView extends SurfaceView {
    private final Path path = new Path();

    public CircleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        // The radius is half the shorter side, so a 300x200 view gets a circle of radius 100
        // centred at (150, 100). The reset just above keeps each resize from adding a second
        // circle.
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
