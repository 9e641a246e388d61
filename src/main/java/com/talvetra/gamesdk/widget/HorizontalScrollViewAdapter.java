/*
 * Supplies a list of image sources to views by position. Each view inflates a layout looked up by
 * resource name, caches its SubsamplingScaleImageView in a tag holder and loads the source for
 * that position.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.largeview.ImageSource;
import com.talvetra.gamesdk.widget.largeview.SubsamplingScaleImageView;

import java.util.List;

public class HorizontalScrollViewAdapter
{
	private Context context;
	
	private LayoutInflater inflater;
	/**
	 * The list is held by reference, so getCount and getView see any later changes to it.
	 */
	private List<ImageSource> datas;
	
	public HorizontalScrollViewAdapter(Context context, List<ImageSource> mDatas)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = mDatas;
	}
	
	public int getCount()
	{
		return datas.size();
	}
	
	public Object getItem(int position)
	{
		return datas.get(position);
	}
	
	public long getItemId(int position)
	{
		// The id is simply the position.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		MoMoLog.i("position = "+position);
		// A recycled view must come from this method, or the getTag cast and the image field fail.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					MResource.getIdByName(context, "layout", "mdk_activity_preivew_image_item"), parent, false);
			viewHolder.image = (SubsamplingScaleImageView) convertView
					.findViewById(MResource.getIdByName(context, "id", "id_largeview"));
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Runs for both new and recycled views, so a reused view shows this position's image.
		viewHolder.image.setImage(datas.get(position));

		return convertView;
	}
	private class ViewHolder
	{
		SubsamplingScaleImageView image;
	}

}
