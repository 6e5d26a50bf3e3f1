/*
 * Reads the image named in the intent, then crops and scales it once in onCreate. The result is
 * kept in mCroppedImage, which the preview shows and the Done listener saves, and Done is only
 * enabled when that field is set.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.util.Common;

import java.io.File;
import java.io.IOException;

/**
 * Cuts the middle of the image at IMAGE_URI to the ASPECT_X:ASPECT_Y shape, scales it to
 * OUTPUT_X by OUTPUT_Y pixels and shows it. Done saves it and returns its Uri as the result's data;
 * Cancel (or Back) returns RESULT_CANCELED.
 */
public class ImageCropperActivity extends BaseActivity {

    /**
     * Intent extra keys. The aspect values default to 1, giving a square crop, and the output size
     * defaults to the source image's width and height.
     */
    public static final String ARG_IMAGE_URI = "IMAGE_URI";
    public static final String ARG_ASPECT_X = "ASPECT_X";
    public static final String ARG_ASPECT_Y = "ASPECT_Y";
    public static final String ARG_OUTPUT_X = "OUTPUT_X";
    public static final String ARG_OUTPUT_Y = "OUTPUT_Y";

    /**
     * Stays null when the intent has no URI or the image cannot be read.
     */
    private Bitmap mCroppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_cropper);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString(ARG_IMAGE_URI) != null) {
            try {
                // A failed read throws IOException, which is logged below and leaves mCroppedImage
                // null.
                Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(extras.getString(ARG_IMAGE_URI)));
                mCroppedImage = cropImage(image,
                        extras.getInt(ARG_ASPECT_X, 1), extras.getInt(ARG_ASPECT_Y, 1),
                        extras.getInt(ARG_OUTPUT_X, image.getWidth()), extras.getInt(ARG_OUTPUT_Y, image.getHeight()));
            } catch (IOException e) {
                Common.LogException(TAG, "OnCreate called: image could not be read.", e);
            }
        }

        ImageView ivCropImage = (ImageView) findViewById(R.id.ivCropImage);
        ivCropImage.setImageBitmap(mCroppedImage);

        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(doneOnClickListener);
        // Without an image there is nothing to return.
        btnDone.setEnabled(mCroppedImage != null);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(cancelOnClickListener);
    }

    /**
     * Takes the largest middle part of the image that has the aspect, then scales it to the output
     * size.
     */
    private Bitmap cropImage(Bitmap pImage, int pAspectX, int pAspectY, int pOutputX, int pOutputY) {
        int width = pImage.getWidth();
        int height = pImage.getHeight();
        // Compares the image's shape with the aspect by cross-multiplying, so no fractions arise;
        // for example 4000x3000 at 1:1 gives 4000 > 3000, so width becomes 3000 and height stays
        // 3000.
        if (width * pAspectY > height * pAspectX) {
            width = height * pAspectX / pAspectY;
        } else {
            // Otherwise the image is relatively taller and the height is cut: 3000x4000 at 4:3
            // gives height = 3000*3/4 = 2250, and integer division rounds down.
            height = width * pAspectY / pAspectX;
        }
        // The offsets split the removed pixels evenly; for 4000x3000 cut to 3000 wide, x = 500 and
        // y = 0.
        Bitmap cropped = Bitmap.createBitmap(pImage, (pImage.getWidth() - width) / 2, (pImage.getHeight() - height) / 2, width, height);
        // Filtering is on for a smoother result when the size changes.
        return Bitmap.createScaledBitmap(cropped, pOutputX, pOutputY, true);
    }

    View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Writes the crop at quality 100 to a file with a generated name, and the caller gets
            // a file Uri pointing to it.
            File imageFile = Common.getBitmapFile(mCroppedImage, 100, Common.generateImageName("crop"));

            Intent data = new Intent();
            data.setData(Uri.fromFile(imageFile));
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No data Intent is returned on cancel.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };
}
