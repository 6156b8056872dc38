/*
 * A TextView that always reports itself focused and passes only focus gains on to the superclass,
 * so focus-driven effects such as marquee scrolling keep running after the view or window loses
 * focus.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context) {
		super(context);
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Focus losses are dropped, so the superclass never handles this view as unfocused.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
}
