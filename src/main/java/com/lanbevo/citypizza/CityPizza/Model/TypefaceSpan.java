/*
 * A text span that measures and draws text with a font loaded from assets/fonts, caching each
 * typeface by file name.
 */
package com.lanbevo.citypizza.CityPizza.Model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

public class TypefaceSpan extends MetricAffectingSpan {
    // Typefaces made from assets are not freed, so each font file is loaded once.
    private static final Map<String, Typeface> fonts = new HashMap<>();
    private final Typeface typeface;

    public TypefaceSpan(Context c, String fontFile) {
        // The lock guards the shared map when spans are built from several threads.
        synchronized (fonts) {
            if (!fonts.containsKey(fontFile)) {
                fonts.put(fontFile, Typeface.createFromAsset(c.getAssets(), "fonts/" + fontFile));
            }
            typeface = fonts.get(fontFile);
        }
    }

    /**
     * Setting the typeface both here and in updateDrawState keeps the measured width equal to the
     * drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint p) {
        p.setTypeface(typeface);
    }
}
