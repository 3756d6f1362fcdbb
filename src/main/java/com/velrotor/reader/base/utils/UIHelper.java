package com.velrotor.reader.base.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

/** Colour and window helpers for the screens. */
public final class UIHelper {

    private UIHelper() {
    }

    /** Dark colours get light text: perceived brightness under one half. */
    public static boolean isDarkColor(int color) {
        // Green weighs most. Pure red gives 0.299 and counts as dark; pure green gives 0.587 and
        // counts as light.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    /** An overlay colour as drawn: a colour given without alpha is made opaque. */
    public static int adjustColor(int color) {
        // Alpha 0 is read as "no alpha given", so 0x336699 becomes 0xFF336699. A fully transparent
        // colour cannot pass through unchanged.
        return Color.alpha(color) == 0 ? color | 0xFF000000 : color;
    }

    public static ColorFilter createColorFilter(int color) {
        // SRC_ATOP paints the colour only over the drawable's non-transparent pixels, so its shape
        // is kept.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /** The colour filter with the colour's alpha scaled by fraction (0 clear, 1 full). */
    public static ColorFilter createFadeColorFilter(int color, float fraction) {
        // The fraction is clamped to 0..1. For example, alpha 200 at 0.5 gives 100.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, fraction)));
        // The mask keeps red, green and blue and replaces only the top alpha byte.
        return createColorFilter((color & 0x00FFFFFF) | (alpha << 24));
    }

    /** The colour lightened towards white by lighten, laid over at the given alpha. */
    public static ColorFilter blendColor(int color, float lighten, float alpha) {
        // A lighten of 0 keeps the channel and 1 gives white. For example, 100 at 0.5 gives 100 +
        // 155 × 0.5 = 177.5, rounded to 178.
        int r = Math.round(Color.red(color) + (255 - Color.red(color)) * lighten);
        int g = Math.round(Color.green(color) + (255 - Color.green(color)) * lighten);
        int b = Math.round(Color.blue(color) + (255 - Color.blue(color)) * lighten);
        // The alpha argument is a fraction, scaled to 0..255: 0.5 gives 128.
        return createColorFilter(Color.argb(Math.round(255 * alpha), r, g, b));
    }

    public static void tintDrawable(Drawable drawable) {
        if (drawable != null) {
            // mutate() comes first so the tint does not spread to other drawables sharing the same
            // state.
            DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), ContextCompat.getColor(Application.getAppContext(), R.color.icon_tint));
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        // This looks up the platform's own dimension by name and returns 0 when the platform has
        // none.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean areAnimationsEnabled(ContentResolver resolver) {
        // A scale of 0 means the user has turned animations off. A missing setting counts as 1,
        // meaning enabled.
        return Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /** Animates the status bar from one colour resource to another. */
    public static void animateStatusBarColor(final Window window, int fromColorRes, int toColorRes) {
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int from = ContextCompat.getColor(window.getContext(), fromColorRes);
        int to = ContextCompat.getColor(window.getContext(), toColorRes);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(animation -> window.setStatusBarColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }
}
