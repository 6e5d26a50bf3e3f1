/*
 * Full-screen viewer for one image whose URI arrives as an intent extra. The image is loaded into
 * a zoomable TouchImageView with the shared display options, and tapping it closes the screen with
 * no transition animation.
 */
package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.TouchImageView;

public class WallImageViewActivity extends BaseActivity {

    public static final String ARG_IMAGE_URI = "IMAGE_URI";

    private TouchImageView mImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wall_image_view);

        String imageUri = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUri = extras.getString(ARG_IMAGE_URI);
        }
        // Without a URI nothing is loaded and no tap listener is attached.
        if (imageUri != null) {
            mImage = (TouchImageView) findViewById(R.id.ivWallImage);
            mImage.setOnTouchImageViewListener(imageOnTouchImageViewListener);

            ImageLoader.getInstance().displayImage(imageUri, mImage, Common.getDisplayImageOptions());

        }
    }
        TouchImageView.OnTouchImageViewListener imageOnTouchImageViewListener = new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
            }

            @Override
            public void onClick() {
                // A tap goes through onBackPressed so the close also skips the animation.
                WallImageViewActivity.this.onBackPressed();
            }
        };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero for both animations makes the screen close instantly.
        overridePendingTransition(0,0);
    }
}
