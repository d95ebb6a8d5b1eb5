/*
 * Shows its picture scaled to fit the view and reports a confirmed single tap to the listener as x
 * and y fractions of the view's width and height, using a GestureDetector that sees each touch
 * before the ImageView does.
 */
package cn.renvalio.commonlib.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView for the photo pager: the picture fits the view, and a single tap is reported with its
 * position as fractions (0..1) of the view.
 */
public class PhotoView extends ImageView {

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    private OnPhotoTapListener photoTapListener;
    private final GestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming each down lets the detector follow the gesture far enough to confirm a
                // tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no listener, or with no size before layout, the tap is left unhandled.
                if (photoTapListener == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                // Example: a tap at x=270, y=960 in a 540 by 1920 view reports 0.5, 0.5.
                photoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
