// Stands in for chrisbanes PhotoView's OnPhotoTapListener: a tap on the photo, with the tap point
// as fractions (0..1) of the view's width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
