/*
 * Shows a paged list of output records and their total amount, fetched from the network. Becoming
 * visible or pulling to refresh sets mPage to "1" and calls loadData, which starts a GetDataThread
 * for the URL of mPage and mSize and hands it mHandler. The handler's success branch updates the
 * total and passes the response to toListData, which replaces or extends the adapter's data
 * depending on mPage. Loading more raises mPage until it reaches the page count in the last
 * response. The threads and the handler share mThread, mPage and mData, and a missing user id
 * sends the user to the login screen.
 */
package com.brinevan.bgjxh.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.bgjxh.data.SearchData;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.fragment.WithTitleFragment;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.ui.XListView;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SearchFragment extends WithTitleFragment implements View.OnClickListener,XListView.IXListViewListener{

	private View view;
	/**
	 * Holds the latest response, replaced on each success; onLoadMore reads its page count, and
	 * the empty initial instance makes that check skip until data arrives.
	 */
	private SearchData mData = new SearchData();
	private ProgressDialog mDialog;
	private boolean isFirst = false;
	private TextView tv_total_weight;
	private XListView lv_search;
	private Myadapter adapter;
	/**
	 * Page and size are kept as strings and parsed where needed; page "1" means the list is
	 * replaced, anything higher means rows are appended.
	 */
	private String mPage = "1";
	private String mSize = "10";
	/**
	 * After a success this refers to the same list object the adapter shows, so clearing it in
	 * onRefresh empties the visible rows too.
	 */
	private ArrayList<SearchData.outputInfoList> outputdata = new ArrayList<SearchData.outputInfoList>();
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, null);
		init(view);
		return view;
	}

	private void init(View view) {
		// The dialog is created once and hidden at once, so it appears only when
		// showProgressDialog runs.
		mDialog = Tools.createProgressDialog(getActivity());
		mDialog.dismiss();
		RelativeLayout rl_title = (RelativeLayout) view.findViewById(R.id.rlayout_back);
		rl_title.setVisibility(View.GONE);//隐藏返回键
		TextView tv = (TextView) view.findViewById(R.id.tv_title_content);
		tv.setText("我的产值");
		tv_total_weight = (TextView) view.findViewById(R.id.tv_total_money);
		isFirst = true;
		lv_search = (XListView) view.findViewById(R.id.lv_search_list);
		lv_search.setXListViewListener(this);
		// Starts with null data, so getCount returns 0 until the first response arrives.
		adapter = new Myadapter(null);
		lv_search.setAdapter(adapter);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				
			}
		});
		if (lv_search != null) {
			// 隐藏脚
			lv_search.hideFoot();
		}
	}
	/**
	 * 获取数据
	 */
	private void loadData(){
		if (Tools.isNetworkConnected(getActivity())) {
			// Only a thread that is still running is interrupted before a new request replaces
			// mThread.
			if(mThread != null && mThread.isRunning()){
				mThread.interrupt();
			}
		showProgressDialog();
		// An empty stored user id is treated as an expired login: no request is made and the
		// activity is replaced by the login screen.
		String mUserId = PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.driveruserId");
		if ("".equals(mUserId)) {
			dismissProgressDialog();
			Tools.showToast(getActivity(), "登录超时请重新登录");
			//重新登录
			Intent mIntent = new Intent(getActivity(),DriverLoginActivity.class);
			startActivity(mIntent);
			getActivity().finish();

		}else{
			// The URL carries the current mPage and mSize, so these must be set before loadData is
			// called.
			mThread = new GetDataThread(getActivity(), mHandler, Config.getInstance()
				.getURL_searchlist(mPage, mSize), mData);// 创建单独的线程，用于访问网络，连接通讯模块
		mThread.start();
		}
		} else {
			Message msg = Message.obtain();// 获得消息对象，可以复用
			// MSG_NET_NOT_CONNECTED is not a handled case. The default branch shows this text as a
			// toast.
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;

			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Chooses by page number; for example mPage "3" appends the new rows, while "1" swaps in the
	 * whole response.
	 */
	protected void toListData(SearchData data) {
		if (outputdata != null) {
			this.onLoad();
			if (Integer.parseInt(mPage) > 1) {
				adapter.addPageData(data);
			} else {
				adapter.resetData(data);
			}
				
		}
	}
	private class Myadapter extends BaseAdapter{
		private SearchData mData;

		public Myadapter(SearchData mData) {
			this.mData = mData;
		}

		public void resetData(SearchData mData2) {

			mData = mData2;
			adapter.notifyDataSetChanged();
		}

		/**
		 * Appends into the list of the data already held, so a reset must have set non-null data
		 * first; a response without a list adds nothing.
		 */
		public void addPageData(SearchData addData) {

			ArrayList<SearchData.outputInfoList> more = addData.getOutputInfoList();

			if (more != null) {
				mData.getOutputInfoList().addAll(more);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public int getCount() {
			// Null data or a null list both yield an empty list view.
			if (mData != null && mData.getOutputInfoList() != null) {
				return mData.getOutputInfoList().size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles row views through the ViewHolder stored as the tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, null);
				holder.tv_goods = (TextView) convertView.findViewById(R.id.tv_goods);
				holder.tv_start_address = (TextView) convertView.findViewById(R.id.tv_start_address);
				holder.tv_end_address = (TextView) convertView.findViewById(R.id.tv_end_address);
				holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_waybill = (TextView) convertView.findViewById(R.id.tv_waybill);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_goods.setText(mData.getOutputInfoList().get(position).getGoodsName());
			holder.tv_start_address.setText(mData.getOutputInfoList().get(position).getStartAddr());
			holder.tv_end_address.setText(mData.getOutputInfoList().get(position).getEndAddr());
			// Weight and price share one field, joined by a full-width comma.
			holder.tv_weight.setText(mData.getOutputInfoList().get(position).getWeightNew()+"， "+mData.getOutputInfoList().get(position).getPrice());
			holder.tv_money.setText(mData.getOutputInfoList().get(position).getAmount());
			holder.tv_time.setText(mData.getOutputInfoList().get(position).getDate());
			holder.tv_waybill.setText(mData.getOutputInfoList().get(position).getTaskId());
			return convertView;
		}
	}
	class ViewHolder {
		TextView tv_goods,tv_start_address,tv_end_address,tv_weight,tv_money,tv_time,tv_waybill;
	}
	public void showProgressDialog() {
		if (mDialog != null) {
			mDialog.show();
		}
	}
	/**
	 * Runs at the start of every handler branch: it hides the dialog and clears mThread, which
	 * onRefresh uses to tell whether a request is in flight.
	 */
	private void CommonMethod() {
		dismissProgressDialog();
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only once init has run, because the hint can arrive before the view exists.
		// isFirst is never cleared, so every time the page becomes visible it reloads from page 1.
		if (isVisibleToUser && isFirst) {
			mPage = "1";
			loadData();
		}
	}
	
	public void dismissProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case Constants.HAND_GET_DATA_SUCCESS:
				CommonMethod();
				 mData = (SearchData) msg.obj;
				 // A null or empty total is shown as "0.00".
				 if (mData.getOutputAmount() != null&&!"".equals(mData.getOutputAmount())) {
					 tv_total_weight.setText(mData.getOutputAmount());
				}else{
					tv_total_weight.setText("0.00");
				}
				outputdata = mData.getOutputInfoList();
				toListData(mData);
				break;

			case Constants.HAND_GET_DATA_FAIL:

				CommonMethod();
				onLoad();
				if(msg.obj != null){
				Tools.showToast(getActivity(), msg.obj.toString());
				}
				break;
			// A token timeout shows the server text, then sends the user to the login screen and
			// finishes this activity.
			case Constants.HAND_TOCKEN_TIMEOUT:
				CommonMethod();
				onLoad();
				if(msg.obj != null){
				Tools.showToast(getActivity(), msg.obj.toString());
				}
				//重新登录
				Intent mIntent = new Intent(getActivity(),DriverLoginActivity.class);
				startActivity(mIntent);
				getActivity().finish();
				break;
			default:
				CommonMethod();
				onLoad();
				if(msg.obj != null){
				Tools.showToast(getActivity(), msg.obj.toString());
				}
				break;

			}
		}
	};
	@Override
	public void onClick(View v) {
		v.getId();
	}
	private GetDataThread mThread;
	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void setTitle(TextView title) {

	}
	@Override
	protected void backOnclick() {
		
	}
	@Override
	protected boolean backIsShow() {
		return false;
	}
	
	/**
	 * Stops both list spinners and stamps the refresh time as yyyy-MM-dd HH:mm.
	 */
	private void onLoad() {
		lv_search.stopRefresh();
		lv_search.stopLoadMore();
		lv_search.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(new Date()));
	}
	@Override
	protected void startToFetchData(View view, Bundle savedInstanceState) {
		
	}
	@Override
	public void onRefresh() {
		if (Tools.isNetworkConnected(getActivity())) {
			// While a request reference exists, a refresh only clears that reference and loads
			// nothing; a later refresh then reloads from page 1.
			if (mThread != null) {
				mThread = null;
			} else {
				mPage = "1";
				if (outputdata != null) {
					outputdata.clear();
					// Clearing outputdata empties the adapter's list in place, and resetData
					// redraws it as empty before the reload.
					adapter.resetData(mData);
				}
				loadData();
			}
		} else {
			// An empty MSG_NET_NOT_CONNECTED message falls to the default branch with a null obj.
			// It stops the list spinners without a toast.
			mHandler.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}
	}
	@Override
	public void onLoadMore() {
		if (Tools.isNetworkConnected(getActivity())) {
			if (!TextUtils.isEmpty(mData.getPagenum())) {
				// Compares the current page with the server's page count: with mPage "3" and a
				// count of "3" it shows the last-page toast, while mPage "2" becomes "3" and
				// loads. An empty page count requests nothing.
				if (Integer.parseInt(mPage) >= Integer.parseInt(mData.getPagenum())) {
					Tools.showToast(getActivity(), "已到最后一页");
					onLoad();
					if (lv_search != null) {
						// 隐藏脚
						lv_search.hideFoot();
					}
				} else {
					mPage = ((Integer.parseInt(mPage)) + 1) + "";
					loadData();
					if (lv_search != null) {
						// 隐藏脚
						lv_search.hideFoot();
					}
				}
			}
		} else {
			// Uses the same empty not-connected message as onRefresh, so the spinners stop without
			// a toast.
			mHandler.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}
	}
}
