/*
 * Applies a given Typeface to a span of text for both drawing and measuring, so the measured width
 * matches what is drawn.
 */
package com.sollario.util;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }


    /**
     * Fakes the styles the new typeface lacks. An old BOLD_ITALIC (3) against a NORMAL (0)
     * typeface gives fake = 3 & ~0 = 3, so bold is faked and the text is skewed. An old BOLD
     * against a BOLD typeface gives 0, and nothing is faked.
     */
    private static void applyTypeface(Paint paint, Typeface tf) {
        final Typeface oldTf = paint.getTypeface();
        final int oldStyle = oldTf == null ? 0 : oldTf.getStyle();
        final int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right to imitate italics.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
