/*
 * Every draw fits the bitmap to the view's bounds, so the item's size comes from its layout
 * params, not its bitmap. A touch-down reports the view through TouchItemInterface, and each move
 * shifts its AbsoluteLayout params by the raw distance the finger travelled. Zoom and mirroring
 * work through the view's scale, so they leave the params alone.
 */
package com.lanvenia.sundae.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * An item placed on the plate. It draws its bitmap, and a glow while addGlowedEdge is in force; a
 * touch makes it the current item and drags it. Added to an AbsoluteLayout with layout params it
 * takes their place and size; without them it takes its bitmap's size and starts centred on the
 * screen.
 */
public class TouchView extends View {

	/** the codes of setScale */
	public static final int ZOOM_IN = 3, ZOOM_OUT = 4;
	/** how much one zoom step grows or shrinks the item */
	private static final float SCALE_STEP = 1.2f;
	private static final int GLOW_WIDTH = 6;

	private int screenW, screenH;
	/** 0 a free item, 1 one on the plate layout, 2 the sprinkles, 3 the apple */
	private int plateFlag;
	private Bitmap bitmap;
	private TouchItemInterface interfacePoint;
	private boolean glowedEdge = false, glowedFlag = false, removed = false;
	/** the raw screen position of the last touch, so that forwarded touches move it alike */
	private float lastX, lastY;
	private Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * @param parent
	 *            the layout that the item goes into
	 */
	public TouchView(Context context, ViewGroup parent, int screenW, int screenH, int plateFlag) {
		super(context);
		this.screenW = screenW;
		this.screenH = screenH;
		this.plateFlag = plateFlag;
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setStrokeWidth(GLOW_WIDTH);
		glowPaint.setColor(0xCCFFD600);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// For example, a 100 by 60 bitmap on a 320 by 480 screen gets x 110 and y 210, which
			// centres it.
			setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (screenW - w) / 2, (screenH - h) / 2));
		}
		invalidate();
	}

	public void setInterfacePoint(TouchItemInterface interfacePoint) {
		this.interfacePoint = interfacePoint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		// The stroke is centred on its path, so insetting by half its width keeps all six pixels
		// inside the view.
		if (glowedEdge)
			canvas.drawRect(GLOW_WIDTH / 2, GLOW_WIDTH / 2, getWidth() - GLOW_WIDTH / 2,
					getHeight() - GLOW_WIDTH / 2, glowPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (interfacePoint != null)
				interfacePoint.setControllPoint(this);
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - lastX), dy = (int) (event.getRawY() - lastY);
			// The cast needs AbsoluteLayout params, which setBitmap supplies when none were set.
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) getLayoutParams();
			params.x += dx;
			params.y += dy;
			setLayoutParams(params);
			// The last point advances by the whole-pixel step rather than jumping to the raw
			// point, so the dropped fraction carries over: a 10.7 move shifts 10 now and keeps 0.7
			// for the next move.
			lastX += dx;
			lastY += dy;
			break;
		}
		return true;
	}

	/** ZOOM_IN makes the item one step bigger, ZOOM_OUT one step smaller, about its centre. */
	public void setScale(int code) {
		// Any other code gives a step of 1 and leaves the scale unchanged; one step in and then
		// two out gives 1.2, 1 and about 0.83.
		float step = code == ZOOM_IN ? SCALE_STEP : code == ZOOM_OUT ? 1 / SCALE_STEP : 1;
		setScaleX(getScaleX() * step);
		setScaleY(getScaleY() * step);
	}

	/** mirrors the item left to right; a second call restores it. */
	public void reverse() {
		// Zoom multiplies the scale, so the sign set here survives later zoom steps.
		setScaleX(-getScaleX());
	}

	public void addGlowedEdge() {
		glowedEdge = true;
		invalidate();
	}

	public void trimGlowedEdge() {
		glowedEdge = false;
		invalidate();
	}

	/**
	 * glowedFlag is only stored here; drawing follows glowedEdge alone.
	 */
	public boolean getGlowedFlag() {
		return glowedFlag;
	}

	public void setGlowedFlag(boolean glowedFlag) {
		this.glowedFlag = glowedFlag;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoveFlag(boolean removed) {
		this.removed = removed;
	}

	public int getPlateFlag() {
		return plateFlag;
	}
}
