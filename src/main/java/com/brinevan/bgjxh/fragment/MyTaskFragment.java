/*
 * Shows the driver's task list and opens a task's details on a click. init registers a receiver
 * for the refresh action, attaches the list adapter and calls loadData. loadData starts a
 * GetDataThread that reports back to mHandler: a success replaces mData and redraws the list, and
 * a failure or missing network shows a toast. A missing stored driver id or a token timeout sends
 * the user to DriverLoginActivity and finishes the activity. The list also reloads on the refresh
 * broadcast and whenever the fragment becomes visible after init.
 */
package com.brinevan.bgjxh.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.bgjxh.activity.TaskDetailActivity;
import com.brinevan.bgjxh.data.MyTaskData;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.fragment.WithTitleFragment;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;

public class MyTaskFragment extends WithTitleFragment implements View.OnClickListener {
	private View view;
	private ProgressDialog mDialog;

	// 获取数据线程
	private GetDataThread mThread;

	private ListView lv_my_task;
	/**
	 * Starts with no task list, so the adapter reports zero rows until the first successful load
	 * replaces this object.
	 */
	private MyTaskData mData = new MyTaskData();

	/**
	 * Set in init and never cleared. Visibility changes before the view exists therefore start no
	 * load, and every later one does.
	 */
	private boolean isFirst = false;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_task, null);
		init(view);
		return view;
	}

	@Override
	public void setTitle(TextView title) {
	}

	private void init(View view) {
		// The dialog is created and hidden at once. showProgressDialog and CommonMethod then show
		// and hide it around each load.
		mDialog = Tools.createProgressDialog(getActivity());
		mDialog.dismiss();

		isFirst = true;

		RelativeLayout rlayout_back = (RelativeLayout) view.findViewById(R.id.rlayout_back);
		rlayout_back.setVisibility(View.GONE);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title_content);
		tv_title.setText("任务");
		// Registered on the activity here and unregistered in onDestroy through the same field.
		refreshBroadcastReceiver = new RefreshBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brinevan.location.refresh.task.list");
		getActivity().registerReceiver(refreshBroadcastReceiver, intentFilter);
		lv_my_task = (ListView) view.findViewById(R.id.lv_my_task);
		adapter = new Myadapter();
		lv_my_task.setAdapter(adapter);
		lv_my_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one-to-one onto mData's task list, so position indexes that list
				// directly. Every task field except statusName is passed to the detail screen.
				Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
				intent.putExtra("waybillId", mData.getTaskList().get(position).getWaybillId());
				intent.putExtra("vehicleNumber", mData.getTaskList().get(position).getVehicleNumber());
				intent.putExtra("goodsName", mData.getTaskList().get(position).getGoodsName());
				intent.putExtra("startAddr", mData.getTaskList().get(position).getStartAddr());
				intent.putExtra("endAddr", mData.getTaskList().get(position).getEndAddr());
				intent.putExtra("dispatchName", mData.getTaskList().get(position).getDispatchName());
				intent.putExtra("dispatchMobile", mData.getTaskList().get(position).getDispatchMobile());
				intent.putExtra("taskId", mData.getTaskList().get(position).getTaskId());
				intent.putExtra("plannedUnit", mData.getTaskList().get(position).getPlannedUnit());
				intent.putExtra("unitBrief", mData.getTaskList().get(position).getUnitBrief());
				startActivity(intent);
			}
		});
		loadData();
	}

	/**
	 *   [加载任务列表]
	 *   @方法名：loadData
	 *   @返回类型：void
	 */
	private void loadData() {
		if (Tools.isNetworkConnected(getActivity())) {
			// Interrupts a fetch still in progress. The field is then overwritten by the new
			// thread, so only the newest fetch is tracked.
			if (mThread != null && mThread.isRunning()) {
				mThread.interrupt();
			}
			String driverUserId = PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.driveruserId");
			// An empty stored id is treated as an expired login: the user is sent to the login
			// screen and the hosting activity is finished.
			if ("".equals(driverUserId)) {
				Tools.showToast(getActivity(), "登录超时请重新登录");
				Intent intent = new Intent(getActivity(), DriverLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else {
				// The result arrives in mHandler; HAND_GET_DATA_SUCCESS carries a new MyTaskData.
				mThread = new GetDataThread(getActivity(), mHandler, Config.getInstance().getURL_tasklist(), mData);
				showProgressDialog();
				mThread.start();
			}
		} else {
			Message msg = Message.obtain();
			// MSG_NET_NOT_CONNECTED has no case of its own and ends in the default branch.
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void backOnclick() {
	}

	/**
	 * Returning false matches init hiding the back layout.
	 */
	@Override
	protected boolean backIsShow() {
		return false;
	}

	@Override
	protected void startToFetchData(View view, Bundle savedInstanceState) {

	}

	/**
	 * [显示进度条]
	 * @方法名：showProgressDialog
	 * @返回类型：void
	 */
	public void showProgressDialog() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**    
	 * [关闭进度条并停止数据线程]  
	 * @方法名：CommonMethod 
	 * @返回类型：void
	 */
	private void CommonMethod() {
		dismissProgressDialog();
		// Clearing mThread means the next loadData finds no tracked fetch to interrupt.
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * [关闭进度条]
	 * @方法名：dismissProgressDialog
	 * @返回类型：void
	 */
	public void dismissProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:
				CommonMethod();
				// The thread's result object replaces mData instead of filling it, and the notify
				// makes the adapter read the new list.
				mData = (MyTaskData)msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case Constants.HAND_GET_DATA_FAIL:
				CommonMethod();
				if (msg.obj != null) {
					Tools.showToast(getActivity(), msg.obj.toString());
				}
				break;
			case Constants.HAND_TOCKEN_TIMEOUT:
				if (msg.obj != null) {
					Tools.showToast(getActivity(), msg.obj.toString());
				}
				Intent intent = new Intent(getActivity(), DriverLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			// Any other code, including MSG_NET_NOT_CONNECTED from loadData, hides the dialog and
			// shows the message.
			default:
				CommonMethod();
				if (msg.obj != null) {
					Tools.showToast(getActivity(), msg.obj.toString());
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every call with true after init triggers a full refetch; a call with false does nothing.
		if (isVisibleToUser) {
			if (isFirst) {
				loadData();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshBroadcastReceiver);
	}

	private RefreshBroadcastReceiver refreshBroadcastReceiver;

	class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the refresh action registered in init triggers a reload; any other action is
			// ignored.
			if ("com.brinevan.location.refresh.task.list".equals(action)) {
				loadData();
			}
		}
	}

	private Myadapter adapter;


	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero when mData, its list or the list's contents are missing, so getView is
			// only asked for indexes that exist.
			return mData != null && mData.getTaskList() != null && mData.getTaskList().size() != 0 ? mData.getTaskList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are exposed. The click listener and getView read mData by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their five text views in a ViewHolder tag. Recycled rows reuse
			// it, so every text is rewritten below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_task, null);
				holder.tv_goods = ((TextView) convertView.findViewById(R.id.tv_goods));
				holder.tv_start_address = ((TextView) convertView.findViewById(R.id.tv_start_address));
				holder.tv_end_address = ((TextView) convertView.findViewById(R.id.tv_end_address));
				holder.tv_waybill = ((TextView) convertView.findViewById(R.id.tv_waybill));
				holder.tv_status = ((TextView) convertView.findViewById(R.id.tv_status));
				convertView.setTag(holder);
			} else {
				holder = ((ViewHolder) convertView.getTag());
			}
			holder.tv_waybill.setText(mData.getTaskList().get(position).getWaybillId());
			holder.tv_status.setText(mData.getTaskList().get(position).getStatusName());
			holder.tv_start_address.setText(mData.getTaskList().get(position).getStartAddr());
			holder.tv_end_address.setText(mData.getTaskList().get(position).getEndAddr());
			holder.tv_goods.setText(mData.getTaskList().get(position).getGoodsName());

			return convertView;
		}
	}

	/**
	 * Holds the five text views of one row, so findViewById runs only when the row is first
	 * inflated.
	 */
	class ViewHolder {
		TextView tv_end_address, tv_start_address, tv_goods, tv_status, tv_waybill;
	}
}
