/*
 * Builds the personal settings screen: a welcome name, the installed version and an update badge
 * read from stored preferences, plus rows that open password change, version update, per-vehicle
 * cost and fuel record screens. Logout goes through a confirmation dialog. With no stored driver
 * user id it clears the session at once; otherwise it starts a GetDataThread whose result comes
 * back through mLogoutHandler. The failure, exception and token-timeout cases always log out,
 * while a success logs out only when the server result is "true". The wait dialog is shown before
 * the thread starts and closed in each of those four handler cases.
 */
package com.brinevan.bgjxh.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.activity.ChangePwdActivity;
import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.activity.web.AdActivity;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.fragment.WithTitleFragment;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.plugin.activity.AddOilListActivity;
import com.brinevan.logistics.ui.GeneralDialogWithButton;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;
import com.brinevan.logistics.util.UpdateManager;

/**
 * 个人设置
 */
public class UserMatrixFragment extends WithTitleFragment implements
        OnClickListener {

	/** 来自设置界面的修改密码一栏 */
	private LinearLayout liner_change_pwd;
	/** 来自设置界面的版本更新一栏 */
	private LinearLayout liner_version_update;
	/**
	 * Logout button; its click opens the confirmation dialog built in onClick.
	 */
	private Button bt_tuichu;
	/** 等待提示框 */
	private ProgressDialog mDialog;
	/**
	 * Holds the current logout request; loadDataLogout starts a new one only when this is null or
	 * no longer running, so repeated taps do not stack requests.
	 */
	private GetDataThread mLogoutThread;
	/**
	 * Passed to GetDataThread, then replaced by the handler with the returned object on success;
	 * userLogout receives it but never reads it.
	 */
	private BaseData mLogoutData = new BaseData();
	private TextView tvIsUpdated;
	private boolean isFirst = false;
	private TextView tv_user_name;

	@Override
	protected void startToFetchData(View mainView, Bundle savedInstanceState) {

	}

	/**
	 * Clears the session, opens the driver login screen and finishes the host activity, so Back
	 * cannot return to this logged-out screen.
	 */
	protected void userLogout(BaseData data) {
		emptySession();
		Intent intent = new Intent(getActivity(), DriverLoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	@SuppressLint("CutPasteId")
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Closes any wait dialog still showing from an earlier logout request when the view is
		// rebuilt.
		dismissProgressDialog();
		View v = View.inflate(getActivity(), R.layout.fragment_userinfo,
				null);
		liner_version_update = (LinearLayout) v
				.findViewById(R.id.ly_version_update);
		liner_version_update.setOnClickListener(this);
		isFirst = true;
		tv_user_name = (TextView) v.findViewById(R.id.tv_user);
		// The driver username wins; only an empty string makes the welcome text fall back to the
		// stored login name.
		String username = PrefsUtils.getInstance().getValueFromKey(
				"com.brinevan.logistics.driverusername");
		if (!"".equals(username)) {
			tv_user_name.setText("欢迎您，" + username);
		} else {
			String loginname = PrefsUtils.getInstance().getValueFromKey(
					"com.brinevan.logistics.user.name");
			tv_user_name.setText("欢迎您，" + loginname);
		}
		bt_tuichu = (Button) v.findViewById(R.id.bt_logout);
		bt_tuichu.setOnClickListener(this);

		liner_change_pwd = (LinearLayout) v.findViewById(R.id.ly_xgmm);
		liner_change_pwd.setOnClickListener(this);

		TextView tv_version_code = (TextView) v
				.findViewById(R.id.tv_version_code);
		
		String code = Tools.getCurrentVersion(getActivity());
		// A "C" suffix marks any environmentFlag other than 1, e.g. version 2.3 with flag 0 shows
		// "2.3C".
		tv_version_code.setText("当前版本号 : "+code + (Config.environmentFlag == 1 ? "" : "C"));
		tvIsUpdated = (TextView) v.findViewById(R.id.updated_textview);
		// The update badge is visible only while the stored isUpdated flag is true, the same flag
		// the version row checks on click.
		if (PrefsUtils.getInstance().getBoolVFromKey(
				"com.brinevan.logistics.isUpdated")) {
			tvIsUpdated.setVisibility(View.VISIBLE);
		} else {
			tvIsUpdated.setVisibility(View.GONE);
		}
		LinearLayout ly_version_update = (LinearLayout) v
				.findViewById(R.id.ly_version_update);
		ly_version_update.setOnClickListener(this);

		// 单车成本
		LinearLayout ly_dccb = (LinearLayout) v.findViewById(R.id.ly_dccb);
		ly_dccb.setOnClickListener(this);

		// 加油记录
		LinearLayout ly_jyjl = (LinearLayout) v.findViewById(R.id.ly_jyjl);
		ly_jyjl.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_xgmm:
			// 修改密码
			Intent intent = new Intent(getActivity(), ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.ly_version_update:
			// 版本更新
			if (PrefsUtils.getInstance().getBoolVFromKey(
					"com.brinevan.logistics.isUpdated")) {
				updateAPK();
			} else {
				String curVersion = Tools.getCurrentVersion(getActivity()
						.getApplicationContext());
				Tools.commonDialogOneBtn(getActivity(),
						"已经是最新版本", "当前版本: v" + curVersion, "我知道了");
			}
			break;
		case R.id.bt_logout:
			// Declared final so the button listeners below can dismiss this same dialog.
			final GeneralDialogWithButton dialog = new GeneralDialogWithButton(
					getActivity(), R.style.Theme_GeneralDialog);
			dialog.setContent("您确定退出登录吗");
			dialog.showLeftButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.showRightButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = Config.getInstance().getURL_loginout();
					String userId = PrefsUtils.getInstance().getValueFromKey(
							"com.brinevan.logistics.driveruserId");
					// An empty driver user id means there is no server session to end, so only
					// local state is cleared; otherwise logout finishes later in mLogoutHandler.
					// The dialog is dismissed on both paths.
					if ("".equals(userId)) {
						userLogout(mLogoutData);
					} else {
						loadDataLogout(url);
					}
					dialog.dismiss();
				}
			});

			dialog.dissmissDialog(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		case R.id.ly_dccb:
			// 单车成本

			Intent adIntent = new Intent(getActivity(), AdActivity.class);
			adIntent.putExtra("position", 10);
			String useid = PrefsUtils.getInstance().getValueFromKey(
					"com.brinevan.logistics.driveruserId");

			// The cost report page is opened in AdActivity with the stored driver user id as a
			// query parameter, passed in the "flag" extra together with position 10 and a title.
			String url = Config.DOMAIN + "/zbCostMonthRPT_list.htm?userId="
					+ useid;
			adIntent.putExtra("flag", url);
			adIntent.putExtra("title", "单车成本");
			startActivity(adIntent);
			break;
		case R.id.ly_jyjl:
			// 加油记录

			String uid = PrefsUtils.getInstance().getValueFromKey(
					"com.brinevan.logistics.driveruserId");
			Intent oilIntent = new Intent(getActivity(), AddOilListActivity.class);
			// The appended parameters begin with "&", so they extend the query string already in
			// OIL_LIST_URL; carNumber is sent empty.
			oilIntent.putExtra("flag", Config.OIL_LIST_URL + "&sysUserId=" + uid
					+ "&carNumber=");
			startActivity(oilIntent);
			break;
		default:

			break;
		}
	}

	/**
	 * Offline, the handler gets MSG_NET_NOT_CONNECTED and no thread or wait dialog is started.
	 * Online, a call made while a request is still running does nothing.
	 */
	private void loadDataLogout(String url) {
		if (Tools.isNetworkConnected(getActivity().getApplicationContext())) {
			if (mLogoutThread == null || !mLogoutThread.isRunning()) {
				// A thread that reports not running but is still alive is interrupted and dropped
				// before being replaced.
				if (mLogoutThread != null && mLogoutThread.isAlive()) {
					mLogoutThread.interrupt();
					mLogoutThread = null;
				}

				mLogoutThread = new GetDataThread(getActivity()
						.getApplicationContext(), mLogoutHandler, url,
						mLogoutData);
				// The dialog is shown before start so the handler's dismiss cannot arrive before
				// the show.
				showProgressDialog();

				mLogoutThread.start();
			}
		} else {
			mLogoutHandler
					.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}
	}

	/** 更新APK */
	private void updateAPK() {
		// An update starts only when isUpdated is true, both stored update URL and version are
		// non-empty, and the installed versionName can be read; otherwise nothing happens beyond
		// the dialog for the not-updated case.
		boolean isUpdated = PrefsUtils.getInstance().getBoolVFromKey(
				"com.brinevan.logistics.isUpdated");
		if (!isUpdated) {
			Tools.commonDialogOneBtn(getActivity(), "", "已经是最新版本",
					"我知道了");
		} else {
			String urlStr = PrefsUtils.getInstance().getValueFromKey(
					"com.brinevan.logistics.updateVersionUrl");
			if (!TextUtils.isEmpty(urlStr)) {
				String updateVersion = PrefsUtils.getInstance().getValueFromKey(
						"com.brinevan.logistics.updateVersion");
				if (!TextUtils.isEmpty(updateVersion)) {
					String currentVersion = null;
					try {
						currentVersion = getActivity()
								.getPackageManager()
								.getPackageInfo(
										getActivity().getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						// currentVersion stays null here, which skips the update below.
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(currentVersion)) {
						Runnable r = new Update();
						Thread t = new Thread(r);
						t.start();
					}
				}
			}
		}
	}

	/**
	 * Runs UpdateManager.update on the background thread started in updateAPK, with getActivity()
	 * called from that thread.
	 */
	private class Update implements Runnable {
		@Override
		public void run() {
			UpdateManager up = new UpdateManager(getActivity());
			up.update();
		}
	}

	/**
	 * Returns the "_data" value of the first row matching the selection, or null when the query
	 * gives no cursor or no rows. The finally block closes the cursor even if
	 * getColumnIndexOrThrow throws.
	 */
	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Clears the login flag, token, driver id and driver name. The password is wiped only when
	 * savepassword is false, and the login name key is left as it is.
	 */
	protected void emptySession() {
		PrefsUtils prefsUtils = PrefsUtils.getInstance();
		prefsUtils.setValue("com.brinevan.logistics.isLogin", false);
		PrefsUtils.getInstance().setValue("com.brinevan.logistics.token", "");
		prefsUtils.setValue("com.brinevan.logistics.driveruserId", "");
		prefsUtils.setValue("com.brinevan.logistics.driverusername", "");
		if (!PrefsUtils.getInstance().getBoolVFromKey(
				"com.brinevan.logistics.savepassword")) {
			PrefsUtils.getInstance().setValue("com.brinevan.logistics.password", "");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mLogoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.HAND_GET_DATA_SUCCESS:
				dismissProgressDialog();
				// Any result other than "true" closes the wait dialog and leaves the user logged
				// in.
				mLogoutData = (BaseData) msg.obj;
				if ("true".equals(mLogoutData.getResult())) {
					userLogout(mLogoutData);
				}
				break;
			case Constants.HAND_GET_DATA_FAIL:
				dismissProgressDialog();
				// Unlike HAND_GET_DATA_SUCCESS, this path clears the local session and returns to
				// login whatever the server said, then shows msg.obj as the toast text.
				userLogout(mLogoutData);
				Tools.showToast(getActivity().getApplicationContext(),
						(String) msg.obj);
				break;
			case Constants.MSG_EXCEPTION:
				dismissProgressDialog();
				userLogout(mLogoutData);
				// A null object and the three known constants map to fixed texts; any other object
				// is cast to String and shown as it is.
				if (msg.obj == null) {
					Tools.showToast(getActivity().getApplicationContext(),
							"ClientProtocolException");
				} else if (Constants.CONN_TIMEOUT.equals(msg.obj)) {
					Tools.showToast(getActivity().getApplicationContext(),
							"连接超时，请稍后再试");
				} else if (Constants.UNKNOWN_HOST.equals(msg.obj)) {
					Tools.showToast(getActivity().getApplicationContext(),
							"未找到主机");
				} else if (Constants.IO_ERR.equals(msg.obj)) {
					Tools.showToast(getActivity().getApplicationContext(),
							"IOException");
				} else {
					Tools.showToast(getActivity().getApplicationContext(),
							(String) msg.obj);
				}
				break;
			case Constants.HAND_TOCKEN_TIMEOUT:
				dismissProgressDialog();
				// The server message, if any, is shown before the session is cleared.
				if (msg.obj != null) {
					Tools.showToast(getActivity(), msg.obj.toString());
				}
				userLogout(mLogoutData);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Unlike getDataColumn, takes no selection and returns an empty string instead of null, here
	 * for a null uri.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return "";
		}
		String[] projection = { "_data" };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		// No cursor or no row gives an empty string too.
		if (cursor == null) {
			return "";
		}
		int column_index = cursor.getColumnIndexOrThrow("_data");
		String str = cursor.moveToFirst() ? cursor.getString(column_index) : "";
		cursor.close();
		return str;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.
	 */
	public static int dip2px(Context ctx, float dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 创建等待进度条 */
	public void showProgressDialog() {
		// 显示等待提示框
		if (null == mDialog) {
			// Created once and reused by later show and dismiss calls.
			mDialog = Tools.createProgressDialog(getActivity());
		}
		mDialog.show();
	}

	/** 关闭等待进度条 */
	public void dismissProgressDialog() {
		// 关闭等待提示框
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void setTitle(TextView v) {
	}

	@Override
	protected void backOnclick() {
	}

	@Override
	protected boolean backIsShow() {
		// No back button is shown in this screen's title.
		return false;
	}

}
