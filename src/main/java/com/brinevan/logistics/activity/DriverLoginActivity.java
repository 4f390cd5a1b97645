/*
 * Signs a driver in. On creation the screen fills the account field from shared preferences, and
 * fills the password too when the saved flag is set, while a background thread runs the update
 * check. On a tap of the login button, loginBiz checks both fields, builds a login URL that
 * includes the device ID and starts a GetDataThread that reports back through mHandler1. The
 * handler first hides the progress bar and clears the thread. On success it writes the login
 * state, token, user and carrier fields to preferences, sends a refresh broadcast and opens
 * MainActivity.
 */
package com.brinevan.logistics.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.data.DriverLoginData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;
import com.brinevan.logistics.util.UpdateManager;

public class DriverLoginActivity extends BaseActivity implements
View.OnClickListener
{
	// 登录
	private Button bt_login;
	// 密码显示/隐藏
	private ImageView iv_look_old, iv_old_pwd;
	// 账号 密码
	private EditText et_account, et_authyanzm;
	/**
	 * Passed to each GetDataThread as the reply target; on success it is replaced by the object
	 * carried in the message.
	 */
	private DriverLoginData mdata = new DriverLoginData();
	private PrefsUtils prefsUtils;

	/**
	 * Its checked state at the moment the reply arrives decides whether the password is stored.
	 */
	private CheckBox cb_remember;
	
	private ProgressBar mProgressBar;
	
	/**
	 * @{# GetDataThread 发送请求线程
	 */
	private GetDataThread mThread;
	/**
	 * Set from the input fields before the request starts, because the handler reads them again
	 * after the reply arrives.
	 */
	private String userName;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PrefsUtils.getInstance().setValue("com.brinevan.logistics.iswelcome", true);
		// The layout must be set before init(), since all of its findViewById lookups depend on
		// it.
		setContentView(R.layout.activity_driver_login);
		// 初始化控件
		init();
		//检测是否版本需要更新
		Runnable runnable = new CheckUpdate();
		// The update check runs on its own thread, so onCreate returns without waiting for it.
		Thread cth = new Thread(runnable);
		cth.start();
	}

	/**
	 * @{# CheckUpdate 检测版本更新类
	 */
	private class CheckUpdate implements Runnable
	{
		public void run()
		{
			UpdateManager up = new UpdateManager(DriverLoginActivity.this);
			up.checkUpdate();
		}
	}

	/**
	 * 初始化控件
	 */
	private void init()
	{
		prefsUtils = PrefsUtils.getInstance();
		RelativeLayout rlayout_back = (RelativeLayout) findViewById(R.id.rlayout_back);
		rlayout_back.setVisibility(View.GONE);
		TextView tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_content.setText("登录");
		
		//进度条
		mProgressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		// The bar stays hidden until a request starts.
		dismissProgressDialog();
		
		// 密码
		et_authyanzm = (EditText) findViewById(R.id.et_authyanzm);
		// 账号
		et_account = (EditText) findViewById(R.id.et_account);
		// 登录
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		// 密码显示
		iv_old_pwd = (ImageView) findViewById(R.id.iv_old_pwd);
		iv_look_old = (ImageView) findViewById(R.id.iv_look_old);
		iv_look_old.setOnClickListener(this);
		iv_old_pwd.setOnClickListener(this);
		// 记住密码
		cb_remember = (CheckBox) findViewById(R.id.checkbox);

		/*
		 * 从sp中获取上次登录保存数据，和是否记住密码，显示在界面上
		 */
		et_account.setText(prefsUtils.getValueFromKey("com.brinevan.logistics.user.name"));
		// The account is always restored because loginBiz saves it on every attempt, but the
		// password is restored only when the savepassword flag is true.
		if (prefsUtils.getBoolVFromKey("com.brinevan.logistics.savepassword"))
		{
			et_authyanzm.setText(prefsUtils
					.getValueFromKey("com.brinevan.logistics.password"));
			cb_remember.setChecked(true);
		}
		else
		{
			cb_remember.setChecked(false);
		}
		
		TextView tv_version_code = (TextView) findViewById(R.id.tv_version);
		String code = Tools.getCurrentVersion(this);
		// Any environmentFlag other than 1 adds a "C" suffix, e.g. version 1.0 with flag 2 shows
		// "版本:1.0C".
		tv_version_code.setText("版本:" + code +(Config.environmentFlag == 1 ? "" : "C"));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Each eye icon swaps the transformation and the icon visibility, so only one of the
			// two icons shows at a time.
			case R.id.iv_old_pwd: // 显示密码
				et_authyanzm
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());// 显示密码
				iv_old_pwd.setVisibility(View.GONE);
				iv_look_old.setVisibility(View.VISIBLE);
				break;

			case R.id.iv_look_old:
				et_authyanzm
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());// 隐藏密码
				iv_old_pwd.setVisibility(View.VISIBLE);
				iv_look_old.setVisibility(View.GONE);
				break;
			case R.id.checkbox: // 是否记住密码
				// Inverts the box and stores the matching savepassword flag.
				if (cb_remember.isChecked())
				{
					cb_remember.setChecked(false);
					prefsUtils.setValue("com.brinevan.logistics.savepassword", false);
				}
				else
				{
					cb_remember.setChecked(true);
					prefsUtils.setValue("com.brinevan.logistics.savepassword", true);
				}
				break;
			case R.id.bt_login:// 登录biz
				loginBiz();
				break;
			case R.id.rlayout_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 登录验证
	 */
	private void loginBiz()
	{
		// Trimming makes a field of spaces count as empty below, and the name is saved before
		// validation, so it is kept even when empty or when login fails.
		userName = et_account.getText().toString().trim();
		password = et_authyanzm.getText().toString().trim();

		/*
		 * 首先将用户输入的用户名保存在sp中
		 */
		prefsUtils.setValue("com.brinevan.logistics.user.name", userName);

		/*
		 * 如果用户名为空提示
		 */
		if (TextUtils.isEmpty(userName))
		{
			Tools.commonDialogOneBtn(DriverLoginActivity.this, "", "你输入的为非法账号，请核对！", "确定");
		}
		else if (TextUtils.isEmpty(password))
		{
			Tools.commonDialogOneBtn(DriverLoginActivity.this, "", "请输入密码", "确定");
		}
		else// 访问网络
		{
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String machineCode = telephonyManager.getDeviceId();
			String url = Config.getInstance().getURL_login(userName, password,
					machineCode);
			if (Tools.isNetworkConnected(this))
			{
				// A request starts only when no thread exists or the old one is no longer running;
				// a tap during a running request does nothing.
				if (mThread == null || !mThread.isRunning())
				{
					// A thread that reports not running but is still alive is interrupted and
					// dropped before it is replaced.
					if (mThread != null && mThread.isAlive())
					{
						mThread.interrupt();
						mThread = null;
					}
					mThread = new GetDataThread(this, mHandler1, url, mdata);
					mThread.start();
					// CommonMethod hides the bar again when any message reaches the handler.
					showProgressDialog();
				}
			}
			else
			{
				// The offline case goes through the same handler, so it gets the same cleanup and
				// a toast.
				mHandler1.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
			}
		}
	}

	/**
	 * 请求结束后的公共处理：隐藏进度条并释放请求线程
	 * @{# CommonMethod
	 */
	private void CommonMethod()
	{
		// Runs before any message is handled, so the slot is empty afterwards and the next tap can
		// start a new request.
		dismissProgressDialog();

		if (mThread != null)
		{
			mThread.interrupt();
			mThread = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler1 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			CommonMethod();
			switch (msg.what)
			{
				case Constants.MSG_NET_NOT_CONNECTED: // 网络未连接
					Tools.showToast(
							DriverLoginActivity.this,
							DriverLoginActivity.this.getResources().getString(
									R.string.net_not_connected));
					break;
				case Constants.HAND_GET_DATA_SUCCESS: // 成功

					mdata = (DriverLoginData) msg.obj;

					if (mdata != null)
					{

						String userId = mdata.getUserId();
						String userName = mdata.getUserName();
						String token = mdata.getToken();

						prefsUtils.setValue("com.brinevan.logistics.isLogin", true);
						prefsUtils.setValue("com.brinevan.logistics.driverusername", userName);
						prefsUtils.setValue("com.brinevan.logistics.driveruserId", userId);
						PrefsUtils.getInstance().setValue("com.brinevan.logistics.isPush", mdata.getIsPush());
						// The typed account goes back into user.name, while the name from the
						// reply is stored under driverusername.
						prefsUtils.setValue("com.brinevan.logistics.user.name", DriverLoginActivity.this.userName);

						// 保存token码进入Sp中
						prefsUtils.setValue("com.brinevan.logistics.token", token);
						// Defaults apply only when both the id and the name are null; if either is
						// present, the reply values are kept as they are.
						if (mdata.getTransName() == null && mdata.getTransId() == null)
						{
							// 默认承运商：回复未给承运商时才用，回复给的承运商编号保留
							mdata.setTransId("11");
							mdata.setTransName("示例运输集团");
						}

						String transId = mdata.getTransId();
						// 保存手机号，
						prefsUtils.setValue("com.brinevan.logistics.user.mobile",
								mdata.getUserMobile());
						// 保存transId,transName
						prefsUtils.setValue("com.brinevan.logistics.transId", transId);
						prefsUtils.setValue("com.brinevan.logistics.transName",
								mdata.getTransName());
						if (cb_remember.isChecked())
						{
							// 记住密码
							prefsUtils.setValue("com.brinevan.logistics.password", password);
							prefsUtils.setValue("com.brinevan.logistics.savepassword", true);
						}
						else
						{
							prefsUtils.setValue("com.brinevan.logistics.savepassword", false);
						}
						
						// 发送刷新广播
						sendBroadcast(new Intent("com.brinevan.logistics.broadcast.refresh"));
						Intent intent = new Intent(DriverLoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						
						finish();
					}
					finish();
					break;
				case Constants.HAND_GET_DATA_FAIL: // 失败
					// A failure shows a toast only when the message carries an object.
					if (msg.obj != null)
					{
						Tools.showToast(DriverLoginActivity.this, msg.obj.toString());
					}
					break;
				default:
					if (msg.obj != null)
					{
						Tools.showToast(DriverLoginActivity.this, msg.obj.toString());
					}
					break;
			}
		};
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Both progress helpers check for a null bar, so they do nothing before init assigns it.
	 */
	protected void showProgressDialog() 
	{
		if(mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
	}
	
	protected void dismissProgressDialog() 
	{
		if(mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}
}
