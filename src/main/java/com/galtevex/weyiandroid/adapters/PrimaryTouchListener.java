/*
 * On each touch, copies the attachment's description into the adapter's shared selectedText field.
 * The event goes to the gesture detector only when that text is non-empty. Every touch is
 * consumed, whether or not the detector sees it.
 */
package com.galtevex.weyiandroid.adapters;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.libs.AttachmentHolder;

/**
 * Touch listener for primary messages
 */
class PrimaryTouchListener implements View.OnTouchListener {
    final ChatBubbleAdapter host;
    final AttachmentHolder info;
    final GestureDetectorCompat gestureDetector;

    PrimaryTouchListener(final ChatBubbleAdapter p_host, final AttachmentHolder p_info, final GestureDetectorCompat p_gestureDetector) {
        this.host = p_host;
        this.info = p_info;
        this.gestureDetector = p_gestureDetector;
    }

    @Override public boolean onTouch(final View p_view, final MotionEvent p_event) {
        // A null description becomes "", so selectedText is never null after this listener runs.
        if (info.description != null) {
            host.selectedText = info.description;
        } else {
            host.selectedText = "";
        }
        if (!host.selectedText.equalsIgnoreCase("")){
            gestureDetector.onTouchEvent(p_event);
        }

        // Returning true claims the whole gesture for this view, even when the detector was
        // skipped.
        return true;
    }
}
