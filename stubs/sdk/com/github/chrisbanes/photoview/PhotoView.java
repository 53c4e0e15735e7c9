// Stands in for chrisbanes PhotoView: an ImageView fitting its picture that reports taps to an
// OnPhotoTapListener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnPhotoTapListener onPhotoTapListener;
    private float lastX = -1f;
    private float lastY = -1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }

    // A tap ends in performClick; a click without a touch (e.g. from a test) counts as the centre.
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onPhotoTapListener != null) {
            float x = lastX < 0 || getWidth() == 0 ? 0.5f : lastX / getWidth();
            float y = lastY < 0 || getHeight() == 0 ? 0.5f : lastY / getHeight();
            lastX = -1f;
            lastY = -1f;
            onPhotoTapListener.onPhotoTap(this, x, y);
            return true;
        }
        return handled;
    }
}
