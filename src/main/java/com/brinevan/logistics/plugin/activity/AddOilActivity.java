/*
 * Lets a driver register a fuel purchase for the current vehicle in two server round trips. The
 * first request looks up the fuel station passed in the intent and fills in the provider, place,
 * fuel type and unit price. The second sends the entered volume, with an optional photo, for that
 * station. Both requests report back through OkHttp callbacks on a background thread, so every UI
 * change is posted with runOnUiThread. The shared fields price, data and isCanDo link the lookup
 * to the later total and submit steps. bitByte and myBitmap link the photo result to the submit
 * step.
 */
package com.brinevan.logistics.plugin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.activity.BaseActivity;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.plugin.data.OilInforData;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AddOilActivity extends BaseActivity implements View.OnClickListener {

	private String oilServerId;

	private String carNumber;
	private String userName;
	private String userId;
	private String customerName;
	private String customerId;
	
	
	private String userMobile;

	private TextView tv_gys, tv_address, tv_oil,tv_money;
	private TextView tv_price;
	private EditText et_volume;

	// this state is used for calculate after input
	private DecimalFormat decimalFormatMoney = new DecimalFormat("#0.00");
	/**
	 * Unit price from the station lookup, zero until a lookup succeeds, so the total shows 0.00
	 * before then.
	 */
	private float price = 0;
	private OilInforData data;
	/**
	 * Becomes true only after the lookup returns result "true" and its unit price parses; any
	 * other lookup outcome sets it false, and submit is refused while it is false.
	 */
	boolean isCanDo = false;
	/**
	 * Encoded photo bytes for the upload; null means the submit path without an image is used.
	 */
	private byte[] bitByte = null;
	private Bitmap myBitmap = null;
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_oil);

		// get arguments
		oilServerId = getIntent().getStringExtra("station");
		carNumber = getIntent().getStringExtra("operateCarNum");
		// 获取当前登录司机账号司机的信息
		userName = PrefsUtils.getInstance().getValueFromKey(
				"com.brinevan.logistics.driverusername");
		userId = PrefsUtils.getInstance().getValueFromKey(
				"com.brinevan.logistics.driveruserId");
		userMobile = PrefsUtils.getInstance().getValueFromKey(
				"com.brinevan.logistics.user.mobile");
		customerId = PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.transId");
		customerName = PrefsUtils.getInstance().getValueFromKey("com.brinevan.logistics.transName");

		// When the driver name is empty in preferences, the general user name key is read instead.
		if (userName == null || "".equals(userName.trim())) {
			 userName = PrefsUtils.getInstance().getValueFromKey(
			 "com.brinevan.logistics.user.name");
		}
		if (userMobile == null || "".equals(userMobile.trim())) {
			 userMobile = PrefsUtils.getInstance().getValueFromKey(
			 "com.brinevan.logistics.user.name");
		}
		// Without a vehicle number the screen closes at once and init never runs, so no lookup
		// request is sent.
		if (carNumber == null || "".equals(carNumber.trim())) {
			Toast.makeText(this, "无可加油车辆,请联系服务人员...!", Toast.LENGTH_LONG).show();
			finish();
		} else {
			init();
		}

	}

	private ImageView iv_second_img;

	private void init() {

		 TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
		 tvTitle.setText("加油登记");
		 RelativeLayout rl_left = (RelativeLayout)
		 findViewById(R.id.rlayout_back);
		 rl_left.setOnClickListener(this);

		tv_gys = (TextView) findViewById(R.id.tv_gys);
		TextView tv_scan = (TextView) findViewById(R.id.tv_scan);
		tv_scan.setOnClickListener(this);
		tv_scan.setVisibility(View.INVISIBLE);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_oil = (TextView) findViewById(R.id.tv_oil);
		TextView tv_comp = (TextView) findViewById(R.id.tv_comp);
		tv_comp.setText(customerName);
		TextView tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_ver.setText(carNumber);
		TextView tv_driver = (TextView) findViewById(R.id.tv_driver);
		tv_driver.setText(userName);

		et_volume = (EditText) findViewById(R.id.et_volume);
		et_volume.addTextChangedListener(textWatcher);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_money = (TextView) findViewById(R.id.tv_money);

		TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(this);

		View iv_first_img = findViewById(R.id.iv_first_img);
		iv_first_img.setOnClickListener(this);
		iv_second_img = (ImageView) findViewById(R.id.iv_second_img);

		// Starts the lookup as the last step of init, after tv_gys and the other fields it fills
		// have been found.
		getOilServerInfo(oilServerId);

	}

	/**
	 * 扫码后返回的二维码信息，获取对应的供应商信息
	 * 
	 * @param guid
	 */
	private void getOilServerInfo(String guid) {
		if (Tools.isNetworkConnected(this)) {

			showProgressDialog();

			// The reply arrives in oilInforCallback, which sets data, price and isCanDo.
			Config.requestOil(guid, userId, userName, userMobile, carNumber, customerId, customerName,
					oilInforCallback, this);
		} else {
			Tools.showToast(this,
					getResources().getString(R.string.net_not_connected));
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_first_img:
			Intent intent = new Intent(AddOilActivity.this,
					CameraOnlyActivity.class);
			intent.putExtra("filePath", filePath);
			intent.putExtra("type", "repair");
			 intent.putExtra("imgtype", type);
			startActivityForResult(intent, 1000);
			break;

		case R.id.tv_sure:
			// Checks run in order: empty input, then a number that does not parse, then a missing
			// lookup. Each one stops with a toast before any request is made.
			String ss = et_volume.getText().toString();
			if ("".equals(ss.trim())) {
				Toast.makeText(this, "请输入加油量。。。", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The parse only checks the input; the raw text ss, not the parsed float, is what
				// gets sent.
				Float.parseFloat(ss);
			} catch (Exception e) {
				Toast.makeText(this, "加油量请输入数字。。。", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (isCanDo) {
				showProgressDialog();

				// Picks the overload that carries the image bytes when a photo was loaded,
				// otherwise the one without them.
				if (bitByte != null) {
					Config.requestAddOil(userId,userName, userMobile, carNumber, customerId, customerName,
							data.getGoods_id(), data.getStore_id(),
							data.getStore_name(), data.getOil_type(),
							data.getOil_type_name(), ss, bitByte,
							addOilCallback, this);

				} else {

					Config.requestAddOil(userId,userName, userMobile, carNumber, customerId, customerName,
							data.getGoods_id(), data.getStore_id(),
							data.getStore_name(), data.getOil_type(),
							data.getOil_type_name(), ss, addOilCallback, this);
				}
			} else {
				Toast.makeText(this, "没有油料供应商信息，请重新扫描二维码...!",
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.rlayout_back:
			// Frees the decoded preview before leaving so its pixel memory is released at once.
			if (myBitmap != null) {
				myBitmap.recycle();
				myBitmap = null;
				System.gc();
			}
			finish();
			break;
		default:
			break;
		}

	}

	private Callback oilInforCallback = new Callback() {

		@Override
		public void onFailure(Call call, IOException arg1) {
			dismissProgressDialog();
			isCanDo = false;

			// OkHttp calls this off the main thread, so the toast has to be posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Tools.showToast(AddOilActivity.this, "当前网络状态差，请检查网络！");
				}
			});

		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			dismissProgressDialog();

			String body = response.body().string();
			Log.i("test","oilInforCallback ... onResponse() response=" + body);

			Gson gson = new Gson();
			try {
				data = gson.fromJson(body, OilInforData.class);
				if ("true".equals(data.getResult())) {
					// A unit price that is not a number throws here, before isCanDo is set, and
					// the catch below then clears isCanDo and shows a data error.
					price = Float.parseFloat(data.getUnit_price());
					isCanDo = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_gys.setText(data.getProvider_name());
							tv_address.setText(data.getStore_name());
							tv_oil.setText(data.getOil_type_name());
							tv_price.setText(data.getUnit_price() + "元/升");
						}
					});
				} else {
					isCanDo = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showToast(AddOilActivity.this,
									data.getErrorstr());
						}
					});
				}

			} catch (Exception e) {
				isCanDo = false;

				// A non-JSON body that contains the servlet 404 page text is shown as "server not
				// found"; any other failure is logged and shown as a data error.
				if (body.contains("HTTP Status 404")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showToast(AddOilActivity.this, "找不到服务器!");
						}
					});

				} else {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showToast(AddOilActivity.this, Constants.DATA_ERR);
						}
					});
				}

			}

		}
	};

	/**
	 * Handles the submit reply: on result "true" a dialog confirms and closes the screen,
	 * otherwise the server's error text or a parse error is shown as a toast.
	 */
	private Callback addOilCallback = new Callback() {

		@Override
		public void onFailure(Call call, IOException arg1) {
			dismissProgressDialog();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Tools.showToast(
							AddOilActivity.this
							, "当前网络状态差，请检查网络！");
				}
			});

		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			dismissProgressDialog();
			String body = response.body().string();
			Log.i("test","addOilCallback ... onResponse() response=" + body);

			Gson gson = new Gson();
			try {
				final BaseData data = gson.fromJson(body,
						BaseData.class);

				if ("true".equals(data.getResult())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog dialog = new AlertDialog.Builder(
									AddOilActivity.this).setTitle("加油")
									.setMessage("加油登记成功!")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
                                                int which) {
                                            if (myBitmap != null) {
                                                myBitmap.recycle();
                                                myBitmap = null;
                                                System.gc();
                                            }
                                            finish();
										}
									}).create();
							// The dialog cannot be dismissed with back, so the screen closes only
							// through its button, which also frees the preview.
							dialog.setCancelable(false);
							dialog.show();
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showToast(AddOilActivity.this,
									data.getErrorstr());
						}
					});
				}

			} catch (Exception e) {

				// Same handling as the lookup: a 404 page gets a toast, and other parse failures
				// are logged and shown as a data error.
				if (body.contains("HTTP Status 404")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showToast(AddOilActivity.this, "找不到服务器!");
						}
					});

				} else {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showToast(AddOilActivity.this, Constants.DATA_ERR);
						}
					});
				}

			}

		}
	};

	/**
	 * Recomputes the total on every edit as price times the entered volume. For example, with
	 * price 7.5 and input "40" it gives 300.0, shown as "300.00元". Empty or unparsable text counts
	 * as 0 and shows "0.00元".
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			String numString = arg0.toString();

			float num = 0;
			if (numString != null && !numString.equals("")) {
				boolean parseError = false;
				try {
					num = Float.parseFloat(numString);
				} catch (Exception e) {
					parseError = true;
				}
				if (parseError) {
					num = 0;
				}

			} else {
				num = 0;
			}
			float money = price * num;
			// The "#0.00" pattern always keeps two decimals and at least one integer digit, so 0.5
			// is shown as "0.50".
			tv_money.setText(decimalFormatMoney.format(money) + "元");

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}
	};

	/**
	 * Photo source sent back by the camera screen: 0 means a content URI whose bytes are read
	 * directly, and 1 means a file path that is shrunk and re-encoded. It is passed back on the
	 * next camera launch.
	 */
	private int type = -1;
	private String filePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request 1000, the camera screen launched from the first
		// image, is handled; anything else leaves the current photo as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				if (myBitmap != null) {
					myBitmap.recycle();
					myBitmap = null;
					System.gc();
				}
				// The previous bitmap is freed first so that picking a second photo does not keep
				// two decoded images. Its bytes are dropped too, so the earlier photo is not uploaded
				// in place of one that fails to load.
				bitByte = null;
				Bundle bundle = data.getExtras();
				type = bundle.getInt("type");
				filePath = bundle.getString("filePath");
				if (type == 0) {
					ContentResolver resolver = this.getContentResolver();
					try {
						// The raw bytes from the URI are kept as they are for the upload; only the
						// preview is decoded, using RGB_565 to halve its memory compared with
						// ARGB_8888.
						bitByte = CameraOnlyActivity.readStream(resolver.openInputStream(Uri.parse(filePath)));
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						myBitmap = CameraOnlyActivity.getPicFromBytes(bitByte, opt);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (type == 1) {
					try {
						// compressImageTake sets bitByte as a side effect, which the bytes check
						// below depends on.
						myBitmap = compressImageTake(filePath, 90);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The preview is shown only when both the upload bytes and the bitmap exist;
				// otherwise it is cleared, so what is shown matches what would be sent.
				if (bitByte != null) {

					if (myBitmap != null) {
						iv_second_img.setImageBitmap(myBitmap);

						iv_second_img.setBackgroundColor(Color.WHITE);
						iv_second_img.getBackground().setAlpha(0);
					} else {
						iv_second_img.setImageDrawable(null); 
						iv_second_img.setBackgroundResource(0);
					}

				} else {
					iv_second_img.setImageDrawable(null); 
					iv_second_img.setBackgroundResource(0);
				}

			}
		}
	}
	
	
	
	/**
	 * Loads a reduced bitmap from filePath, turns it upright using the angle read from the file,
	 * and encodes it as JPEG at the given quality (0 to 100). The bytes are stored in bitByte and
	 * the bitmap is returned for display. It throws if decoding gives no bitmap, because compress
	 * is then called on null.
	 */
	public Bitmap compressImageTake(String filePath, int size)
			throws FileNotFoundException {

		Bitmap bm = CameraOnlyActivity.getSmallBitmap(filePath);// 获取一定尺寸的图片
		int degree = CameraOnlyActivity.readPictureDegree(filePath);// 获取相片拍摄角度
		
		if (degree != 0) {// 旋转照片角度
			bm = CameraOnlyActivity.rotateBitmap(bm, degree);
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, size, outputStream);// (0-100)压缩文件
		bitByte = outputStream.toByteArray(); // 转换为字节数组

		return bm;
	}
	
	/**
	 * 取消进度条
	 */
	public void dismissProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void showProgressDialog() {
		// Creates the dialog once and reuses it, so repeated requests show the same dialog instead
		// of stacking new ones.
		if (mDialog == null) {
			mDialog = Tools.createProgressDialog(AddOilActivity.this);
		}
		mDialog.show();
	}

}
