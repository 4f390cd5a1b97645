/*
 * Shows a driver's order list under a header of user figures and a work-state button, fetching the
 * list, the user info and work-state changes on GetDataThread instances whose results come back
 * through three Handlers on the main thread. init paints the header from PrefsUtils and the list
 * from ACache first, then starts the list and user-info requests. Each handler first calls
 * CommonMethod to close the shared progress dialog. A successful list fetch rewrites the ACache
 * JSON copy via getJson, and a successful info fetch writes its fields to prefs, so later failures
 * and offline states fall back to those copies. A broadcast receiver registered in init reloads
 * the list or finishes the host activity, and onDestroy unregisters it.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.OrderDetailActivity;
import com.brinevan.bgjxh.activity.R;
import com.brinevan.bgjxh.data.InstructionData;
import com.brinevan.bgjxh.data.ReceiveOrderData;
import com.brinevan.bgjxh.data.UserInfoData;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.fragment.WithTitleFragment;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.ui.XListView;
import com.brinevan.logistics.ui.XListView.IXListViewListener;
import com.brinevan.logistics.util.ACache;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOrderFragment extends WithTitleFragment implements OnClickListener,IXListViewListener{
	
	private View view;
	private XListView lv_money_list;
	private Myadapter adapter;
	private ProgressDialog mDialog;   
	/**
	 * Header views; initView(UserInfoData) fills them from a response and readCache fills them
	 * from prefs.
	 */
	private TextView tv_user_name,tv_work_time,tv_car_number,tv_no_list,
					tv_work_weight,tv_receive_order;
	private LinearLayout liner_receive_order;
	
	/**
	 * prefs keeps the header values and the work type under string keys; cache keeps the JSON copy
	 * of the order list.
	 */
	private PrefsUtils prefs;
	private ACache cache;
	
	/**
	 * One thread reference per request kind; starting a request interrupts a still-running thread
	 * of the same kind first.
	 */
	private GetDataThread mThread,mInfoThread,mWorkThread;
	/**
	 * These objects are handed to GetDataThread; the success branches of mHandler and mInfoHandler
	 * replace mData and mInfoData with msg.obj.
	 */
	private ReceiveOrderData mData = new ReceiveOrderData();
	private UserInfoData mInfoData = new UserInfoData();
	private BaseData mWorkData = new BaseData();
	private RefreshBroadcastReceiver refreshBroadcastReceiver;
	
	//启动上班下班的handler
	private String worktype;
	/**
	 * Handles replies to requestWork; the value stored on success comes from the worktype field
	 * set by the click listener, not from the response.
	 */
	private Handler mWorkHandler = new Handler() {
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:// 请求数据成功		
				CommonMethod();	
				
				// Only "20" is stored as "20" with the gray background; any other requested value
				// is stored as "10" with the blue background, matching what readCache and initView
				// later draw for those values.
				if("20".equals(worktype)){
					tv_receive_order.setText("上班");
					prefs.setValue("com.brinevan.brinevan.bgjxh.cache.user.work.type", "20");
					tv_receive_order.setBackgroundResource(R.drawable.bg_circle_shape_gray);
				}else{
					tv_receive_order.setText("上班");
					prefs.setValue("com.brinevan.brinevan.bgjxh.cache.user.work.type", "10");
					tv_receive_order.setBackgroundResource(R.drawable.bg_circle_shape_blue);
				}
				break;
				
			// A failed work request leaves prefs unchanged, so the next click requests the same
			// type again.
			case Constants.HAND_GET_DATA_FAIL:// 重新获取数据
				CommonMethod();	
				onLoad();
				if(msg.obj != null)
					Tools.showToast(getActivity(), msg.obj.toString());
				break;
				
			// On login timeout, the progress dialog closes, any message is shown, then the login
			// screen opens and the host activity finishes.
			case Constants.HAND_TOCKEN_TIMEOUT://登录超时
				CommonMethod();
				if (msg.obj != null) {
					Tools.showToast(getActivity(), msg.obj.toString());
				}
				Intent intent = new Intent(getActivity(),DriverLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
				
			default:// 请求数据失败
				CommonMethod();
				onLoad();
				if(msg.obj != null)
					Tools.showToast(getActivity(), msg.obj.toString());
				break;
			}
		}
	};

	//获取个人基本信息的handler
	private Handler mInfoHandler = new Handler() {
		// Handles the user-info reply that fills the header.
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:// 请求数据成功	
				CommonMethod();	
				
				// This reads the type from the object held before the reply, because mInfoData is
				// replaced by msg.obj on the next line.
				worktype = mInfoData.getWorkType();		
				mInfoData = (UserInfoData)msg.obj;
				prefs.setValue("com.brinevan.brinevan.bgjxh.cache.user.work.type", mInfoData.getWorkType());		
				// The view is painted from the reply and then its fields are saved, so readCache
				// can repaint the same header after a later failure.
				initView(mInfoData);
				setValue(mInfoData);
					
				break;
				
			case Constants.HAND_GET_DATA_FAIL:// 重新获取数据
				CommonMethod();	
				onLoad();
				if(msg.obj != null)
					Tools.showToast(getActivity(), msg.obj.toString());
				// Without a fresh reply the header is repainted from the last values saved by
				// setValue.
				readCache();
						
				break;
				
			case Constants.HAND_TOCKEN_TIMEOUT://登录超时
				CommonMethod();
				if (msg.obj != null) {
					Tools.showToast(getActivity(), msg.obj.toString());
				}
				Intent intent = new Intent(getActivity(),DriverLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
				
			default:// 请求数据失败
				CommonMethod();
				onLoad();
				if(msg.obj != null)
					Tools.showToast(getActivity(), msg.obj.toString());
				readCache();
				break;
			}
		}
	};
	
    //获取任务列表的handler
	private Handler mHandler = new Handler() {
		// Handles the order-list reply.
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:// 请求数据成功	
				CommonMethod();	
				
				mData = (ReceiveOrderData)msg.obj;
				
				// This runs before the put below, so after a successful response the cache
				// holds only the list just received.
				cache.clear();
				// instructionlist now points at the reply's own list, not at the list buffer
				// filled by getCache, so the adapter shows the reply directly.
				instructionlist = mData.getInstructionsList();
				if (mData == null ||mData.getInstructionsList() == null ||
						mData.getInstructionsList().size() == 0) {
					tv_no_list.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					tv_no_list.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				
				// getJson writes the same keys getCache reads, so the cached copy can rebuild the
				// same rows offline.
				JSONArray json = getJson();
				ACache.get(getActivity()).put("com.brinevan.brinevan.bgjxh.order_list", json);
				onLoad();
				
				break;
				
			case Constants.HAND_GET_DATA_FAIL:// 重新获取数据
				CommonMethod();	
				onLoad();
				if(msg.obj != null)
					Tools.showToast(getActivity(), msg.obj.toString());
				// After a failed fetch the list falls back to the cached copy from the last
				// success.
				getCache();
						
				break;
				
			case Constants.HAND_TOCKEN_TIMEOUT://登录超时
				CommonMethod();
				if (msg.obj != null) {
					Tools.showToast(getActivity(), msg.obj.toString());
				}
				Intent intent = new Intent(getActivity(),DriverLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
				
			default:// 请求数据失败
				CommonMethod();
				onLoad();
				if(msg.obj != null)
					Tools.showToast(getActivity(), msg.obj.toString());
				getCache();
				break;
			}
		}
	};
	
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the base class places the returned view.
		view = inflater.inflate(R.layout.fragment_receive_order, null);
		init(view);
		return view;
	}
	
	private void init(View view) {
		// Created once and hidden at once so showProgressDialog and dismissProgressDialog can
		// reuse the same dialog.
		mDialog = Tools.createProgressDialog(getActivity());	
		mDialog.dismiss();  
		
		RelativeLayout rlayout_back = (RelativeLayout)view.findViewById(R.id.rlayout_back);
		rlayout_back.setVisibility(View.GONE);		
		TextView tv_title_content = (TextView) view.findViewById(R.id.tv_title_content);
		tv_title_content.setText("接单");
		
		lv_money_list = (XListView) view.findViewById(R.id.lv_money_list);
		// The fragment is the list listener, so pull-down calls onRefresh and the footer calls
		// onLoadMore.
		lv_money_list.setXListViewListener(this);
		adapter = new Myadapter();
		lv_money_list.setAdapter(adapter);
		
		prefs = PrefsUtils.getInstance();
		
		//注册刷新列表和关闭页面的广播
		refreshBroadcastReceiver = new RefreshBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brinevan.logistics.broadcast.refresh");
		intentFilter.addAction("com.brinevan.location.broadcast.finish.activity");
		// Registered on the host activity; onDestroy must unregister this same instance.
		getActivity().registerReceiver(refreshBroadcastReceiver, intentFilter);
		
		//初始化控件
		tv_user_name = (TextView)view.findViewById(R.id.tv_user_name);
		tv_work_time = (TextView)view.findViewById(R.id.tv_work_time);
		tv_car_number =(TextView)view.findViewById(R.id.tv_car_number);
		tv_work_weight = (TextView)view.findViewById(R.id.tv_work_weight);
		tv_receive_order = (TextView)view.findViewById(R.id.tv_work);
		tv_no_list = (TextView) view.findViewById(R.id.tv_no_list);
		
		liner_receive_order = (LinearLayout)view.findViewById(R.id.liner_work);
		liner_receive_order.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				// This toggles on the stored type: "10" requests "20", and any other value,
				// including an unset one, requests "10". The stored value is only updated when
				// mWorkHandler gets HAND_GET_DATA_SUCCESS.
				if("10".equals(prefs.getValueFromKey("com.brinevan.brinevan.bgjxh.cache.user.work.type"))){
					worktype = "20";
					requestWork(worktype);
				}else{
					worktype = "10";
					requestWork(worktype);
				}
				
			}
		});
		
		// The footer is hidden, and onLoadMore only reacts when offline.
		if(lv_money_list != null)
			lv_money_list.hideFoot();
		
		// cache must be set before getCache reads it. Stored data is drawn first, and the two
		// requests then overwrite it when their handlers get HAND_GET_DATA_SUCCESS.
		cache = ACache.get(getActivity());
		readCache();
		getCache();
		loadData();
		getUserInfo();
	}
	
	/**
	 * Does nothing; the clickable views here use their own listeners.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		if(Tools.isNetworkConnected(getActivity())){
			if(mThread != null){
				mThread = null;
			}else{
				loadData();
			}
		}else{
			// MSG_NET_NOT_CONNECTED matches no case in mHandler, so the default branch runs: it
			// dismisses the dialog, stops the refresh header and shows the cached list. No toast
			// appears because msg.obj is null here.
			mHandler.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}

	}

	@Override
	public void onLoadMore() {
		// Online, load-more does nothing; offline it sends the same message as onRefresh.
		if(!Tools.isNetworkConnected(getActivity())){
			mHandler.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}
	}
	
	public void onResume() {
		super.onResume();
	}

	/**
	 * Ends both list animations and stamps the header with the current time in the pattern
	 * yyyy-MM-dd HH:mm.
	 */
	private void onLoad() {
		lv_money_list.stopRefresh();
		lv_money_list.stopLoadMore();
		lv_money_list.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINESE).format(new Date()));
	}
	/**
	 * list is the buffer getCache fills; instructionlist is what the adapter reads and points at
	 * either list or the latest reply's list.
	 */
	ArrayList<InstructionData> list = new ArrayList<InstructionData>();
	ArrayList<InstructionData> instructionlist;
	 
	/**
	 * 从缓存里取出任务列表的数据
	 */
	private void getCache(){

		// While instructionlist points at list, clearing it also empties what the adapter shows
		// until notifyDataSetChanged below.
		list.clear();
		JSONArray asJSONArray = cache.getAsJSONArray("com.brinevan.brinevan.bgjxh.order_list");
			// A missing or empty cache entry leaves list empty, so the adapter shows no rows.
			if(asJSONArray != null && asJSONArray.length() > 0){
			for(int i = 0;i < asJSONArray.length();i++){
				// Each entry is parsed on its own: a missing key makes getString throw, that entry
				// is skipped and the rest are still added.
				try {
					JSONObject object = asJSONArray.getJSONObject(i);
					InstructionData data = new InstructionData();
					data.setGoodsName(object.getString("goodsName")); 
					data.setStartAddr(object.getString("startAddr"));
					data.setInstructionId(object.getString("instructionId"));
					data.setEndAddr(object.getString("endAddr"));
					data.setDispatchName(object.getString("dispatchName"));
					data.setDispatchMobile(object.getString("dispatchMobile"));
					data.setPublishTime(object.getString("publishTime"));
					data.setInfo(object.getString("info"));
					data.setSettleTypeName(object.getString("settleTypeName"));
					data.setSettlePrice(object.getString("settlePrice")); 
					
					list.add(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		instructionlist = list;
		adapter.notifyDataSetChanged();
	}
	
	
	
	
	
	@Override
	public void setTitle(TextView title) {
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	 /**
	  * Holds one row's text views so getView can skip findViewById on recycled rows.
	  */
	 class ViewHolder {  
		 	TextView tv_goods,tv_start_address,tv_end_address, tv_receive_order;	
		         
		    }  


	/**
	 * 上下班状态切换的请求
	 * @param worktype 要切换到的上下班类型
	 */
	private void requestWork(String worktype){
		 // Offline, the message goes to mInfoHandler, whose default branch toasts
		 // NET_NOT_CONNECTED and repaints the header from prefs.
		 if(Tools.isNetworkConnected(getActivity())){
			if(mWorkThread != null && mWorkThread.isRunning()){
				mWorkThread.interrupt();
			}
			// The requested type is built into the URL; the reply is parsed into mWorkData.
			mWorkThread = new GetDataThread(getActivity(),mWorkHandler,Config.getInstance().getURL_commuting(worktype),mWorkData); 
			showProgressDialog();
			mWorkThread.start();
		}else{
			Message msg = Message.obtain();
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;
			mInfoHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 获取个人的基本信息的方法
	 */
	private void getUserInfo(){
		if(Tools.isNetworkConnected(getActivity())){
			if(mInfoThread != null && mInfoThread.isRunning()){
				mInfoThread.interrupt();
			}
			mInfoThread = new GetDataThread(getActivity(),mInfoHandler,Config.getInstance().getURL_userInfo(),mInfoData); 
			showProgressDialog();
			mInfoThread.start();
		}else{
			Message msg = Message.obtain();
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;
			// MSG_NET_NOT_CONNECTED falls to the default branch of mInfoHandler, which toasts the
			// message and refills the header from the values in prefs.
			mInfoHandler.sendMessage(msg);
		}
		
	}
	
	
	
	//读取缓存里面的个人信息数据
	private void readCache(){
		// Each saved value is shown with a unit suffix appended, as initView does with fresh
		// values.
		tv_user_name.setText(prefs.getValueFromKey("com.brinevan.brinevan.bgjxh.cache.user.name") + "，"); 
		tv_work_time.setText(prefs.getValueFromKey("com.brinevan.brinevan.bgjxh.cache.work.time") + "小时");
		tv_car_number.setText(prefs.getValueFromKey("com.brinevan.brinevan.bgjxh.cache.user.train") + "次"); 
		tv_work_weight.setText(prefs.getValueFromKey("com.brinevan.brinevan.bgjxh.cache.user.weight") + "吨");
		// Only a stored "10" gets the blue background; any other value, including one never set,
		// gets the gray one.
		if("10".equals(prefs.getValueFromKey("com.brinevan.brinevan.bgjxh.cache.user.work.type"))){
			tv_receive_order.setBackgroundResource(R.drawable.bg_circle_shape_blue);
			tv_receive_order.setText("上班");
		}else{
			tv_receive_order.setBackgroundResource(R.drawable.bg_circle_shape_gray);
			tv_receive_order.setText("上班");
		}
		
		
	}
	
	/**加载任务列表所需要数据的方法*/
	private void loadData(){
		if(Tools.isNetworkConnected(getActivity())){
			if(mThread != null && mThread.isRunning()){
				mThread.interrupt();
			}
			// An empty stored driver id is treated as a logged-out state and sends the user to the
			// login screen.
			String userId = PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.driveruserId");
			// The dialog is shown before the check, so the empty-id branch must dismiss it itself
			// because no handler message will arrive.
			showProgressDialog();
			if("".equals(userId)){
	    		dismissProgressDialog();
	    		Tools.showToast(getActivity(), "登录超时请重新登录");
	    		Intent intent = new Intent(getActivity(),DriverLoginActivity.class);
	    		startActivity(intent);
	    		getActivity().finish();
	    	}else{
	    		mThread = new GetDataThread(getActivity(),mHandler,Config.getInstance().getURL_instructionsList(),mData);  
				mThread.start();
	    	}
		}else{
			Message msg = Message.obtain();
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;
			// MSG_NET_NOT_CONNECTED falls to the default branch of mHandler, which toasts
			// NET_NOT_CONNECTED and rebuilds the list from the cache.
			mHandler.sendMessage(msg);
		}
	}
	
	
	// 设置缓存
	protected void setValue(UserInfoData userInfo) {
		// Writes under the same keys readCache reads, so the next offline start shows these
		// values.
		prefs.setValue("com.brinevan.brinevan.bgjxh.cache.user.name",userInfo.getUserName());// 姓名		
		prefs.setValue("com.brinevan.brinevan.bgjxh.cache.work.time",userInfo.getWorkTime());// 工作时间
		prefs.setValue("com.brinevan.brinevan.bgjxh.cache.user.train",userInfo.getTrain());// 车次
		prefs.setValue("com.brinevan.brinevan.bgjxh.cache.user.weight",userInfo.getWeight());// 总重量
		prefs.setValue("com.brinevan.brinevan.bgjxh.cache.user.work.type",userInfo.getWorkType());// 上班标志

	}
   
	/**
	 * Same drawing as readCache but from a fresh reply.
	 */
	protected void initView(UserInfoData userInfo) {
		tv_user_name.setText(userInfo.getUserName() + "，");
		tv_work_time.setText(userInfo.getWorkTime() + "小时");
		tv_car_number.setText(userInfo.getTrain() + "次");
		tv_work_weight.setText(userInfo.getWeight() + "吨");         
		if("10".equals(userInfo.getWorkType())){
			tv_receive_order.setBackgroundResource(R.drawable.bg_circle_shape_blue);
			tv_receive_order.setText("上班");
		}else{
			tv_receive_order.setBackgroundResource(R.drawable.bg_circle_shape_gray);
			tv_receive_order.setText("上班");
		}

	}
	
	/**
	 * Rows come only from instructionlist; getCount returns 0 when it is null or empty.
	 */
	private class Myadapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return instructionlist != null && instructionlist.size() > 0 ? instructionlist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; nothing here looks rows up through them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Inflates a row only when there is no view to recycle; otherwise the holder is taken
			// from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_receive_order, null);
				holder.tv_goods = (TextView) convertView.findViewById(R.id.tv_goods);
				holder.tv_start_address = (TextView) convertView.findViewById(R.id.tv_start_address);
				holder.tv_end_address = (TextView) convertView.findViewById(R.id.tv_end_address);
				holder.tv_receive_order = (TextView) convertView.findViewById(R.id.tv_receive_order);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tv_goods.setText(instructionlist.get(position).getGoodsName());
			holder.tv_start_address.setText(instructionlist.get(position).getStartAddr());
			holder.tv_end_address.setText(instructionlist.get(position).getEndAddr());
			// The listener is set again on every bind, so a recycled row's button opens the item
			// at its current position.
			holder.tv_receive_order.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each field goes to OrderDetailActivity as a string extra; the instruction id
					// travels under the key "plannedId".
					Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
					intent.putExtra("goods", instructionlist.get(position).getGoodsName());
					intent.putExtra("strAddr", instructionlist.get(position).getStartAddr());
					intent.putExtra("endAddr", instructionlist.get(position).getEndAddr());
					intent.putExtra("person", instructionlist.get(position).getDispatchName());
					intent.putExtra("phone", instructionlist.get(position).getDispatchMobile());
					intent.putExtra("time", instructionlist.get(position).getPublishTime());
					intent.putExtra("plannedId", instructionlist.get(position).getInstructionId());
					intent.putExtra("info", instructionlist.get(position).getInfo());
					intent.putExtra("settleTypeName", instructionlist.get(position).getSettleTypeName());
					intent.putExtra("settlePrice", instructionlist.get(position).getSettlePrice());
					
					startActivity(intent);
					
					
				}
			}); 
																																								
			return convertView;
		}
		
	}
	
	/**将数据转换为Json格式所需要的方法*/
	private JSONArray getJson() {
		// Builds one object per item with the same ten keys getCache reads back.
		JSONArray editjson = new JSONArray();
		
		ReceiveOrderData mData = this.mData;
		try {
			
			if(mData != null){
				
				// Any exception inside the loop, such as a null list on a non-null mData, is
				// caught below, and the array built so far is returned and cached.
				for(int i = 0 ; i < mData.getInstructionsList().size();i++){
					
					JSONObject jo = new JSONObject();
					jo.put("goodsName", mData.getInstructionsList().get(i).getGoodsName()); 
					jo.put("startAddr", mData.getInstructionsList().get(i).getStartAddr());
					jo.put("instructionId",mData.getInstructionsList().get(i).getInstructionId());
					jo.put("endAddr", mData.getInstructionsList().get(i).getEndAddr());
					jo.put("dispatchName", mData.getInstructionsList().get(i).getDispatchName());
					jo.put("dispatchMobile", mData.getInstructionsList().get(i).getDispatchMobile());
					jo.put("publishTime", mData.getInstructionsList().get(i).getPublishTime());
					jo.put("info",mData.getInstructionsList().get(i).getInfo());
					jo.put("settleTypeName",mData.getInstructionsList().get(i).getSettleTypeName());
					jo.put("settlePrice",mData.getInstructionsList().get(i).getSettlePrice());
					
					editjson.put(jo);
				}
				return editjson;
			}
			
		} catch (Exception e) {
		}
		return editjson;
	}
	
	
	/**
	 * Both dialog helpers do nothing if init has not yet created the dialog.
	 */
	public void showProgressDialog() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Every handler calls this whichever request replied; it closes the shared dialog and
	 * interrupts and clears only mThread.
	 */
	private void CommonMethod() {
		dismissProgressDialog();

		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}


	@Override
	protected boolean backIsShow() {
		return false;
	}

	@Override
	protected void backOnclick() {
		
	}


	/**
	 * Empty; loading starts from init when the view is built.
	 */
	@Override
	protected void startToFetchData(View view, Bundle savedInstanceState) {
		
	}

	/**
	 * 广播接收者，收到刷新广播时重新加载数据，收到关闭广播时结束页面
	 *
	 */
	class RefreshBroadcastReceiver extends BroadcastReceiver{

		/**
		 * Acts on the two actions registered in init.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
		
			String action = intent.getAction();
			
			if("com.brinevan.logistics.broadcast.refresh".equals(action)){
				     
				// Reloads only the order list; the header is left as it is.
				loadData();
			}
			if("com.brinevan.location.broadcast.finish.activity".equals(action)){
				// Finishes the activity hosting this fragment.
				getActivity().finish();
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshBroadcastReceiver);
	}
	
}
