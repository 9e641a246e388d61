/*
 * Lists the user's friends and shares the host activity's share object with the friend who is
 * tapped. initViewsAndData builds the list and adapter, attaches the click listener, then asks
 * MDKInfo for the friend list, and friendListCallback refills the adapter with the result. A tap
 * stores the friend's user id. If the host is an MDKShareMomoActivity, the share is then sent
 * through Share2mmUtil with shareCallback. shareCallback forwards success or failure to
 * Share2mmUtil's callBack and closes the activity. Error code 30404 while loading shows a toast
 * saying guest logins may not access this.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.Share2mmUtil;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShareFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Passed through MDKAuthType.getAuthType when friends are loaded. It is package-visible and
	 * stays 0 unless it is set before the views are built.
	 */
	int authType;

	private HandyListView listView = null;

	private LinearLayout container = null;

	private FriendAdapter adapter = null;

	private MDKInfo info = null;

	private int defaultIndex = 0;

	/**
	 * Overwritten on each item click, then written into a text share object's romoteid before
	 * sending.
	 */
	private String selectedUserId = null;

	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		MoMoLog.i("onCreate===");
		initNewView();
		bindListeners();
		loadFriendList();
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_fragment");
	}

	@Override
	protected void initNewView() {
		container = findCachedView(MResource.getIdByName(getActivity(), "id", "mdk_fgarment_linearlayout"));
		listView = findCachedView(MResource.getIdByName(getActivity(), "id", "fragment_share_listview"));
		adapter = new FriendAdapter(getActivity(), listView, 0);
		listView.setAdapter(adapter);

	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);

	}

	/**
	 * 加载好友列表
	 */
	private void loadFriendList() {
		info = new MDKInfo();

		// The list arrives through friendListCallback, while an MDKException thrown synchronously
		// is handled here instead.
		try {
			info.getFriendList(getActivity(), friendListCallback, MDKAuthType.getAuthType(authType));
		} catch (MDKException e) {
			dismissProgressDialog();
			// 30404 is treated as a guest login. It is posted to the handler as message 0, which
			// shows the access-denied toast.
			if (e.getErrorCode() == 30404)
				handler.sendEmptyMessage(0);
			e.printStackTrace();

		}

	}

	private Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {

									// Only what == 0 is handled, and any other message is ignored.
									switch (msg.what) {

										case 0:

											Toast.makeText(getActivity(), "游客登陆，禁止访问", Toast.LENGTH_SHORT).show();
											break;

									}

								}
							};

	/**
	 * 好友列表监听
	 */
	HttpCallBack<List<MDKUser>>	friendListCallback	= new HttpCallBack<List<MDKUser>>() {

														@Override
														public void doSucess(List<MDKUser> result, String... string) {

															onFriendsLoaded(result, string);

														}

														public void onFriendsLoaded(List<MDKUser> result, String... strings) {

															dismissProgressDialog();

															// The list is replaced rather than appended. Old
															// entries are cleared first, so a null or empty
															// result leaves the list empty.
															adapter.clear();

															MoMoLog.d(result + "   获取好友列表====");

															if (result != null && result.size() > 0) {
																for (MDKUser u : result) {
																	adapter.addUser(u);
																}
															}
															// Because addUser does not refresh, one
															// notifyDataSetChanged after the loop redraws all
															// rows.
															adapter.notifyDataSetChanged();

														}

														@Override
														public void doFailure(Exception e, int errorCode) {
															dismissProgressDialog();
															if (e instanceof MDKException) {

																// This is the same 30404 guest check as in
																// loadFriendList, but here the toast is shown
																// directly instead of through the handler.
																if (((MDKException) e).getErrorCode() == 30404) {
																	Toast.makeText(getActivity(), "游客登陆，禁止访问", Toast.LENGTH_SHORT).show();

																}
															}
														}

														@Override
														public void doCancel() {

															dismissProgressDialog();

														}

													};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// The position indexes the adapter's users list, which keeps the order of the last
		// friend-list result.
		selectedUserId = adapter.getUser(position).getUserId();
		shareToFriend();

	}

	private void shareToFriend() {
		Activity activity = getActivity();
		// With any other host activity, a tap only records the id and shares nothing.
		if (activity instanceof MDKShareMomoActivity) {
			MDKShareMomoActivity shareMomoActivity = (MDKShareMomoActivity) activity;
			MDKSocietyShareObject societyShareObject = shareMomoActivity.getShareObject();
			if (societyShareObject instanceof MDKSocietyShareTextObject) {
				MDKSocietyShareTextObject societyShareTextObject = (MDKSocietyShareTextObject) societyShareObject;
				// Only text share objects get the chosen friend as recipient, and other share
				// objects are sent unchanged.
				societyShareTextObject.romoteid = selectedUserId;
				MoMoLog.i("分享到陌陌好友");
				Share2mmUtil.getInstance().send2Momo(shareMomoActivity.shareType, societyShareTextObject, shareCallback, shareMomoActivity);
			} else {
				Share2mmUtil.getInstance().send2Momo(shareMomoActivity.shareType, societyShareObject, shareCallback, shareMomoActivity);
			}
		}

	}

	HttpCallBack<Object>	shareCallback	= new HttpCallBack<Object>() {

												@Override
												public void doSucess(Object response, String... string) {

													MoMoLog.i("分享到陌陌好友成功");

													dismissProgressDialog();

													onShareDone();
												}

												@Override
												public void doFailure(Exception e, int code) {

													dismissProgressDialog();

													// The same exception and code are passed on to
													// Share2mmUtil's callBack before the activity
													// closes.
													Share2mmUtil.getInstance().callBack.doFailure(e, code);
													finishActivity();

												}

												@Override
												public void doCancel() {

													// A cancel only dismisses the dialog. The activity
													// stays open and no outcome is forwarded.
													dismissProgressDialog();

												}
											};

	private void onShareDone() {
		// Success is reported with a null response and an empty string, then the host activity
		// finishes.
		Share2mmUtil.getInstance().callBack.doSucess(null, "");
		getActivity().finish();

	}

	private class FriendAdapter extends BaseAdapter {

		private List<MDKUser>	users			= null;
		LayoutInflater			inflater		= null;
		HandyListView			listView		= null;
		int						type;

		@Override
		public Object getItem(int i) {

			return getUser(i);
		}

		public FriendAdapter(Context context, HandyListView listView, int type) {
			// The list starts with capacity 20 and grows as addUser adds more.
			this.users = new ArrayList<MDKUser>(20);
			this.listView = listView;
			ShareFriendFragment.this.getContext();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.type = type;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		public MDKUser getUser(int i) {
			return this.users.get(i);
		}

		public long getItemId(int i) {
			MDKUser u = getUser(i);
			// The item id comes from the user's hashCode, not from the position.
			return u.hashCode();
		}

		public View getView(int i, View view, ViewGroup vg) {
			// A recycled row view is reused, and only its name and image are reset below.
			if (view == null) {
				view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "mdk_fragment_friend"), null);
			}
			MDKUser user = getUser(i);

			TextView t = view.findViewById(MResource.getIdByName(getActivity(), "id", "mdk_textview"));
			t.setText(user.getName());
			ImageView imageView = view.findViewById(MResource.getIdByName(getActivity(), "id", "mdk_imageView"));

			if (!StringUtils.isEmpty(user.getPhoto())) {
				ImageLoader.loadImage(new Image(user.getPhoto(), true), imageView, listView);
			} else {
				// A load still under way for the row's earlier friend no longer matches the tag.
				imageView.setTag("");
				// Clearing the drawable keeps a recycled row from showing the previous friend's
				// photo.
				imageView.setImageDrawable(null);
			}
			return view;
		}

		public void clear() {
			this.users.clear();

		}

		/**
		 * 加载用户（不刷新）
		 * 
		 * @param u 用户
		 */
		public void addUser(MDKUser u) {
			this.users.add(u);
		}

	}

}
