/*
 * Stand-in for Twilio Conversations' com.twilio.conversations.VideoViewRenderer (the video SDK is
 * not served). A plain View placed in the given container; it draws nothing and tells its observer
 * of the first frame and of frame size changes.
 */
package com.twilio.conversations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class VideoViewRenderer extends View implements VideoRenderer {
    private Observer observer;
    private int frameWidth;
    private int frameHeight;

    public VideoViewRenderer(Context context, ViewGroup container) {
        super(context);
        container.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Nothing is drawn, so there is nothing to scale. */
    public void setVideoScaleType(VideoScaleType videoScaleType) {
    }

    /** On top places this view in front of its siblings. */
    public void applyZOrder(boolean onTop) {
        if (onTop) {
            bringToFront();
        }
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void renderFrame(int width, int height) {
        boolean first = frameWidth == 0 && frameHeight == 0;
        boolean resized = width != frameWidth || height != frameHeight;
        frameWidth = width;
        frameHeight = height;
        if (observer != null) {
            if (first) {
                observer.onFirstFrame();
            }
            if (resized) {
                observer.onFrameDimensionsChanged(width, height, 0);
            }
        }
    }
}
