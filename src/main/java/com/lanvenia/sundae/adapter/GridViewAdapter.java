/*
 * Grid cells reuse the strip adapter's image cell, then swap its quarter-width params for full
 * column width and a height of a quarter of the grid's width.
 */
package com.lanvenia.sundae.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.List;
import java.util.Map;

/**
 * The cells of the item grid: each shows its row's image. The list is the screen's own, which it
 * clears and refills in place for each category.
 */
public class GridViewAdapter extends ListViewAdapter {

	public GridViewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The params that super set for the strip are overwritten below, so the grid's own column
		// width applies.
		View view = super.getView(position, convertView, parent);
		// square cells, four to a row
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / 4));
		return view;
	}
}
