/*
 * Base ListView adapter over a List<T> with one row layout: getView gets a reused or new
 * ViewHolder for the layout id, hands it and the row's item to the subclass's setValueForView, and
 * returns the holder's view. setData swaps the list and tells the view to redraw.
 */
package com.talvetra.gamesdk.widget.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> datas;
	private int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	protected void setData(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot rather than an item once
		// setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, layoutId, position);
		setValueForView(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void setValueForView(ViewHolder holder, T item);
}
