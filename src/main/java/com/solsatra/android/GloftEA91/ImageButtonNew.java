package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Image button with a separate label view laid over it. Like ButtonNew, the label moves down
 * while the button is pressed, by adding top padding to the label.
 */
public class ImageButtonNew extends ImageButton {
	private TextView label;
	private int heightDivisor = 15;
	private int labelPaddingTop = 0;

	public ImageButtonNew(Context context) {
		super(context);
	}

	public ImageButtonNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLabel(TextView label) {
		this.label = label;
		labelPaddingTop = label.getPaddingTop();
	}

	public void setLabelView(TextView label) {
		setLabel(label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (label != null && isEnabled()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Example: height 90 / 15 gives 6 pixels; heights under 15 give 15.
					int v = getHeight() / heightDivisor;
					if (v == 0) {
						v = heightDivisor;
					}
					label.setPadding(label.getPaddingLeft(), labelPaddingTop + v, label.getPaddingRight(), label.getPaddingBottom());
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					label.setPadding(label.getPaddingLeft(), labelPaddingTop, label.getPaddingRight(), label.getPaddingBottom());
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
