/*
 * On first touch, turns the image's current fit into a Matrix, then updates that matrix on each
 * move. The mean pointer position pans it, and the change in the pointers' mean spread scales it
 * within a range fixed by the starting scale. keepInView then centres or clamps it. lastX, lastY
 * and lastSpan carry the previous event's values, so each move is measured against the one before.
 */
package com.ixvorix.chelsea.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

// ImageView that pans (one finger) and pinch-zooms (two fingers) its image
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper zoom limit as a multiple of baseScale.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private OnTouchListener touchListener;
    private float baseScale;
    /**
     * lastSpan is 0 whenever the previous event had one pointer, which disables scaling on the
     * next move.
     */
    private float lastX, lastY, lastSpan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The listener is called from onTouchEvent so that it cannot hide events from the gestures
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        // With no drawable nothing can move and keepInView has no size to use; the event is still
        // consumed.
        if (getDrawable() == null) {
            return true;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from what the image shows now
            matrix.set(getImageMatrix());
            float[] values = new float[9];
            matrix.getValues(values);
            // Taken from the X scale; scale types that keep the aspect ratio give the same value
            // on Y.
            baseScale = values[Matrix.MSCALE_X];
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }

        // Focus and span of the pointers that stay down
        int action = event.getActionMasked();
        // A lifting pointer still appears in its POINTER_UP event. Leaving it out moves the focus
        // at once: with fingers at x=100 and x=300, lifting the second gives 100, not 200, so the
        // next move does not jump by 100.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        float x = 0, y = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i) / count;
                y += event.getY(i) / count;
            }
        }
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                // Mean distance from the focus: fingers at x=100 and x=300 give focus 200 and span
                // 100.
                span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / count;
            }
        }

        // Down and pointer events only reset the last values below, so the next move is measured
        // from the new set of pointers.
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            // lastSpan > 0 means the previous event also had two or more pointers, and it avoids
            // dividing by zero.
            if (count > 1 && lastSpan > 0) {
                float[] values = new float[9];
                matrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                // With baseScale 0.5 the range is 0.5 to 2; at scale 1.8, a span going from 100 to
                // 150 asks for 2.7, which is clamped to 2.
                float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, scale * span / lastSpan));
                matrix.postScale(target / scale, target / scale, x, y);
            }
            keepInView();
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastSpan = count > 1 ? span : 0;
        // Returning true on ACTION_DOWN is what makes Android send the rest of the gesture to this
        // view.
        return true;
    }

    // Centres the image where it is smaller than the view, else keeps its edges outside the view
    private void keepInView() {
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        float w = getWidth(), h = getHeight();
        // With w 1000, an image 600 wide at left 100 gets dx 100 and is centred; one 1500 wide at
        // left 50 gets dx -50, bringing its left edge to 0.
        float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, w - r.right);
        float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, h - r.bottom);
        matrix.postTranslate(dx, dy);
    }
}
