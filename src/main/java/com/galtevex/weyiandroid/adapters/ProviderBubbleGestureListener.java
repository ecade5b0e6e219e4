/*
 * Gesture callbacks for a chat bubble that react only to a long press: they show a toast and copy
 * the adapter's selectedText to the clipboard. Every other callback does nothing, and those that
 * return a value return false, leaving the event unconsumed.
 */
package com.galtevex.weyiandroid.adapters;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

class ProviderBubbleGestureListener implements GestureDetector.OnGestureListener {
    final ChatBubbleAdapter adapter;

    ProviderBubbleGestureListener (ChatBubbleAdapter adapter)
    {

        this.adapter = adapter;

    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // The toast appears before the copy and does not depend on its result.
        Toast.makeText(adapter.context,"Text has been copied to clipboard.",Toast.LENGTH_LONG).show();
        int sdk = android.os.Build.VERSION.SDK_INT;
        // Below API 11 (HONEYCOMB), only the older android.text.ClipboardManager exists, and it
        // takes plain text. From API 11 on, the text goes in as a ClipData labelled "Copied Text",
        // which replaces the current primary clip.
        if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) adapter.context
                    .getSystemService(Activity.CLIPBOARD_SERVICE);
            clipboard.setText(adapter.selectedText);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) adapter.context
                    .getSystemService(Activity.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("Copied Text", adapter.selectedText);
            clipboard.setPrimaryClip(clip);
        }

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }
}
