package com.teldevio.home.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldevio.home.view.HKRoundedBitmapDisplayer;

import java.io.IOException;

/**
 * Loads pictures into image views with rounded corners, and prepares a photo for upload.
 */
public class ImageUtils {

    private static DisplayImageOptions roundedOptions(int radius, int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new HKRoundedBitmapDisplayer(radius))
                .build();
    }

    /**
     * Shows the picture at url (http, file or content), the placeholder until it is loaded or
     * when it cannot be.
     */
    public static void setRoundedImage(String url, int radius, int placeholderRes, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, roundedOptions(radius, placeholderRes));
    }

    public static void setLocalRoundedImage(int drawableRes, int radius, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + drawableRes, imageView, roundedOptions(radius, drawableRes));
    }

    /**
     * Turns the bitmap upright as the EXIF orientation of the file at path says.
     */
    public static Bitmap rotateImage(String path, Bitmap bitmap) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap down, keeping its shape, until it fits in maxWidth x maxHeight. A bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
