package com.zallavex.spns.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image utilities.
 */
public class SPNSImageUtil {
    /**
     * Downloads a bitmap and decodes it scaled down to about 450 dp width.
     *
     * @param context     the application context.
     * @param imageUrlStr the image URL.
     * @return the bitmap or null.
     */
    @Nullable
    public static Bitmap getBigPictureBitmapFromUrl(Context context, @NonNull String imageUrlStr) {
        try {
            try (InputStream inputStream = SPNSIOUtil.getInputStream(imageUrlStr)) {
                byte[] bitmapData = SPNSIOUtil.getBytesFromStream(inputStream);
                // The target width is 450 dp, converted to pixels for the current display inside
                // getOptionsForBitmap.
                BitmapFactory.Options options = getOptionsForBitmap(context, bitmapData, 450.0F);
                // Returns null when the bytes cannot be decoded, so null covers both download
                // failure and an undecodable image.
                return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
            }
        }
        catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Internal util for calculating the max image size and sample size for a bitmapFactory.
     */
    @NonNull
    public static BitmapFactory.Options getOptionsForBitmap(@NonNull Context context, @NonNull byte[] bitmapData, float desiredWidthDP) {
        BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels. Undecodable
        // data sets them to -1, which leaves sampleSize at 1.
        decodeBitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, decodeBitmapOptions);
        int desiredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredWidthDP, context.getResources().getDisplayMetrics());
        int sampleSize = 1;
        // The factor doubles only while both sides would stay at or above the target after
        // halving. For example, 4000x3000 with a target of 900 px gives 2, because the next step
        // would make the height 750.
        while ((decodeBitmapOptions.outWidth / sampleSize / 2 >= desiredWidth) && (decodeBitmapOptions.outHeight / sampleSize / 2 >= desiredWidth)) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return options;
    }
}
