/*
 * Recurses through ViewGroups only; a view that is neither a TextView nor a ViewGroup is left
 * unchanged.
 */
package com.lorrono.operator.client.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the FontAwesome icon font on every TextView under a view.
 */
public class FontHelper {
    /**
     * Loaded from assets on the first call and reused afterwards, so the font file is read once
     * per process.
     */
    private static Typeface typeface;

    public static void injectFont(View view) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
        }
        // Subclasses of TextView, such as Button and EditText, match this branch too.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                injectFont(group.getChildAt(i));
            }
        }
    }
}
