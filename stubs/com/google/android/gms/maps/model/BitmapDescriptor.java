// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (not served): a marker icon, from a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    Drawable getDrawable(Context context) {
        return mBitmap != null ? new BitmapDrawable(context.getResources(), mBitmap) : ContextCompat.getDrawable(context, mResourceId);
    }
}
