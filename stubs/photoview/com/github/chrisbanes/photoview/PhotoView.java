// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView that tells an OnOutsidePhotoTapListener when a
// tap (a touch released close to where it went down) falls outside the area the picture is drawn in. The drawn area
// is the drawable's bounds mapped through getImageMatrix() and shifted by the padding; with no drawable (or an empty
// one) every tap is outside. Taps inside the picture are ordinary clicks (performClick). No pinch-zoom here.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnOutsidePhotoTapListener outsidePhotoTapListener;

    private float downX;
    private float downY;
    private boolean tapCandidate;
    private int touchSlop;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        this.outsidePhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tapCandidate && movedTooFar(event)) {
                    tapCandidate = false;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                return true;
            case MotionEvent.ACTION_UP:
                boolean tap = tapCandidate && !movedTooFar(event);
                tapCandidate = false;
                if (tap) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean movedTooFar(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        return dx * dx + dy * dy > (float) touchSlop * touchSlop;
    }

    private void onTap(float x, float y) {
        RectF drawn = getDrawnRect();
        boolean inside = drawn != null && !drawn.isEmpty() && drawn.contains(x, y);
        if (!inside && outsidePhotoTapListener != null) {
            outsidePhotoTapListener.onOutsidePhotoTap(this);
        } else {
            performClick();
        }
    }

    /** Where the picture is drawn, in this view's coordinates; null when there is no picture. */
    private RectF getDrawnRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        Rect bounds = drawable.getBounds();
        RectF rect = new RectF(bounds);
        Matrix matrix = getImageMatrix();
        if (matrix != null) {
            matrix.mapRect(rect);
        }
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
