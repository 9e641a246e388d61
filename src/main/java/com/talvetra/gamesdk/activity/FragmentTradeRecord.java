/*
 * Shows the user's purchase history as a paged list that loads more pages as the user pulls up. A
 * LoadTradeRecordTask fetches one page in the background and stores it in the shared tradeRecords
 * field. Its success callback then advances currentPage and sends message 123 to a main-thread
 * handler, which calls showRecords to append the page to records. The first non-empty page sets
 * totalPages, and onLoad compares it with currentPage to decide whether another request is needed.
 * Tapping an item opens FragmentTradeRecordItemDetail on the back stack.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKTradeRecordInfo;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.TradeRecordHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.listview.CommonAdapter;
import com.talvetra.gamesdk.widget.listview.PullUpLoadMoreListView;
import com.talvetra.gamesdk.widget.listview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentTradeRecord extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullUpLoadMoreListView.ILoadListener {

	private List<MDKTradeRecordInfo> tradeRecords;
	private LoadTradeRecordTask loadTask;
	private PullUpLoadMoreListView listView;
	private MProgressDialog progressDialog;
	private RelativeLayout titleBackView;
	private LinearLayout emptyTipLayout;
	/**
	 * The list collected across every loaded page; the adapter is given this same list.
	 */
	private ArrayList<MDKTradeRecordInfo> records = new ArrayList<MDKTradeRecordInfo>();
	private TradeRecordAdapter adapter;
	/**
	 * The next page to request; it starts at 1 and rises by one after each successful fetch.
	 */
	private int currentPage = 1;
	/**
	 * Zero until the first non-empty page arrives, so onLoad requests nothing until then.
	 */
	private int totalPages = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// tradeRecords is written by the background fetch and read here on the main looper, so
			// the list is drawn on the UI thread.
			if (msg.what == 123) {
				showRecords(tradeRecords);
			}
		};
	};

	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
		loadPage(currentPage, true);
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_trade_record_layout");
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initNewView() {
		listView = findCachedView(MResource.getIdByName(getActivity(), "id", "trade_record_listView"));
		titleBackView = findCachedView(MResource.getIdByName(getActivity(), "id", "titlebar_back_btn"));
		TextView titleHead = findCachedView(MResource.getIdByName(getActivity(), "id", "title_name_tv"));
		titleHead.setText("消费记录");
		emptyTipLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "mdk_nothing_tip_layout"));
		TextView tip = findCachedView(MResource.getIdByName(getActivity(), "id", "trade_record_tip_tv"));
		tip.setText("您暂时还没有消费记录");
		emptyTipLayout.setVisibility(View.GONE);
		titleBackView.setOnClickListener(this);
		listView.setLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		HandyBackView backImageView = findCachedView(MResource.getIdByName(getActivity(),"id","btn_back"));
		backImageView.setColor(Color.BLACK);
	}

	private void showRecords(List<MDKTradeRecordInfo> tradeRecords) {

		// An empty or null page with records already shown changes nothing; the empty-state tip
		// appears only when nothing was ever loaded.
		if (tradeRecords != null && tradeRecords.size() > 0) {
			updatePageCount(tradeRecords);
			records.addAll(tradeRecords);
			if (adapter == null) {
				adapter = new TradeRecordAdapter(getActivity(), records, MResource.getIdByName(getActivity(), "layout", "mdk_trade_record_item_layout"));
				listView.setAdapter(adapter);

			} else {
				adapter.refresh(records);
			}

			// The 300 ms delay gives the list time to lay out before its last visible position is
			// read; the footer is added only once, and only when the rows do not all fit on
			// screen.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					MoMoLog.i("最后一条可见的 ==== " + listView.getLastVisiblePosition());
					MoMoLog.i("adapter中的数目 ==== " + adapter.getCount());
					if (!footerShown && listView.getLastVisiblePosition() < adapter.getCount() - 1) {
						listView.initFooterView();
						footerShown = true;
					}
				}
			}, 300L);

		} else if (records.isEmpty()) {
			emptyTipLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean footerShown = false;

	private void updatePageCount(List<MDKTradeRecordInfo> tradeRecords) {

		if (totalPages <= 0) {
			// Ceiling of the total record count divided by the size of the first page, e.g. 45
			// records with 20 on a page gives 2 remainder 5, so 3 pages. The divisor is never zero
			// because showRecords calls this only for a non-empty page.
			totalPages = tradeRecords.get(0).getTradeCount() / tradeRecords.size();

			if (tradeRecords.get(0).getTradeCount() % tradeRecords.size() != 0) {
				++totalPages;
			}

		}

		MoMoLog.i("共多少页 == " + totalPages + ";" + "tradeRecords.size() == " + tradeRecords.size() + ";" + "tradeRecords.get(0).getTradeCount() == "
				+ tradeRecords.get(0).getTradeCount());
	}

	private void loadPage(int requestPage, boolean isShowProgressBar) {
		// With no task running, a new one is built for requestPage; otherwise the existing task is
		// cancelled and, once isCancelled reports true, executeTaskPool is called on that same
		// object, which keeps the page it was built with.
		if (loadTask == null) {
			loadTask = new LoadTradeRecordTask(getActivity(), requestPage, isShowProgressBar);
			execAsyncTask(loadTask);
		} else {
			loadTask.cancel(true);
			if (loadTask.isCancelled()) {
				loadTask.executeTaskPool();
			}
		}
	}

	protected void showProgress(Activity activity) {
		if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Clearing the field lets the next task that asks for a progress bar create a new
			// dialog.
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBackView) {
			super.popOrFinish();
		}
	}

	private String applyTradeState(String tradeState, TextView stateTextview, TextView feeTextView) {
		String state = "";
		// "1" means success and any other non-empty value means unfinished; null or empty returns
		// "" and leaves the background as it was.
		if (!StringUtils.isEmpty(tradeState)) {
			if ("1".equals(tradeState)) {
				state = "已成功";
				stateTextview.setBackgroundColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "mdk_trade_record_success_state")));
			} else {
				state = "未完成";
				stateTextview.setBackgroundResource(MResource.getIdByName(getActivity(), "color", "mdk_trade_record_fail_state"));
			}
		}
		return state;
	}

	class TradeRecordAdapter extends CommonAdapter {

		private Context context;
		private TextView stateTextView;
		private TextView feeTextView;

		public TradeRecordAdapter(Context context, List<MDKTradeRecordInfo> datas, int layoutId) {
			super(context, datas, layoutId);
			this.context = context;
		}

		@Override
		public void setValueForView(ViewHolder holder, Object item) {
			bindItem(holder, (MDKTradeRecordInfo) item);
		}

		public void refresh(List<MDKTradeRecordInfo> tradeRecords) {
			setData(tradeRecords);
		}

		public void bindItem(ViewHolder holder, final MDKTradeRecordInfo tradeRecordInfo) {

			stateTextView = (TextView) holder.getViewById(MResource.getIdByName(context, "id", "trade_state_tv"));
			feeTextView = (TextView) holder.getViewById(MResource.getIdByName(context, "id", "trade_fee_tv"));
			holder.setText(MResource.getIdByName(context, "id", "trade_record_item_name"), tradeRecordInfo.getProductName());

			holder.setText(MResource.getIdByName(context, "id", "trade_record_item_time"), tradeRecordInfo.getTradeTime());

			String tradeState = applyTradeState(tradeRecordInfo.getTradeState(), stateTextView, feeTextView);
			holder.setText(MResource.getIdByName(context, "id", "trade_fee_tv"), tradeRecordInfo.getTotalFee() + "元");
			holder.setText(MResource.getIdByName(context, "id", "trade_state_tv"), tradeState);
		}
	}

	class LoadTradeRecordTask extends BaseTask {
		private Activity activity;
		private int requestPage;

		public LoadTradeRecordTask(Activity activity, int requestPage, boolean isShowProgressBar) {
			super(activity);
			this.activity = activity;
			this.requestPage = requestPage;
			// A dialog is created only on request and only if none exists, and is skipped when the
			// activity is missing or finishing.
			if (isShowProgressBar && progressDialog == null) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				progressDialog = MProgressDialog.createDialog(activity);
			}
		}

		@Override
		protected void onSuccess(Object result) {
			onResult((List<MDKTradeRecordInfo>) result);
		}

		@Override
		protected Object executeInBackground(Object[] objects) throws Exception {
			return this.fetchRecords(objects);
		}

		protected void onResult(List<MDKTradeRecordInfo> tradeRecordInfos) {
			// currentPage advances before the UI message is sent, so the next onLoad asks for the
			// following page.
			currentPage++;
			handler.sendEmptyMessage(123);
		}

		@Override
		protected void onTaskFinished() {
			dismissProgressDialog();
			// Clearing the reference lets loadPage start a new task next time instead of reusing
			// this one.
			loadTask = null;
			if (listView != null) {
				listView.loadComplete();
			}
		}

		@Override
		protected void onError(final Exception e) {
			super.onError(e);
			// Any load error closes the hosting activity rather than leaving a partial list.
			FragmentTradeRecord.this.getActivity().finish();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onTaskStart() {
			showProgress(activity);
		}

		@SuppressWarnings("unchecked")
		protected List<MDKTradeRecordInfo> fetchRecords(Object... params) throws Exception {
			tradeRecords = new TradeRecordHttpManager().getTradeRecordInfo(requestPage);
			return tradeRecords;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 防止快速点击
		if (!SDKKit.isFastClick()) {
			MDKTradeRecordInfo tradeRecordInfo = (MDKTradeRecordInfo) parent.getItemAtPosition(position);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			FragmentTradeRecordItemDetail fragmentTradeRecordItemDetail = new FragmentTradeRecordItemDetail();
			Bundle bundle = new Bundle();
			bundle.putSerializable("trade_record_item_info", tradeRecordInfo);
			fragmentTradeRecordItemDetail.setArguments(bundle);
			transaction.add(MResource.getIdByName(getActivity(), "id", "id_content"), fragmentTradeRecordItemDetail);
			// Added to the back stack so pressing back removes the detail page and returns to this
			// list.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onLoad() {

		// For example, with totalPages 3 the loads for pages 1 to 3 bring currentPage to 4, and
		// later pull-ups only end the loading state.
		if (currentPage <= totalPages) {
			loadPage(currentPage, false);
			MoMoLog.i("当前请求的页码 == " + currentPage);
		} else {
			listView.loadComplete();
		}
	}
}
