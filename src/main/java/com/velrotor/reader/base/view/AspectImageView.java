package com.velrotor.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width by the aspect ratio it is given; without a ratio it
 * measures as a plain image view.
 */
public class AspectImageView extends AppCompatImageView {

    private int ratioWidth;
    private int ratioHeight;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Width to height, e.g. 16, 9; zero or negative values clear the ratio. */
    public void setAspectRatio(int width, int height) {
        // Layout is requested only when the ratio actually changes.
        if (width != ratioWidth || height != ratioHeight) {
            ratioWidth = width;
            ratioHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = getMeasuredWidth();
            // The long product keeps a wide view from overflowing; width 1080 at 16:9 gives 1080 *
            // 9 / 16 = 607, truncated.
            setMeasuredDimension(width, (int) ((long) width * ratioHeight / ratioWidth));
        }
    }
}
