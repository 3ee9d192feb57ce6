/*
 * Wraps a context in the theme overlay that the materialThemeOverlay attribute gives, read from
 * the view's attributes or its default style, so a view can be built with that overlay applied. c
 * reads the overlay id first. It returns the context unchanged when that id is 0, or when the
 * context is already a ContextThemeWrapper holding the same theme id. Otherwise it builds a new
 * ContextThemeWrapper and then reapplies any android:theme or app theme from the same attributes
 * on top of it, so those keep priority over the overlay.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;
import com.google.android.material.R;

public class a_2 {
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int themeResId = array.getResourceId(0, 0); // Theme from 'android:theme'
        int appCompatThemeResId = array.getResourceId(1, 0);
        array.recycle();
        // android:theme wins, and the app-namespace theme is used only when the android one
        // resolves to 0; the result is 0 when neither is set.
        return themeResId == 0 ? appCompatThemeResId : themeResId;
    }


    private static int obtainMaterialThemeOverlayId(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int resourceId = array.getResourceId(0, 0);
        array.recycle();
        return resourceId;
    }
    public static Context c(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int themeOverlay = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);

        boolean alreadyWrapped = false;
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) context;
            // Equal ids mean an earlier call already applied this overlay, so wrapping again would
            // stack the same overlay a second time.
            if (contextThemeWrapper.getThemeResId() == themeOverlay) {
                alreadyWrapped = true;
            }
        }
        // We need to wrap the context only if the theme hasn't been applied
        if (themeOverlay != 0 && !alreadyWrapped) {
            Context wrappedContext = new ContextThemeWrapper(context, themeOverlay);
            int themeOverlayFromTheme = obtainAndroidThemeOverlayId(context, attrs);

            // If we have a valid theme overlay, initialize the wrapping context with it
            if (themeOverlayFromTheme != 0) {
                // force true lets the view's own theme replace the overlay's values for attributes
                // that both define.
                wrappedContext.getTheme().applyStyle(themeOverlayFromTheme, true);
            }
            return wrappedContext;
        }
        return context;
    }
}
