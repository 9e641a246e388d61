/*
 * ListView that asks a listener for more data when scrolling stops at the end of the list.
 * onScroll records the total item count and the index just past the last visible row, and
 * onScrollStateChanged compares them once the list is idle; if no load is running, it shows the
 * footer and calls onLoad. initFooterView must be called first, since it adds the footer and
 * registers the scroll listener. loadComplete must follow each load to hide the footer and clear
 * the flag that blocks the next one.
 */
package com.talvetra.gamesdk.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.log.MoMoLog;

public class PullUpLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View footerView;

	private boolean loading;// 是否正在加载数据

	private int totalItemCount, lastVisibleEnd;// 总条目数和当前可见条目的末尾位置

	private Context context;

	private ILoadListener loadListener;// 加载回调接口

	private boolean footerAdded = false;

	public PullUpLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PullUpLoadMoreListView(Context context) {
		this(context, null);
	}

	public PullUpLoadMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initFooterView() {
		MoMoLog.e("devtester", "初始化footerView");
		addFooter();
	}

	// 添加底部布局
	private void addFooter() {
		footerView = LayoutInflater.from(getContext()).inflate(MResource.getIdByName(context, "layout", "mdk_listview_footer_layout"), null);
		// 添加到底部
		addFooterView(footerView);
		footerAdded = true;

		// 初始化底部不显示
		footerView.setVisibility(View.GONE);

		// 添加滚动监听
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (totalItemCount == lastVisibleEnd && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loading && footerAdded) {
			loading = true;
			footerView.setVisibility(View.VISIBLE);// 首先显示加载中的布局

			loadListener.onLoad();// 然后使用接口进行具体的加载实现
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// For example, firstVisibleItem 13 with 8 visible rows gives 21, so a totalItemCount of 21
		// counts as reaching the end.
		lastVisibleEnd = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;

	}

	/**
	 * 加载完成后调用
	 */
	public void loadComplete() {
		loading = false;
		if (footerAdded) {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 接口回调
	 */
	public interface ILoadListener {
		public void onLoad();
	}

	/**
	 * 设置回调监听
	 * 
	 * @param iLoadListener
	 */
	public void setLoadMoreListener(ILoadListener iLoadListener) {
		this.loadListener = iLoadListener;
	}

}
