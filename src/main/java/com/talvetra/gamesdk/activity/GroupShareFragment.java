/*
 * Lists the user's groups and shares the hosting activity's pending share object to the group
 * tapped. Setup finds the views, attaches the adapter and click listener, then requests the group
 * list through MDKInfo behind a progress dialog; groupCallBack refills the adapter from the
 * response. A tap records the group id and hands the share object to Share2mmUtil with
 * shareCallBack. That callback forwards success or failure to the callback held by Share2mmUtil
 * and closes the activity. Sharing only happens when the host is an MDKShareMomoActivity.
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
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.widget.HandyListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GroupShareFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private HandyListView listView = null;
    private LinearLayout linearLayout = null;

    private GroupListAdapter adapter = null;
    private MDKInfo mdkInfo = null;

    private int selectedIndex = 0;

    /**
     * Group id of the last tapped row; copied into the share object's romoteid only for text
     * shares.
     */
    private String selectedGroupId;

    /**
     * Bound to the thread that constructs the fragment, so its messages run there. Message 0 comes
     * from a synchronous 30404 error in loadGroupList and shows a toast; other codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Receives the group-list result. Every outcome dismisses the progress dialog shown by
     * loadGroupList.
     */
    HttpCallBack<List<MDKGroup>> groupCallBack = new HttpCallBack<List<MDKGroup>>() {
        @Override
        public void doSucess(List<MDKGroup> response, String... string) {
            onGroupsLoaded(response, string);
        }

        // Replaces the adapter contents in response order. A null or empty result leaves the list
        // empty, and notifyDataSetChanged still runs so stale rows are cleared.
        public void onGroupsLoaded(List<MDKGroup> result, String... msg) {
            dismissProgressDialog();
            adapter.clear();
            if (result != null && result.size() > 0) {
                for (MDKGroup group : result) {
                    MoMoLog.i("groupd id : " + group.getGroupId());
                    adapter.addGroup(group);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            dismissProgressDialog();
            // Only an MDKException with code 30404 shows a toast; any other failure just hides the
            // progress dialog.
            if (e instanceof MDKException
                    && ((MDKException) e).getErrorCode() == 30404) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void doCancel() {
            dismissProgressDialog();
        }
    };

    /**
     * Receives the share result. Success and failure both end by closing the activity, while a
     * cancel is ignored.
     */
    HttpCallBack<Object> shareCallBack = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object response, String... string) {
            dismissProgressDialog();
            shareSuccess();
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            dismissProgressDialog();
            // Forwards the original exception and error code to the callback stored on
            // Share2mmUtil.
            Share2mmUtil.getInstance().callBack.doFailure(e, errorCode);
            finishActivity();
        }

        @Override
        public void doCancel() {
        }
    };

    /**
     * Order matters: the views and adapter must exist before the listener is set and before the
     * group callback writes into the adapter.
     */
    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        setListener();
        loadGroupList();
    }

    @Override
    protected int getLayoutId() {
        // Layout and view ids are looked up by name at runtime through MResource.
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment");
    }

    @Override
    protected void initNewView() {
        linearLayout = findCachedView(MResource.getIdByName(getActivity(),
                "id", "mdk_fgarment_linearlayout"));
        listView = findCachedView(MResource.getIdByName(getActivity(),
                "id", "fragment_share_listview"));

        // The adapter keeps the list view so image loads can be tied to it.
        adapter = new GroupListAdapter(getContext(), listView);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        listView.setOnItemClickListener(this);
    }

    /**
     * 加载群列表
     */
    private void loadGroupList() {
        try {
            // A fresh MDKInfo is made for each load. The progress dialog is shown before the
            // request so every callback path can dismiss it.
            mdkInfo = new MDKInfo();
            showProgressDialog("");
            mdkInfo.getGroupList(getActivity(), groupCallBack);
        } catch (MDKException e) {
            dismissProgressDialog();
            if (e.getErrorCode() == 30404) {
                handler.sendEmptyMessage(0);
            }
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        // position indexes the adapter's list directly, so it must be below getCount().
        selectedGroupId = adapter.getGroup(position).getGroupId();

        shareToGroup();
    }

    private void shareToGroup() {

        Activity activity = getActivity();
        // Any other host makes the tap do nothing.
        if (activity instanceof MDKShareMomoActivity) {
            MDKShareMomoActivity shareMomoActivity = (MDKShareMomoActivity) activity;
            MDKSocietyShareObject societyShareObject = shareMomoActivity.getShareObject();
            // Text shares go out as a group share aimed at the selected group. Any other object is
            // sent with the activity's own shareType, and the selected group is not used.
            if (societyShareObject instanceof MDKSocietyShareTextObject) {

                MDKSocietyShareTextObject societyShareTextObject = (MDKSocietyShareTextObject) societyShareObject;
                societyShareTextObject.romoteid = selectedGroupId;

                MoMoLog.i("分享到陌陌群组");
                Share2mmUtil.getInstance().send2Momo(MDKSocietyShareType.MDKSocietyShareTypeMomoGroup, societyShareTextObject, shareCallBack, shareMomoActivity);
            } else {
                Share2mmUtil.getInstance().send2Momo(shareMomoActivity.shareType, societyShareObject, shareCallBack, shareMomoActivity);
            }

        }
    }

    private void shareSuccess() {
        // Reports success to the stored callback with a null response and an empty string, then
        // closes the hosting activity.
        Share2mmUtil.getInstance().callBack.doSucess(null, "");
        getActivity().finish();
    }

    /**
     * Does nothing until the list view has been found.
     */
    void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    private class GroupListAdapter extends BaseAdapter {

        /**
         * Rows in the order they were added; cleared and refilled on each group load.
         */
        private List<MDKGroup> groups = null;
        LayoutInflater inflater = null;
        HandyListView listView = null;

        @Override
        public Object getItem(int i) {
            return getGroup(i);
        }

        /**
         * The inflater comes from the passed context, and listView is kept for ImageLoader.
         */
        GroupListAdapter(Context context, HandyListView listView) {
            this.groups = new ArrayList<MDKGroup>();
            getContext();
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.listView = listView;

        }

        public void clear() {
            groups.clear();
        }

        public void addGroup(MDKGroup u) {

            groups.add(u);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        public MDKGroup getGroup(int position) {
            return groups.get(position);
        }

        /**
         * The row position doubles as the item id.
         */
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * New rows are inflated and their ViewHolder is stored under a tag id. A recycled row
         * reuses its stored holder in place of the one just allocated. Name and image are bound on
         * every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(MResource.getIdByName(getActivity(),
                        "layout", "mdk_fragment_friend"), null);
                holder.imageView = (ImageView) convertView
                        .findViewById(MResource.getIdByName(getActivity(), "id",
                                "mdk_imageView"));
                holder.nameView = (TextView) convertView
                        .findViewById(MResource.getIdByName(getActivity(), "id",
                                "mdk_textview"));
                // View.setTag(int, Object) needs an id from the app's resources, which is why the
                // key is resolved through MResource.
                convertView.setTag(MResource.getIdByName(getActivity(), "id",
                        "tag_userlist_item"), holder);
            } else {
                holder = (ViewHolder) convertView.getTag(MResource.getIdByName(getActivity(),
                        "id", "tag_userlist_item"));
            }
            MDKGroup group = getGroup(position);
            holder.nameView.setText(group.getGroupName());
            // Image loading from the group's image URLs is handed to ImageLoader together with the
            // list view.
            ImageLoader.loadImage(new Image(group.getImageUrls(), true),
                    holder.imageView, listView);
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
            public TextView nameView;
        }

    }

}
