// Stand-in for PhotoView (com.github.chrisbanes.photoview): the callback for a tap outside the drawn picture.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView imageView);
}
