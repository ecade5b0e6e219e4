/*
 * Lets the dialog text scroll and closes the dialog on a quick tap, timing each press from down to
 * up.
 */
package com.galtevex.weyiandroid;

import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.support.Logger2;

class TextTouchListener  implements View.OnTouchListener{
	final TextDialogFragment fragment;
	long touchDownTime;
	
	TextTouchListener(TextDialogFragment fragment){
		this.fragment = fragment;
		touchDownTime = 0;
	}
			
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			Logger2.getInstance().log("ACTION_DOWN, intercept true", 'i', "Acme-TextFragmentVie", false);
			touchDownTime = System.currentTimeMillis();
			// On each press, scrolling is enabled and the parents are told not to intercept, so
			// drags scroll the text rather than its container.
			fragment.textView.setMovementMethod(new ScrollingMovementMethod());
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			Logger2.getInstance().log("ACTION_UP, Call onitemclick"
					+ (System.currentTimeMillis() - touchDownTime), 'i', "Acme-TextFragmentVie", false);
			// Example: an up 80 ms after down dismisses the dialog; an up after 150 ms leaves it
			// open.
			long elapsed = System.currentTimeMillis() - touchDownTime;
			// A short tap closes the dialog.
			if(elapsed < 100){
				fragment.dismissAllowingStateLoss();
			}
			break;
		default:
			break;
		
		}
		// Returning false lets the view's own touch handling run, and that handling does the
		// scrolling.
		return false;
	}
	
};
