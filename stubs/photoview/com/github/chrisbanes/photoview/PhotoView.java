// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView that tells its OnOutsidePhotoTapListener
// of a tap outside the drawn picture. No zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnOutsidePhotoTapListener listener;
    private final GestureDetector taps = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RectF drawn = new RectF(getDrawable().getBounds());
            getImageMatrix().mapRect(drawn);
            drawn.offset(getPaddingLeft(), getPaddingTop());
            // A tap outside with no listener set throws here, unlike PhotoView, which checks the
            // listener for null first.
            if (!drawn.contains(e.getX(), e.getY())) listener.onOutsidePhotoTap(PhotoView.this);
            return true;
        }
    });

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        taps.onTouchEvent(event);
        return true;
    }
}
