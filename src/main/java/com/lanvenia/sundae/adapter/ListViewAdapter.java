/*
 * Serves one ImageView for each row of the list, showing the drawable id stored under "imageName",
 * as DataEncapsulation fills it.
 */
package com.lanvenia.sundae.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The cells of the category strip: each shows its row's image and is a quarter of the strip's
 * width, so that four show at once.
 */
public class ListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the owner's list itself, so later adds or clears show in getCount and getView.
	 */
	private List<Map<String, Object>> list;

	public ListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused; the strip always passes null, so there a new ImageView is
		// made each time.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// The width comes from the parent's current width, so the parent must already be laid out;
		// the strip calls this from onLayout.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth() / 4,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageResource((Integer) list.get(position).get("imageName"));
		return imageView;
	}
}
