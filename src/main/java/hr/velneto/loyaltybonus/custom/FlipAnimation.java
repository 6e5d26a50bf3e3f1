package hr.velneto.loyaltybonus.custom;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the container it is started on around its vertical axis like a card: the first half shows
 * the "from" view, at the half turn "from" is hidden and "to" shown, and the second half finishes
 * the turn. reverse() swaps the two views and turns the other way.
 */
public class FlipAnimation extends Animation {
    private static final int DURATION = 500;

    private View mFromView;
    private View mToView;
    private boolean mForward = true;
    private boolean mSwapped = false;

    private Camera mCamera;
    private float mCenterX;
    private float mCenterY;

    public FlipAnimation(View pFromView, View pToView) {
        mFromView = pFromView;
        mToView = pToView;

        setDuration(DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        mForward = false;
        View view = mToView;
        mToView = mFromView;
        mFromView = view;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 0 to 180 degrees; past the half turn the new side is shown, turned back by 180 so it
        // is not mirrored.
        float degrees = 180f * interpolatedTime;

        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            if (!mSwapped) {
                mFromView.setVisibility(View.GONE);
                mToView.setVisibility(View.VISIBLE);
                mSwapped = true;
            }
        }

        if (!mForward) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
