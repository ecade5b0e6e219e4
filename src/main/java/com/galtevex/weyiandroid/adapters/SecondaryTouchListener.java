/*
 * On each touch, copies the attachment's title into the adapter's shared selectedText field. The
 * event goes to the gesture detector only when that text is non-null and non-empty. Every touch is
 * consumed either way.
 */
package com.galtevex.weyiandroid.adapters;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.libs.AttachmentHolder;

/**
 * Touch listener for secondary messages
 */
class SecondaryTouchListener implements View.OnTouchListener {
    final ChatBubbleAdapter host;
    final AttachmentHolder info;
    final GestureDetectorCompat gestureDetector;

    SecondaryTouchListener(final ChatBubbleAdapter p_host, final AttachmentHolder p_info, final GestureDetectorCompat p_gestureDetector) {
        this.host = p_host;
        this.info = p_info;
        this.gestureDetector = p_gestureDetector;
    }

    @Override public boolean onTouch(final View p_view, final MotionEvent p_event) {
        if (info.title != null) {
            host.selectedText = info.title;
        } else {
            // Unlike the primary listener, a missing title leaves selectedText null rather than
            // "".
            host.selectedText = null;
        }
        // The null test must come first, because equalsIgnoreCase on a null selectedText would
        // throw.
        if (host.selectedText != null && !host.selectedText.equalsIgnoreCase("")){
            gestureDetector.onTouchEvent(p_event);
        }

        return true;
    }
}
