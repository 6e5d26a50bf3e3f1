package hr.velneto.loyaltybonus.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads an image through the image loader off the main thread, shapes it as the post execute
 * action says and hands it to the listener with the same uri it was started with. The listener
 * sets the bitmap, so it can drop an image that arrives for a view that was reused meanwhile.
 */
public class AsyncSetImageToImageView extends AsyncTask<Void, Void, Bitmap> {

    public enum PostExecuteAction {
        RoundedCorners,
        WallImage,
        CardRoundedCornerCrop
    }

    // Same radius as Common.getRoundedDrawable.
    private static final int CORNER_RADIUS = 7;
    // Card images are shown 30 wide by 13 high.
    private static final int CARD_ASPECT_X = 30;
    private static final int CARD_ASPECT_Y = 13;

    private ImageView mImageView;
    private ImageLoadingListener mImageLoadingListener;
    private String mImageUri;
    private PostExecuteAction mPostExecuteAction;

    public AsyncSetImageToImageView(ImageView pImageView, ImageLoadingListener pImageLoadingListener,
                                    String pImageUri, PostExecuteAction pPostExecuteAction) {
        mImageView = pImageView;
        mImageLoadingListener = pImageLoadingListener;
        mImageUri = pImageUri;
        mPostExecuteAction = pPostExecuteAction;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mImageUri, Common.getDisplayImageOptions());
        if (bitmap == null)
            return null;

        switch (mPostExecuteAction) {
            case RoundedCorners:
                bitmap = Common.getRoundedCornerBitmap(bitmap, CORNER_RADIUS, bitmap.getWidth(), bitmap.getHeight(),
                        true, true, true, true);
                break;
            case CardRoundedCornerCrop:
                // Cut the middle of the image to the card's shape; only the top corners are
                // rounded, the card's title sits below the image.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width * CARD_ASPECT_Y > height * CARD_ASPECT_X) {
                    width = height * CARD_ASPECT_X / CARD_ASPECT_Y;
                } else {
                    height = width * CARD_ASPECT_Y / CARD_ASPECT_X;
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                        (bitmap.getHeight() - height) / 2, width, height);
                bitmap = Common.getRoundedCornerBitmap(cropped, CORNER_RADIUS, width, height,
                        true, true, false, false);
                break;
            case WallImage:
                // Wall thumbnails are shown as loaded.
                break;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap pBitmap) {
        if (pBitmap != null) {
            mImageLoadingListener.onLoadingComplete(mImageUri, mImageView, pBitmap);
        } else {
            mImageLoadingListener.onLoadingFailed(mImageUri, mImageView,
                    new FailReason(FailReason.FailType.UNKNOWN, null));
        }
    }
}
