/*
 * Shows one order's details, taken from the launching Intent, and lets the driver accept the order
 * with a chosen vehicle. The vehicle list is first filled from the ACache copy. A GetDataThread
 * then refreshes it, and its reply reaches mHandler2, which rewrites the cache and picks the first
 * car. The driver can change the vehicle from a drop-down popup backed by Myadapter, or by
 * scanning a code whose result is matched against the same list. Accepting sends instructionId,
 * the plate text and vehicleId through a second GetDataThread, whose reply mReceiveHandler
 * handles; list, vehicleId and et_car hold the selection that all these paths write.
 */
package com.brinevan.bgjxh.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.data.CarNumberData;
import com.brinevan.bgjxh.data.CarlistData;
import com.brinevan.logistics.activity.BaseActivity;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.activity.MainActivity;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.ACache;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.Tools;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout liner_start_location,liner_end_location,liner_phone,liner_select_car,liner_car_number;
	private TextView tv_start_address,tv_end_address,tv_person,tv_time;
	private TextView tv_goods,tv_work_money,tv_work_content,tv_work_type;
	private TextView tv_scan,tv_sure_receive,et_car,tv_title_left;
	private PopupWindow statusPopup;
	private Myadapter adapter;
	/**
	 * Starts empty, is handed to the car-list request, and is replaced by the reply object on
	 * success; showWindow checks it to decide whether to warn that no cars were loaded.
	 */
	private CarNumberData data = new CarNumberData();
	/**
	 * Rows of the popup and candidates for scan matching; it can hold cached cars even while data
	 * is still empty.
	 */
	private ArrayList<CarlistData> list=new ArrayList<CarlistData>();
	private TextView titlename;
	private RelativeLayout fanhui;
	/**
	 * vehicleId stays null until the first car, a popup pick or a matching scan sets it, and is
	 * sent as is when the order is accepted.
	 */
	private String instructionId, url,vehicleId;
	private ProgressDialog mDialog;
	/**
	 * mThread carries the car-list request and mOrderThread the accept-order request.
	 */
	private GetDataThread mThread,mOrderThread;
	private static final int SCANNING_REQUEST_CODE = 1;
	private ACache cache;
	/**
	 * Results of the car-list request: HAND_GET_DATA_SUCCESS success, HAND_TOCKEN_TIMEOUT session
	 * ended and back to login, HAND_GET_DATA_FAIL failure.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonMethod();
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS: // 车辆列表
				data=(CarNumberData) msg.obj;
				getJson();
				ACache.get(OrderDetailActivity.this).put("com.brinevan.brinevan.bgjxh.car_list", editjson);
				// A reply without a car list leaves an empty list, not null.
				list = null != data.getCarsList() ? data.getCarsList() : new ArrayList<CarlistData>();
				// The first car becomes the default choice; with an empty list the previous text
				// and vehicleId stay.
				if(null!=list&&list.size()>0){
					et_car.setText(list.get(0).getVehicleNumber());
					vehicleId=list.get(0).getVehicleId();
					adapter.notifyDataSetChanged();
				}
				break;
			case Constants.HAND_TOCKEN_TIMEOUT: // 退出登录
				if (msg.obj != null) {
					Tools.showToast(OrderDetailActivity.this,
							msg.obj.toString());
				}
				sendBroadcast(new Intent("com.brinevan.location.broadcast.finish.activity"));
				Intent intent = new Intent(OrderDetailActivity.this,
						DriverLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case Constants.HAND_GET_DATA_FAIL: // 请求失败
				if (msg.obj != null) {
					Tools.showToast(OrderDetailActivity.this,
							msg.obj.toString());
				}
				break;
			// Also reached when loadCarList is offline, where the message object is
			// Constants.NET_NOT_CONNECTED, so that text is toasted.
			default:
				if (msg.obj != null) {
					Tools.showToast(OrderDetailActivity.this,
							msg.obj.toString());
				}
				break;
			}
		}
	};

	/**
	 * Loads the car list saved by mHandler2 under the same key, so the popup has rows before the
	 * network reply arrives; an entry missing vehicleId or vehicleNumber throws and is skipped
	 * alone.
	 */
	private void getCache() {
		list.clear();
		cache = ACache.get(this);
		JSONArray  arry = cache.getAsJSONArray("com.brinevan.brinevan.bgjxh.car_list");
		if(null!=arry&&arry.length()>0){
			for (int i = 0; i < arry.length(); i++) {
				try {
					JSONObject object = arry.getJSONObject(i);
					CarlistData data = new CarlistData();
						data.setVehicleId(object.getString("vehicleId"));
						data.setVehicleNumber(object.getString("vehicleNumber"));
					list.add(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// adapter must already exist here, which is why initView creates it before calling this.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Appended to by getJson and never cleared, so each successful reload adds its cars to what
	 * the array already holds before it is cached.
	 */
	private JSONArray editjson=new JSONArray();
	/**
	 * Copies each car's id and number from data into editjson. If getCarsList() returns null, the
	 * thrown exception is swallowed and editjson is left as it was.
	 */
	private void getJson() {
		try {
			if (null != data) {
				for (int i = 0; i < data.getCarsList().size(); i++) {
					JSONObject jo = new JSONObject();
					jo.put("vehicleId", data.getCarsList().get(i).getVehicleId());
					jo.put("vehicleNumber", data.getCarsList().get(i).getVehicleNumber());
					editjson.put(jo);
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 统一的处理方法
	 */
	private void CommonMethod() {
		// Both handlers call this, so any reply, including an accept-order reply, hides the dialog
		// and drops the car-list thread reference.
		dismissProgressDialog();
		if (null != mThread) {
			mThread.interrupt();
			mThread = null;
		}
	}
	/**
	 * 获取车辆列表
	 */
	protected void loadCarList() {
		// A running request is interrupted first, so only the newest result is expected. The
		// HAND_GET_DATA_SUCCESS result is cast back to CarNumberData.
		if (Tools.isNetworkConnected(this)) {
			if (mThread != null && mThread.isRunning()) {
				mThread.interrupt();
			}
			url =  Config.getInstance().getURL_carlist();
			mThread = new GetDataThread(this, mHandler2, url, data);
			showProgressDialog();
			mThread.start();
		} else {
			mHandler2.obtainMessage(Constants.MSG_NET_NOT_CONNECTED, Constants.NET_NOT_CONNECTED).sendToTarget();
		}
	}
	/**
	 * Handles the accept-order reply. On success it opens MainActivity with type "1", broadcasts
	 * that an order was taken and closes this screen.
	 */
	private Handler mReceiveHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonMethod();
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS: // 接单
				Intent intent2 = new Intent(OrderDetailActivity.this, MainActivity.class);
				intent2.putExtra("type", "1");
				startActivity(intent2);
				sendBroadcast(new Intent("com.brinevan.logistics.broadcast.grabordersubmit"));
				Tools.showToast(OrderDetailActivity.this, "接单成功");
				finish();
				break;
			case Constants.HAND_TOCKEN_TIMEOUT: // 退出登录
				if (msg.obj != null) {
					Tools.showToast(OrderDetailActivity.this,
							msg.obj.toString());
				}
				sendBroadcast(new Intent("com.brinevan.location.broadcast.finish.activity"));
				Intent intent = new Intent(OrderDetailActivity.this,
						DriverLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case Constants.HAND_GET_DATA_FAIL: // 请求失败
				if (msg.obj != null) {
					Tools.showToast(OrderDetailActivity.this,
							msg.obj.toString());
				}
				break;
			// ReceiveOrder sends this as an empty message, so the text comes from resources rather
			// than msg.obj.
			case Constants.MSG_NET_NOT_CONNECTED: // 网络未连接
					Tools.showToast(OrderDetailActivity.this,getResources().getString(R.string.net_not_connected));
				break;
			default:
				if (msg.obj != null) {
					Tools.showToast(OrderDetailActivity.this,
							msg.obj.toString());
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}

	

	/**
	 * 初始化组件
	 */
	private void initView() {
		titlename = (TextView) findViewById(R.id.tv_title_content);
		titlename.setText("指令详情");
		
		adapter=new Myadapter();
		
		fanhui = (RelativeLayout) findViewById(R.id.rlayout_back);
		fanhui.setOnClickListener(this);
		// Created before loadCarList runs, because showProgressDialog does nothing while mDialog
		// is null.
		mDialog = Tools.createProgressDialog(this);
		dismissProgressDialog();
		tv_goods=(TextView) findViewById(R.id.tv_goods);
		tv_start_address=(TextView) findViewById(R.id.tv_start_address);
		tv_end_address=(TextView) findViewById(R.id.tv_end_address);
		tv_person=(TextView) findViewById(R.id.tv_person);
		tv_time=(TextView) findViewById(R.id.tv_time);
		liner_start_location = (LinearLayout) findViewById(R.id.liner_location);
		liner_end_location = (LinearLayout) findViewById(R.id.liner_end_location);
		liner_phone = (LinearLayout) findViewById(R.id.liner_phone);
		liner_select_car = (LinearLayout) findViewById(R.id.liner_select_car);
		et_car=(TextView) findViewById(R.id.et_car);
		tv_work_content=(TextView) findViewById(R.id.tv_work_content);
		tv_work_type=(TextView) findViewById(R.id.tv_work_type);
		tv_work_money=(TextView) findViewById(R.id.tv_work_money);
		
		
		
		tv_title_left=(TextView) findViewById(R.id.tv_title_left);
		tv_title_left.setVisibility(View.VISIBLE);
		tv_title_left.setText("接单");
		
		// Cached cars are shown first; loadCarList may then replace them and select the first car.
		getCache();
		
		loadCarList();
		
		tv_scan=(TextView) findViewById(R.id.tv_scan);
		tv_scan.setOnClickListener(this);
		liner_car_number=(LinearLayout) findViewById(R.id.liner_car_number);
		liner_car_number.setOnClickListener(this);
		tv_sure_receive=(TextView) findViewById(R.id.tv_sure_receive);
		tv_sure_receive.setOnClickListener(this);
		
		tv_goods.setText(getIntent().getStringExtra("goods"));
		tv_start_address.setText(getIntent().getStringExtra("strAddr"));
		tv_end_address.setText(getIntent().getStringExtra("endAddr"));
		tv_person.setText(getIntent().getStringExtra("person"));
		tv_time.setText(getIntent().getStringExtra("time"));
		
		tv_work_content.setText(getIntent().getStringExtra("info"));
		tv_work_type.setText(getIntent().getStringExtra("settleTypeName"));
		tv_work_money.setText(getIntent().getStringExtra("settlePrice"));
		
		// The id sent with the accept request comes from the "plannedId" extra.
		instructionId = getIntent().getStringExtra("plannedId");
		
		liner_start_location.setOnClickListener(this);
		liner_end_location.setOnClickListener(this);
		liner_phone.setOnClickListener(this);
		
		
	}
	/**
	 * 接单
	 */
	protected void ReceiveOrder(String vehicleNumber, String vehicleId) {
		// With no network, the handler shows the not-connected text and no request is made.
		if (Tools.isNetworkConnected(this)) {
			if (mOrderThread != null && mOrderThread.isRunning()) {
				mOrderThread.interrupt();
			}
			String url = Config.getInstance().getURL_ReceiveOrder(instructionId, vehicleNumber, vehicleId);
			mOrderThread = new GetDataThread(this, mReceiveHandler, url, new BaseData());
			showProgressDialog();
			mOrderThread.start();
		} else {
			mReceiveHandler.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_scan://扫描
            Intent intent=new Intent();
            intent.setClass(OrderDetailActivity.this, CaptureActivity.class);
            intent.putExtra("kind", "one");
            startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;
		case R.id.liner_car_number://选择车牌
			// data only decides the "no cars" warning; the rows shown come from list, so cached
			// cars can appear alongside that warning.
			showWindow(liner_car_number,data);
			break;
		case R.id.liner_phone://拨打电话
			String phone=getIntent().getStringExtra("phone");
			Tools.makeCall(this, phone);
			break;
		case R.id.tv_sure_receive://确认接单
			// Only plain spaces are removed, e.g. " AB 123 " becomes "AB123"; vehicleId is sent
			// separately and is not checked against this text.
			String vehicleNumber = et_car.getText().toString().trim().replaceAll(" ", "");
			ReceiveOrder(vehicleNumber,vehicleId);
			break;
		case R.id.rlayout_back:
			finish();
			break;
		}
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void showWindow(View parent, final CarNumberData data) {
		// The popup and its ListView are built once and reused, so later list changes only need
		// notifyDataSetChanged.
		if (statusPopup == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.list_car_list, null);
			ListView lv_car_list=(ListView) view.findViewById(R.id.lv_car_list);
			lv_car_list.setAdapter(adapter);
			statusPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lv_car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					et_car.setText(list.get(arg2).getVehicleNumber());
					vehicleId=list.get(arg2).getVehicleId();
					statusPopup.dismiss();
				}
			});

		}
		if(null==data||null==data.getCarsList()||data.getCarsList().size()==0){
			Tools.showToast(this, "暂时没有获取到车辆信息");
		}
		// A second tap on the plate row closes an open popup instead of reopening it.
		if (statusPopup.isShowing()) {
			statusPopup.dismiss();
		} else {
			statusPopup.setFocusable(true);
			statusPopup.setOutsideTouchable(true);
			// Giving the popup a background together with outside-touchable lets a touch outside
			// it close it.
			statusPopup.setBackgroundDrawable(new BitmapDrawable());
			statusPopup.showAsDropDown(parent);
		}

	}

	public void showProgressDialog() {
		if (null != mDialog) {
			mDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (null != mDialog) {
			mDialog.dismiss();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests still open are dropped, so their replies start nothing from this closed screen.
		CommonMethod();
		if (null != mOrderThread) {
			mOrderThread.interrupt();
		}
		mHandler2.removeCallbacksAndMessages(null);
		mReceiveHandler.removeCallbacksAndMessages(null);
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)   
	{  
		super.onActivityResult(requestCode, resultCode, data);  
		switch (requestCode) {  
		case SCANNING_REQUEST_CODE:  
		if(resultCode == RESULT_OK && data != null){  
		Bundle bundle = data.getExtras(); 
		//扫描到的内容 
		String content = bundle.getStringArrayList("result").get(0);
		
		if (null != content && !"".equals(content)) {
			// Parts are split on "&"; e.g. "x&id=7&num=AB12" gives vehicleId "7" from the second
			// part and vehicleNum "AB12" from the third, while the first part is ignored.
			String[] result = content.split("&");
			String vehicleNum = "";
			String vehicleId = "";
			String id = "";
			if (result != null && result.length!=0) {
				if (result.length >= 3) {
					id = result[1];
					// If a part has no "=", indexOf returns -1 and substring(0) keeps the whole
					// part as the value.
					int index = id.indexOf("=");
					vehicleId = id.substring(index + 1, id.length());
					String num = result[2];
					int index2 = num.indexOf("=");
					vehicleNum = num.substring(index2 + 1, num.length());
				} else if (result.length >= 2) {
					// With only two parts, vehicleNum stays "", so a match below needs a listed
					// car whose number is empty.
					id = result[1];
					int index = id.indexOf("=");
					vehicleId = id.substring(index + 1, id.length());
				} else {
					// After this warning vehicleId is still "", so the matching loop changes
					// nothing and no second toast appears.
					Tools.showToast(this, "请扫描正确的二维码");
				}
			} else {
				Tools.showToast(this, "请扫描正确的二维码");
			}
			String tempid = "";
			String tempnum = "";
			boolean car = false;
			// car becomes true on each mismatch and is reset when a match is found and the loop
			// stops. The "not in list" toast therefore shows only if vehicleId is non-empty, list
			// has entries and none has both the same id and number.
			for (int i = 0; i < list.size(); i++) {
				tempid = list.get(i).getVehicleId();
				tempnum = list.get(i).getVehicleNumber();
				if (!"".equals(vehicleId)) {
					if (tempid.equals(vehicleId)&& tempnum.equals(vehicleNum)) {
						et_car.setText(vehicleNum);
						this.vehicleId = vehicleId;
						car = false;
						break;
					} else {
						car = true;
					}
				}
			}
			if (car) {
				Tools.showToast(this, "抱歉，扫描到的信息不在车辆列表中");
			} 
		} else {
			Tools.showToast(this, "请扫描正确的二维码");
		}
		}  
		break;  
		}  
	}  		
	/**
	 * Caches the row's TextView in the view tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tv_car_number;

	}
	private class Myadapter extends BaseAdapter {
		@Override
		public int getCount() {
			int size = 0;
			if (null != list && list.size() >= 0) {
				size = list.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Selection code reads list directly by position, so neither this nor getItemId is
			// relied on here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.popub_window_car_list, null);
				holder.tv_car_number = (TextView) convertView
						.findViewById(R.id.tv_car_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			holder.tv_car_number.setText(list.get(position).getVehicleNumber());
			// A new listener is set on each bind so a recycled row selects the car at its current
			// position; it does the same as the ListView item listener in showWindow.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					et_car.setText(list.get(position).getVehicleNumber());
					vehicleId=list.get(position).getVehicleId();
					statusPopup.dismiss();
				}
			});
			return convertView;
		}
	}
}
