package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.util.Arrays;

/**
 * Draws text for the engine with the system's fonts: white glyphs on a transparent A8R8G8B8 image.
 */
public final class FontRenderer {
    private static final File SYSTEM_FONTS_DIR = new File("/system/fonts");

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FontRenderer() {
        m_paint.setColor(Color.WHITE);
    }

    /** Before Android M there is no glyph lookup, so every symbol counts as renderable. */
    public boolean hasSymbol(char symbol) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return m_paint.hasGlyph(String.valueOf(symbol));
    }

    /** The font files of the system, sorted; empty when the folder cannot be read. */
    public String[] enumSysFontNames() {
        String[] names = SYSTEM_FONTS_DIR.list();
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        return names;
    }

    /** face is a file name from enumSysFontNames or a family name such as "sans-serif". */
    public void initTypeface(String face) {
        File file = new File(SYSTEM_FONTS_DIR, face);
        // A name that matches a file under /system/fonts is loaded from that file. Any other name
        // goes to Typeface.create as a family name.
        m_paint.setTypeface(file.isFile() ? Typeface.createFromFile(file) : Typeface.create(face, Typeface.NORMAL));
    }

    /**
     * The image is the text's bounds times scale. Vertical text puts one character under the
     * other, each centred in the widest one's column. lang is not used by the drawing.
     */
    public ImageBuffer renderA8R8G8B8Text(String text, float scale, int lang, boolean vertical) {
        Paint.FontMetricsInt metrics = m_paint.getFontMetricsInt();
        // Ascent is negative, so, for example, ascent -30 and descent 8 give a line height of 38.
        int line_height = metrics.descent - metrics.ascent;
        String[] parts = { text };
        if (vertical) {
            // The text is split by code points so that a surrogate pair stays one character and is
            // never cut in half.
            parts = new String[text.codePointCount(0, text.length())];
            for (int i = 0, at = 0; i < parts.length; i++, at = text.offsetByCodePoints(at, 1))
                parts[i] = text.substring(at, text.offsetByCodePoints(at, 1));
        }
        float width = 0;
        for (String part : parts)
            width = Math.max(width, m_paint.measureText(part));

        int w = (int) Math.ceil(width * scale);
        // For example, 3 characters with a line height of 38 at scale 2 give h = 228.
        int h = (int) Math.ceil(line_height * parts.length * scale);
        // Empty text has width 0. Bitmap.createBitmap rejects a zero size, so the empty image is
        // returned instead.
        if (w <= 0 || h <= 0)
            return ImageBuffer.empty();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The coordinates below are unscaled because the canvas applies the scale.
        canvas.scale(scale, scale);
        for (int i = 0; i < parts.length; i++)
            canvas.drawText(parts[i], (width - m_paint.measureText(parts[i])) / 2, i * line_height - metrics.ascent, m_paint);
        return ImageBuffer.convert(bmp, 0, Math.max(w, h), false);
    }
}
