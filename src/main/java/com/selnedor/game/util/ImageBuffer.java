/*
 * Turns an Android Bitmap into a plain byte array of ARGB_8888 pixels with its width, height and a
 * format tag, shrinking it first when a side exceeds a limit. The constructors set width, height,
 * format and data either all together or not at all, while error is always recorded. The empty
 * factories build the zeroed form.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class ImageBuffer {
    public int width = 0;
    public int height = 0;
    public int format = 0;
    public int error = 0;
    public byte[] data = null;

    public static final int FORMAT_A8R8G8B8 = 1;

    /**
     * With border set, images with either side under least_side are rejected. Oversized images are
     * scaled to keep their aspect ratio: for 2000x1000 and side 512, wid_ratio 3.9 beats hei_ratio
     * 1.95, ratio is 2.0, so the result is 512x256.
     */
    static public ImageBuffer convert(Bitmap bmp, int least_side, int side,
                                      boolean border) {
        if (null == bmp)
            return null;

        int wid = bmp.getWidth();
        int hei = bmp.getHeight();

        if (border) {
            if (wid < least_side || hei < least_side)
                return null;
        }

        if (wid > side || hei > side) {
            float wid_ratio = (float) wid / side;

            float hei_ratio = (float) hei / side;

            float component_size_ratio = Math.max(hei_ratio, wid_ratio);
            if (component_size_ratio > 1.0) {
                float ratio = (float) wid / hei;
                if (wid_ratio <= hei_ratio) {
                    wid = (int) (side * ratio);
                    hei = side;
                } else {
                    hei = (int) (side / ratio);
                    wid = side;
                }
            }

            if (wid <= 0 || hei <= 0)
                return null;

            bmp = Bitmap.createScaledBitmap(bmp, wid, hei, false);
        }

        if (null == bmp)
            return null;

        // Bitmaps in other configs are copied so the buffer holds four bytes per pixel, matching
        // the FORMAT_A8R8G8B8 tag.
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        }

        ByteBuffer bf = ByteBuffer.allocate(bmp.getRowBytes() * bmp.getHeight());
        bmp.copyPixelsToBuffer(bf);
        ImageBuffer to_return = new ImageBuffer(wid, hei, ImageBuffer.FORMAT_A8R8G8B8, bf);
        bf.clear();
        return to_return;
    }

    static public ImageBuffer empty(int err_code) {
        return new ImageBuffer(0, 0, 0, err_code, null);
    }

    /**
     * Returns to the empty form but keeps error as it was.
     */
    public void clear() {
        width = 0;
        height = 0;
        format = 0;
        data = null;
    }

    static public ImageBuffer empty() {
        return new ImageBuffer(0, 0, 0, (byte[]) null);
    }

    public ImageBuffer(int width_, int height_, int format_, byte[] data_) {
        this(width_, height_, format_, /*error_code = */0, data_);
    }

    private ImageBuffer(int width_, int height_, int format_, int error_code, byte[] data_) {
        error = error_code;

        // Missing data or a non-positive size leaves the zero fields in place, so callers can test
        // width or data to spot a failed buffer.
        if (null == data_ || data_.length <= 0 || width_ <= 0 || height_ <= 0)
            return;

        width = width_;
        height = height_;
        format = format_;
        data = data_;
    }

    public ImageBuffer(int width_, int height_, int format_, ByteBuffer data_) {
        this(width_, height_, format_, data_.array());
    }
}
