/*
 * Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which no registry here serves:
 * a plain ImageView with the inflation constructors, without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only a plain ImageView here; the real PhotoView adds pinch-zoom and panning.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
}
