// Stand-in for PhotoView (com.github.chrisbanes.photoview): the callback for a tap that lands outside the drawn picture.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {

    /** Called when the user taps the view somewhere the picture is not drawn. */
    void onOutsidePhotoTap(ImageView imageView);
}
