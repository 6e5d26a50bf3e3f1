/*
 * Shows an image through a single matrix: fitImage scales and centres it to fit the view and sets
 * the zoom back to 1, zoomBy changes the zoom within 1 to MAX_ZOOM around a focus point, and drags
 * translate the matrix directly. After each zoom or drag, keepInView corrects the translation so
 * the image stays centred or covers the view. Touch events go to a scale detector and a gesture
 * detector, whose listeners drive these methods and pass taps and drags on to the listener.
 */
package hr.velneto.loyaltybonus.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose image fits the view at first and can then be zoomed (pinch, double tap) and
 * dragged. The listener hears of every drag (onMove) and of a single tap (onClick).
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    /**
     * A double tap from the fitted image zooms to 2.5 times, still within MAX_ZOOM.
     */
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * Holds both the fit scale and the user's zoom, while mZoom tracks only the user's part so the
     * limits can be checked without reading the matrix back.
     */
    private Matrix mMatrix;
    // Zoom relative to the image fitted into the view; 1 is the fitted image.
    private float mZoom = 1f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnTouchImageViewListener mTouchImageViewListener;

    public interface OnTouchImageViewListener {
        void onMove();
        void onClick();
    }

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);
        mGestureDetector = new GestureDetector(context, gestureListener);
        // The MATRIX scale type makes the view draw through setImageMatrix; any other type would
        // ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        // During construction the view usually has no size yet, so this only resets the matrix;
        // onSizeChanged does the real fit.
        fitImage();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener pListener) {
        mTouchImageViewListener = pListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size, such as after rotation, refits the image and drops any zoom.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Scales the image to fit the view and centres it; the zoom starts over.
     */
    private void fitImage() {
        // The super constructor may set an image before init has run.
        if (mMatrix == null)
            return;

        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mMatrix.reset();
        mZoom = 1f;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // Fits the whole image: for a 1000x800 view and a 500x500 image the scale is min(2,
            // 1.6) = 1.6, giving 800x800, which is shifted by (100, 0) to centre it.
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                    (float) viewHeight / drawable.getIntrinsicHeight());
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float pFactor, float pFocusX, float pFocusY) {
        // Clamps the total zoom, then scales the matrix only by what is left: at zoom 3 a factor
        // of 2 asks for 6, is held to 4, and the matrix scales by 4/3.
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * pFactor));
        pFactor = zoom / mZoom;
        mZoom = zoom;
        mMatrix.postScale(pFactor, pFactor, pFocusX, pFocusY);
        keepInView();
    }

    /**
     * A side of the image smaller than the view is centred; a larger one may not leave a gap at
     * either edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            // The drawn bounds come from mapping the intrinsic rectangle through the matrix, and
            // each axis gets its own correction.
            mMatrix.postTranslate(getShift(rect.left, rect.right, getWidth()),
                    getShift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private float getShift(float pStart, float pEnd, float pViewSize) {
        float size = pEnd - pStart;
        // An 800-wide image in a 1000-wide view starting at 50 shifts by 50 to start at 100; a
        // 1600-wide image spanning -700 to 900 shifts by 100 so its right edge meets the view's.
        if (size <= pViewSize)
            return (pViewSize - size) / 2f - pStart;
        if (pStart > 0)
            return -pStart;
        if (pEnd < pViewSize)
            return pViewSize - pEnd;
        return 0;
    }

    /**
     * Field initialisers run before the constructor body, so init already finds this listener and
     * the one below non-null.
     */
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    };

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mTouchImageViewListener != null) {
                mTouchImageViewListener.onClick();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap zooms in at the tapped point, or back out to the fitted image.
            if (mZoom > 1f) {
                fitImage();
            } else {
                zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging is skipped while a pinch is in progress, so the two do not fight over the
            // matrix; the distances are the previous position minus the current one, hence the
            // negation so the image follows the finger.
            if (!mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
            }
            if (mTouchImageViewListener != null) {
                // onMove is still called during a pinch, since it sits outside the check.
                mTouchImageViewListener.onMove();
            }
            return true;
        }
    };
}
