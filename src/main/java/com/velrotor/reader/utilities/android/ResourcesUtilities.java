package com.velrotor.reader.utilities.android;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

/** Static resource reads for code without an injected AppResources. */
public final class ResourcesUtilities {

    private ResourcesUtilities() {
    }

    private static Resources res() {
        return Application.getAppContext().getResources();
    }

    public static String getString(int id) {
        return Application.getVR().getString(id);
    }

    public static CharSequence getText(int id) {
        return res().getText(id);
    }

    /** A dimen resource's plain value (not scaled to pixels), e.g. a size factor. */
    public static float getFloat(int id) {
        TypedValue value = new TypedValue();
        // true follows resource references to the final value.
        res().getValue(id, value, true);
        // A dimension gives its number without unit, e.g. 1.5dp gives 1.5; other values are read
        // as floats.
        return value.type == TypedValue.TYPE_DIMENSION ? TypedValue.complexToFloat(value.data) : value.getFloat();
    }

    public static boolean hasValue(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static int getStatusBarHeight() {
        // The platform's own dimen, looked up by name; an id of 0 means not found, giving 0.
        int id = res().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight() {
        // Read from the application theme, not an activity's; 0 when the theme lacks the
        // attribute.
        TypedArray attributes = Application.getAppContext().getTheme().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        try {
            return attributes.getDimensionPixelSize(0, 0);
        } finally {
            // Recycled even when the read throws.
            attributes.recycle();
        }
    }

    /** Room taken at the top by the toolbar under the status bar. */
    public static int getToolbarTopPadding() {
        // In pixels, e.g. 168 + 72 = 240.
        return getActionBarHeight() + getStatusBarHeight();
    }

    /** Height of the network message box shown over the content. */
    public static int getAlertHeight() {
        return res().getDimensionPixelSize(R.dimen.alert_height);
    }
}
