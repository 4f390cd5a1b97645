/*
 * Shows a fuel-record web page under a header whose right button starts a scan-to-refuel flow. The
 * button fetches the driver's car list on a GetDataThread, and the reply comes back to mHandler2
 * on the main thread. The handler then picks a vehicle: it shows a toast when there are none,
 * takes the only one without asking, or asks with a dialog. Once a vehicle is chosen,
 * CaptureActivity opens, and smjy parses the scan and forwards the station and vehicle number to
 * AddOilActivity. mThread, the progress dialog and operateCarNum are shared across these steps.
 */
package com.brinevan.logistics.plugin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.bgjxh.data.CarNumberData;
import com.brinevan.bgjxh.data.CarlistData;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.activity.web.AbsWebActivity;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.ui.GeneralDialogList;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.Tools;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class AddOilListActivity extends AbsWebActivity {
	// 扫码请求码
	private static final int SCANNING_REQUEST_CODE = 1000;
	private GetDataThread mThread;
	private ProgressDialog mDialog;
	/**
	 * Passed to each GetDataThread request and replaced by the reply object when a load succeeds.
	 */
	private CarNumberData data = new CarNumberData();
	// 车辆集合
	private ArrayList<CarlistData> list;
	
	@Override
	public void addJavascriptInterface() {
		
		mDialog = Tools.createProgressDialog(this);
		// Dismissed at once so no spinner shows until a car list load calls showProgressDialog.
		mDialog.dismiss();
		View vv = this.findViewById(R.id.head);
		vv.setVisibility(View.VISIBLE);
		final TextView tv = (TextView) this.findViewById(R.id.tv_title_content);
		tv.setText("加油记录");
		RelativeLayout rl_left = (RelativeLayout) this.findViewById(R.id.rlayout_back);
		rl_left.setVisibility(View.VISIBLE);
		rl_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Button tv_right = (Button) this.findViewById(R.id.tv_title_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("扫码加油");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadCarList();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch so every outcome, including unlisted codes, closes the
			// spinner and releases the thread.
			CommonMethod();
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:// 成功
				// On success msg.obj must be a CarNumberData, or the cast throws.
				data = (CarNumberData) msg.obj;
				list = data.getCarsList();
				showCarDialog();
				break;
			case Constants.HAND_GET_DATA_FAIL:// 失败
				if (null != msg.obj) {
					Tools.showToast(AddOilListActivity.this, msg.obj.toString());
				}
				break;
			// On an expired token it broadcasts a finish action, opens the driver login and closes
			// this screen.
			case Constants.HAND_TOCKEN_TIMEOUT:// 直接返回，并设置状态
				if (null != msg.obj) {
					Tools.showToast(AddOilListActivity.this, msg.obj.toString());
				}
				Intent forcedQuitintent = new Intent("com.brinevan.location.broadcast.finish.activity");
				sendBroadcast(forcedQuitintent);// 发送退出广播
				Intent finishIntent = new Intent(AddOilListActivity.this, DriverLoginActivity.class);
				startActivity(finishIntent);
				finish();
				break;
			default:
				if (null != msg.obj) {
					Tools.showToast(AddOilListActivity.this, msg.obj.toString());
				}
				break;
			}
		}
	};

	// 选择要操作的车辆
	private String operateCarNum = "";
	private void showCarDialog() {
		// An empty or missing list falls through to the empty-number toast; a single car is taken
		// without asking.
		if (list == null || list.size() == 0) {
			sureOperateCarNum("");
		} else {
			if (list.size() == 1) {
				sureOperateCarNum(list.get(0).getVehicleNumber());
			} else {
				final GeneralDialogList dialogCar = new GeneralDialogList(this,R.style.Theme_GeneralDialog);
				dialogCar.setTitle("请选择车辆");
				// Labels are filled in list order, so a clicked position indexes straight back
				// into list.
				String[] arr = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					arr[i] = list.get(i).getVehicleNumber();
				}
				dialogCar.showItem(arr, new AdapterView.OnItemClickListener() {// 选择车辆
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
						sureOperateCarNum(list.get(position).getVehicleNumber());
						dialogCar.dismiss();
					}
				});
				dialogCar.show();
			}
		}
	}

	/**
	 * When offline this sends MSG_NET_NOT_CONNECTED with no obj, so the handler only closes the
	 * spinner and shows no toast.
	 */
	protected void loadCarList() {
		if (Tools.isNetworkConnected(this)) {
			// An older request still running is interrupted and replaced, so mThread refers only
			// to the newest one.
			if (mThread != null && mThread.isRunning()) {
				mThread.interrupt();
			}
			String url = Config.getInstance().getURL_carlist();
			mThread = new GetDataThread(this, mHandler2, url, data);
			showProgressDialog();
			mThread.start();
		} else {
			mHandler2.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}
	}
	
	private void sureOperateCarNum(String carNumber) {
		// Stored before the check, even when empty, and read back by smjy after the scanner
		// returns.
		operateCarNum = carNumber;
		// 是否有需要加油的车辆
		if (carNumber==null || "".equals(carNumber.trim())) {
			// Null or blank numbers, such as the empty string from an empty car list, stop here
			// and open no scanner.
			Toast.makeText(AddOilListActivity.this, "无可加油车辆,请联系服务人员...!",
					Toast.LENGTH_LONG).show();
		} else {
			// 扫码
			Intent openCameraIntent = new Intent(AddOilListActivity.this,CaptureActivity.class);
			openCameraIntent.putExtra("kind", "one");
			// The scan comes back through onActivityResult under this request code.
			startActivityForResult(openCameraIntent, SCANNING_REQUEST_CODE);
		}
	}
	
	/**
	 * Closes the spinner, interrupts the current request and clears mThread; called for each
	 * handled reply and on destroy.
	 */
	private void CommonMethod() {
		dismissProgressDialog();
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A car list still loading is dropped, so its reply opens no dialog or scanner.
		CommonMethod();
		mHandler2.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan returns another result code and is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SCANNING_REQUEST_CODE:
				Bundle bundle = data.getExtras();
				ArrayList<String> resultAll = bundle.getStringArrayList("result");
				if (resultAll != null && resultAll.size() > 0) {
					String res = resultAll.get(0);
					System.err.println("-----" + res);
					// 扫码加油
					smjy(res);
				}
				break;
			default:
				break;
			}
		}
	}

	private void smjy(String res) {
		// The code must read kind@station: "jy@S01" gives kind "jy" and station "S01"; "jy" alone
		// has one part and gets the wrong-code toast; parts after the second are ignored.
		String[] ss = res.split("@");
		if (ss.length < 2) {
			Toast.makeText(AddOilListActivity.this, "错误的二维码...!", Toast.LENGTH_LONG).show();
		} else {
			String kind = ss[0];
			if (!"jy".equals(kind)) {
				Toast.makeText(AddOilListActivity.this, "非加油二维码...!", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(AddOilListActivity.this, AddOilActivity.class);
				intent.putExtra("station", ss[1]);
				intent.putExtra("operateCarNum", operateCarNum);
				startActivity(intent);
				// Finishing here means going back from the refuel screen does not return to this
				// list.
				finish();
			}
		}
	}
}
