/*
 * One listener instance, made when the class loads, goes to every caller of getRequestListener. It
 * only logs a failed load with its model, and it returns false from both callbacks.
 */
package com.velrotor.reader.view.images;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.base.utils.L;

/** The shared Glide request listener: logs failed image loads and lets Glide go on as usual. */
public final class GlideHelper {

    private static final String TAG = GlideHelper.class.getSimpleName();

    private static final RequestListener<Drawable> LISTENER = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            L.warnException(TAG, "Image load failed: " + model, e);
            // False lets Glide go on to its own failure path, such as showing the target's error
            // drawable.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // False lets Glide deliver the resource to the target itself.
            return false;
        }
    };

    private GlideHelper() {
    }

    public static RequestListener<Drawable> getRequestListener() {
        return LISTENER;
    }
}
