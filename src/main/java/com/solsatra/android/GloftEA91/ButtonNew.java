/*
 * Button that nudges its label down while pressed by adding to its top padding, and puts the
 * padding back when the finger leaves the button, lifts or the touch is cancelled. The padding is
 * captured once, on the first touch while enabled, so every later restore returns to that value.
 * Disabled buttons and buttons with empty text get plain Button touch handling.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ButtonNew extends Button {
	private Rect bounds;
	/**
	 * The label shift is the height divided by this, e.g. a 60 px button shifts 4 px.
	 */
	private int heightDivisor = 15;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	private int paddingTop = 0;
	private int paddingBottom = 0;
	/**
	 * Set after the first capture so a shifted padding is never mistaken for the resting one.
	 */
	private boolean paddingCaptured = false;

	public ButtonNew(Context context) {
		super(context);
	}

	public ButtonNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}

		new StringBuilder("#BT Event").append(event.getAction());
		bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
		if (!paddingCaptured) {
			paddingLeft = getPaddingLeft();
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();
			paddingBottom = getPaddingBottom();
			paddingCaptured = true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Shift the label down while pressed
				int v = (getHeight() / heightDivisor);
				// Buttons shorter than the divisor (e.g. 10 / 15 = 0) shift by the divisor itself,
				// here 15 px.
				if (v == 0) {
					v = heightDivisor;
				}
				if ((getText() != null) && (!getText().equals("")))
					setPadding(paddingLeft, paddingTop + v, paddingRight, paddingBottom);
				break;
			case MotionEvent.ACTION_MOVE:
				// bounds is in parent coordinates while the event is view-local, so the view's
				// left and top are added before the containment test.
				if (!bounds.contains(getLeft() + (int) event.getX(),
				                     getTop() + (int) event.getY())) {
					if ((getText() != null) && (!getText().equals(""))) {
						setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
						super.onTouchEvent(event);
						setPressed(false);
						return false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if ((getText() == null) || (getText().equals(""))) {
					break;
				}
				// The parent handler still sees the release so click handling runs; pressed is
				// then cleared and the event is reported unhandled.
				setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				super.onTouchEvent(event);
				setPressed(false);
				return false;
		}

		return super.onTouchEvent(event);
	}
}
