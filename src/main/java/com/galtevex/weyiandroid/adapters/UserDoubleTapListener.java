/*
 * On a double tap, passes the adapter's selectedText to showTextDialog on chatCallback and on
 * optionsAdapter, skipping either one that is null. The single-tap and double-tap-event callbacks
 * do nothing, and every method returns false.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;

class UserDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    final ChatBubbleAdapter adapter;

    UserDoubleTapListener(ChatBubbleAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        if(adapter.chatCallback!= null) {
            adapter.chatCallback.showTextDialog(adapter.selectedText);
        }
        if(adapter.optionsAdapter!=null)
        {
            adapter.optionsAdapter.showTextDialog(adapter.selectedText);
        }

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }
}
