/*
 * Checks that CustomTypefaceSpan puts its typeface on the paint and fakes styles that the paint's
 * earlier typeface had but the new one lacks. A plain sans-serif over a bold-italic paint gains
 * fake bold and a skew of -0.25. A bold typeface over a bold paint gets neither, checked through
 * updateMeasureState as well as updateDrawState.
 */
package com.sollario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTypefaceSpanTest {

    @Test
    public void setsTheTypefaceAndFakesOnlyTheStylesItLacks() {
        Typeface plain = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        new CustomTypefaceSpan("sans-serif", plain).updateDrawState(paint);
        assertSame(plain, paint.getTypeface());
        assertTrue(paint.isFakeBoldText());
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);

        Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint = new TextPaint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        new CustomTypefaceSpan("sans-serif", bold).updateMeasureState(paint);
        assertSame(bold, paint.getTypeface());
        assertFalse(paint.isFakeBoldText());
        assertEquals(0f, paint.getTextSkewX(), 0f);
    }
}
