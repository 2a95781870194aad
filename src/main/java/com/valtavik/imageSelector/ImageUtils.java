package com.valtavik.imageSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling, cropping and saving of the avatar picture. Decodes use power-of-two sampling,
 * so a large photo is never loaded at full size unless asked for.
 */
public final class ImageUtils
{
    /**
     * Decodes the file to fit within maxWidth x maxHeight, turned upright by its EXIF orientation.
     * Returns null when the file is not a picture.
     */
    public static Bitmap resizeAndRotateImage(String path, int maxWidth, int maxHeight) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        options.inSampleSize = sampleToFit(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : turnUpright(bitmap, new ExifInterface(path));
    }

    /**
     * The same from a content URI. The platform reads EXIF from a stream only from API 24, so
     * older devices keep the picture as it is stored.
     */
    public static Bitmap resizeAndRotateImage(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        options.inSampleSize = sampleToFit(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return bitmap;

        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            return turnUpright(bitmap, new ExifInterface(in));
        }
    }

    /**
     * Decodes with the largest power-of-two sampling that keeps the picture at least
     * width x height.
     */
    public static Bitmap resizeImageToNearestSize(String path, int width, int height) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= Math.max(1, width) && options.outHeight / (sample * 2) >= Math.max(1, height))
            sample *= 2;

        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            throw new IOException("Not a picture: " + path);
        return bitmap;
    }

    public static Bitmap shrinkBitmap(String path, int width, int height) throws IOException
    {
        return shrinkBitmap(resizeImageToNearestSize(path, width, height), width, height);
    }

    /**
     * Scales the bitmap down to fit within width x height, keeping its proportions. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap shrinkBitmap(Bitmap bitmap, int width, int height)
    {
        float scale = Math.min((float)width / bitmap.getWidth(), (float)height / bitmap.getHeight());
        if (scale >= 1f)
            return bitmap;

        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Cuts the area, given as fractions (0..1) of the picture's width and height, from the
     * full-size file. The area is clamped to the picture.
     */
    public static Bitmap cropKosher(String path, RectF area) throws IOException
    {
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
        try
        {
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            Rect rect = new Rect(clamp(area.left * width, width), clamp(area.top * height, height),
                    clamp(area.right * width, width), clamp(area.bottom * height, height));
            if (rect.isEmpty())
                throw new IOException("Crop area is outside the picture: " + area);

            Bitmap bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());
            if (bitmap == null)
                throw new IOException("Can't decode " + path);
            return bitmap;
        }
        finally
        {
            decoder.recycle();
        }
    }

    /**
     * Writes the bitmap, turned by rotation degrees, as a JPEG at quality 90.
     */
    public static void saveJPEG(String path, Bitmap bmp, int rotation) throws IOException
    {
        Bitmap turned = rotate(bmp, rotation);
        try (FileOutputStream out = new FileOutputStream(path))
        {
            if (!turned.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new IOException("Can't write " + path);
        }
        finally
        {
            if (turned != bmp)
                turned.recycle();
        }
    }

    private static int sampleToFit(BitmapFactory.Options bounds, int maxWidth, int maxHeight)
    {
        int sample = 1;
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight)
            sample *= 2;
        return sample;
    }

    private static int clamp(float value, int max)
    {
        return Math.max(0, Math.min(max, Math.round(value)));
    }

    private static Bitmap turnUpright(Bitmap bitmap, ExifInterface exif)
    {
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
        {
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
                degrees = 0;
                break;
        }
        Bitmap upright = rotate(bitmap, degrees);
        if (upright != bitmap)
            bitmap.recycle();
        return upright;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees)
    {
        if (degrees % 360 == 0)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
