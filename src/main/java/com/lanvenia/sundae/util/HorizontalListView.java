/*
 * Keeps every adapter view as a child and places them all in onLayout, shifted left by mCurrentX.
 * Drags change mCurrentX directly and flings drive mScroller, and either way a layout request
 * follows. onLayout then clamps mCurrentX to 0..mMaxX and recomputes mLeftViewIndex. While a fling
 * runs, onLayout posts another layout request, so the scroll moves frame by frame until the
 * Scroller finishes.
 */
package com.lanvenia.sundae.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's views out left to right and scrolls sideways, between its two
 * ends, under a drag or a fling. A tap calls the OnItemClickListener with the tapped position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/** index of the last item that has scrolled wholly off the left edge; -1 at the left end */
	public int mLeftViewIndex = -1;

	private ListAdapter mAdapter;
	/** how far the content has scrolled to the left, in pixels */
	private int mCurrentX = 0;
	/** mCurrentX at the right end */
	private int mMaxX = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling where it is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a finger moving left scrolls
				// the content left; the bounds are applied in onLayout.
				mCurrentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated for the same reason; the fling is bounded to 0..mMaxX as
				// the last layout set it.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// The child index serves as the adapter position, which holds because
						// every adapter item has one child, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * The screen's OnTouchListener consumes this view's touches, so onTouchEvent never sees them:
	 * scrolls and taps are read here, before that listener.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
			return;
		// Children are rebuilt only when the count differs, for example on the first layout after
		// setAdapter has emptied them.
		if (getChildCount() != mAdapter.getCount()) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
		}
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			contentWidth += child.getMeasuredWidth();
		}
		if (mScroller.computeScrollOffset())
			mCurrentX = mScroller.getCurrX();
		// For example, seven children 80 wide in a 320 strip give a content width of 560, so mMaxX
		// is 240.
		mMaxX = Math.max(0, contentWidth - getWidth());
		mCurrentX = Math.min(Math.max(mCurrentX, 0), mMaxX);

		int x = -mCurrentX;
		mLeftViewIndex = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
			x += child.getMeasuredWidth();
			// With mCurrentX 100, child 0 ends at -20 and child 1 at 60, so mLeftViewIndex is 0;
			// at 240, child 2 ends at 0 and the index becomes 2.
			if (x <= 0)
				mLeftViewIndex = i;
		}
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
