package com.dalrovel.sdk;

import android.content.Context;
import android.widget.VideoView;

/**
 * The VideoView XlPlayVideo plays in.
 */
public class CustomVideoView extends VideoView {
    public CustomVideoView(Context context) {
        super(context);
    }
}
