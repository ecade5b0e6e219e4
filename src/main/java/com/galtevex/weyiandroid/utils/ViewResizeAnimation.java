/*
 * Resizes a view over 300 ms by setting its layout width and height on each animation frame and
 * requesting a new layout.
 */
package com.galtevex.weyiandroid.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewResizeAnimation extends Animation {
	private View view;
	private float startHeight, startWidth, endHeight, endWidth;
	
	public ViewResizeAnimation(View view, float startWidth, float startHeight, float endWidth, float endHeight) {
		this.endHeight = endHeight;
		this.endWidth = endWidth;
		this.startHeight = startHeight;
		this.startWidth = startWidth;
		this.view = view;
		setDuration(300);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation: from 100 to 300 at time 0.5 gives 200; the int cast below drops
		// any fraction.
		float height = (endHeight - startHeight) * interpolatedTime + startHeight;
		float width = (endWidth - startWidth) * interpolatedTime + startWidth;
		ViewGroup.LayoutParams p = view.getLayoutParams();
		p.height = (int) height;
		p.width = (int) width;
		view.requestLayout();
		// Keeps the growing view drawn above its siblings.
		view.bringToFront();
	}

}
