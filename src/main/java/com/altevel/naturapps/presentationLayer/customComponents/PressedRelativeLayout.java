/*
 * A RelativeLayout that darkens itself while pressed by painting a translucent color over its
 * children after they draw.
 */
package com.altevel.naturapps.presentationLayer.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Profile row that shows when it is pressed: while pressed, the whole row is drawn darker.
 */
public class PressedRelativeLayout extends RelativeLayout {

	/** Translucent black drawn over the row while pressed. */
	private static final int PRESSED_COLOR = 0x40000000;

	public PressedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Without this, the overlay would wait for some unrelated redraw to appear or vanish.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Called first so the color lands over the children; alpha 0x40 is 64 of 255, about 25%.
		super.dispatchDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(PRESSED_COLOR);
		}
	}
}
