/*
 * Keeps a working matrix and a snapshot taken when each gesture starts; every move rebuilds the
 * working matrix from the snapshot plus the gesture's total offset or scale, so small steps do not
 * pile up, and each event ends by setting the working matrix on the ImageView.
 */
package com.veldetix.riddle;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// One finger drags the picture, two fingers zoom it, through the view's image matrix
class QuestionImageTouchListener implements View.OnTouchListener {
    final Activity activity;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mode = NONE;
    private final Matrix matrix = new Matrix();
    /**
     * Matrix at the start of the current drag or zoom; each move is measured against it, not
     * against the previous move.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Finger spacing when the second finger landed; the zoom factor is the current spacing divided
     * by it.
     */
    private float startDistance = 1f;

    QuestionImageTouchListener(Activity activity) {
        this.activity = activity;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The cast needs the listener to be set on an ImageView; on any other view it throws
        // ClassCastException.
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // A spacing of 10 or less leaves the mode as it was, so a tiny divisor never
                // reaches the scale computed on MOVE.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    // Fingers moving from 100 apart to 200 apart give a scale of 2, applied about
                    // the midpoint fixed when the second finger landed.
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; the finger left does nothing until all fingers
            // lift and one lands again.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            default:
                break;
        }
        view.setImageMatrix(matrix);
        // Returning true consumes every event, which is what keeps the MOVE and UP events of the
        // gesture coming to this listener.
        return true;
    }
}
