/*
 * One process-wide instance holds the bitmaps, so a snapshot taken on one screen is the same
 * object that the next screen reads back.
 */
package com.lanvenia.sundae.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps snapshots of views, by index, to hand from one screen to the next: 0 the item layer, 1
 * the plate layer.
 */
public class ViewUtil {

	private static ViewUtil viewUtil;

	private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	public static synchronized ViewUtil getViewUtil(Context context) {
		if (viewUtil == null)
			viewUtil = new ViewUtil();
		return viewUtil;
	}

	/** draws the view as it stands into a bitmap of its size and keeps it under index. */
	public Bitmap getViewBitmap(View view, int index) {
		// ARGB_8888 keeps alpha, so parts the view does not draw stay transparent; the view must
		// be laid out, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		bitmaps.put(index, bitmap);
		return bitmap;
	}

	public Bitmap getBitmap(int index) {
		return bitmaps.get(index);
	}

	/** recycles and drops every snapshot kept. */
	public void clearBitmap() {
		// A recycled bitmap can no longer be drawn, so no screen may still show one when this
		// runs.
		for (int i = 0; i < bitmaps.size(); i++)
			bitmaps.valueAt(i).recycle();
		bitmaps.clear();
	}
}
