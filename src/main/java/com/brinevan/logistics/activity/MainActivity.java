/*
 * Hosts the app's four main screens as pages of a ViewPager, driven by a bottom bar of four tabs.
 * A tab click, a swipe, a launch extra or a broadcast all go through refreshPos, which moves the
 * pager and recolours the bar. onCreate builds the views and fragments, then starts an update
 * check on a background thread. A receiver registered during setup listens for app broadcasts
 * until onDestroy. A second back press within two seconds calls exit().
 */
package com.brinevan.logistics.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.bgjxh.fragment.MyTaskFragment;
import com.brinevan.bgjxh.fragment.ReceiveOrderFragment;
import com.brinevan.bgjxh.fragment.SearchFragment;
import com.brinevan.bgjxh.fragment.UserMatrixFragment;
import com.brinevan.logistics.adapter.SupportFragmentAdapter;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.PrefsUtils;
import com.brinevan.logistics.util.Tools;
import com.brinevan.logistics.util.UpdateManager;

import java.util.ArrayList;

/**
 * 程序主页面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * When true, onCreate writes a debug log line under TAG.
	 */
	private final static boolean DEBUG = true;
	private final static String TAG = "MainActivity";
	// fragment对象
	private ReceiveOrderFragment mFragReceiveOrder;
	private UserMatrixFragment mFragUser;
	private MyTaskFragment mFragTask;
	private SearchFragment mFragSearch;

	// 底部导航的布局和文字
	private LinearLayout LinearGrab, LinearUser, liner_my_task, liner_search;
	private TextView mTvGrab, mTvMySelf, tv_my_task, tv_search;
	// 滑动控件viewpager
	private ViewPager mViewPager;

	// fragment支持适配器
	private SupportFragmentAdapter MSupFraAdapter;

	private PrefsUtils prefsUtils;
	private ProgressBar mProgressBar;

	/**
	 * Tab icons, which changeColor switches between their selected and unselected drawables.
	 */
	private ImageView iv_order, iv_task, iv_search, iv_my;
	private GetDataThread mThread;
	private String URL;
	/**
	 * Read once in onCreate from the default display and kept public; getmeasurewidth and
	 * getmeasureheight read the display again on each call instead.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Index of the tab shown. It starts at -1, so the first refreshPos call passes the equality
	 * check even for position 0.
	 */
	public int mPosition = -1;
	private boolean toFist = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_main);
		initView();
		screenWidth = MainActivity.this.getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = MainActivity.this.getWindowManager().getDefaultDisplay()
				.getHeight();

		// The update check runs on its own thread so UpdateManager's work stays off the UI thread;
		// it starts only after initView has built the screen.
		CheckUpdate cth = new CheckUpdate();
		Thread cthThread = new Thread(cth);
		cthThread.start();
	}

	/**
	 * 检查更新线程
	 */
	private class CheckUpdate implements Runnable {
		@Override
		public void run() {
			UpdateManager up = new UpdateManager(MainActivity.this);
			up.checkUpdate();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		mTvGrab = (TextView) findViewById(R.id.tv_qiangdan);// 抢单
		mTvMySelf = (TextView) findViewById(R.id.tv_my);// 我的

		LinearGrab = (LinearLayout) findViewById(R.id.linear_qiangdan);
		LinearUser = (LinearLayout) findViewById(R.id.linear_order);

		liner_my_task = (LinearLayout) findViewById(R.id.linear_my_task);
		liner_search = (LinearLayout) findViewById(R.id.linear_search);

		tv_my_task = (TextView) findViewById(R.id.tv_my_task);
		tv_search = (TextView) findViewById(R.id.tv_search);

		prefsUtils = PrefsUtils.getInstance();

		LinearGrab.setOnClickListener(this);
		LinearUser.setOnClickListener(this);

		liner_my_task.setOnClickListener(this);
		liner_search.setOnClickListener(this);

		iv_order = (ImageView) findViewById(R.id.iv_order);
		iv_task = (ImageView) findViewById(R.id.iv_task);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_my = (ImageView) findViewById(R.id.iv_my);

		// The order of this list fixes the page indices: 0 receive order, 1 task, 2 search, 3
		// user. onClick, changeColor and the broadcast and intent handling all use these same
		// numbers.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		mFragReceiveOrder = new ReceiveOrderFragment();
		mFragUser = new UserMatrixFragment();

		mFragTask = new MyTaskFragment();
		mFragSearch = new SearchFragment();

		fragments.add(mFragReceiveOrder);
		fragments.add(mFragTask);
		fragments.add(mFragSearch);
		fragments.add(mFragUser);

		MSupFraAdapter = new SupportFragmentAdapter(getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(MSupFraAdapter);
		// With four pages and a limit of 2, the pager keeps up to two pages on each side of the
		// current one loaded. From page 1, pages 0, 2 and 3 all stay alive.
		mViewPager.setOffscreenPageLimit(2);
		// A swipe selects its tab too, so mPosition and the highlight follow the page shown.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshPos(position);
			}
		});
		// Five actions are registered, but onReceive acts only on the grab-order submit and finish
		// actions; the others arrive and are ignored. onDestroy unregisters the receiver.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.brinevan.location.broadcast.finish.activity");
		mFilter.addAction("com.brinevan.logistics.broadcast.grabordersubmit");
		mFilter.addAction("com.brinevan.logistics.broadcast.tradepath");
		mFilter.addAction("com.brinevan.order.quite");
		mFilter.addAction("com.brinevan.logistics.broadcast.refresh.location");
		registerReceiver(mBroadcast, mFilter);
		
		// A launch intent with extra type "1" opens the task tab instead of the first page.
		if("1".equals(getIntent().getStringExtra("type"))){
			refreshPos(1);
		}
	}

	/**
	 * 获取数据
	 */
	private void loadData() {
		// Without a network, a MSG_NET_NOT_CONNECTED message carrying the offline text is posted
		// to mHandler, which hides the progress bar and shows that text.
		if (Tools.isNetworkConnected(this)) {
			if (mThread != null && mThread.isRunning()) {
				mThread.interrupt();
				mThread = null;
			}
			if (mThread != null && mThread.isAlive()) {
				mThread.interrupt();
				mThread = null;
			}
			showProgressDialog();
			mThread.start();
		} else {
			Message msg = Message.obtain();
			msg.what = Constants.MSG_NET_NOT_CONNECTED;
			msg.obj = Constants.NET_NOT_CONNECTED;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 显示进度圈
	 */
	private void showProgressDialog() {
		// The null check lets this run safely before a progress bar has been assigned.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 消除进度圈
	 */
	private void dismissProgressDialog() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// Hiding the progress bar also interrupts and drops a thread that is still running.
		if (mThread != null && mThread.isAlive()) {
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every branch hides the progress bar. Failure and any other code, such as the offline
			// message, also toast msg.obj's text when it is present.
			switch (msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:
				dismissProgressDialog();
				break;
			case Constants.HAND_GET_DATA_FAIL:
				dismissProgressDialog();
				if (msg.obj != null) {
					Tools.showToast(MainActivity.this, msg.obj.toString());
				}
				break;
			default:
				dismissProgressDialog();
				if (msg.obj != null) {
					Tools.showToast(MainActivity.this, msg.obj.toString());
				}
				break;
			}
		}

	};

	@Override
	public void onClick(View view) {
		// Maps each bottom-bar container to its page index; clicks from any other view do nothing.
		switch (view.getId()) {
		case R.id.linear_qiangdan:
			refreshPos(0);
			break;
		case R.id.linear_my_task:
			refreshPos(1);
			break;
		case R.id.linear_search:
			refreshPos(2);
			break;
		case R.id.linear_order:
			refreshPos(3);
			break;
		default:
			break;
		}
	}

	public void refreshPos(int position) {
		// mPosition is set before setCurrentItem. setCurrentItem fires onPageSelected, which calls
		// refreshPos again with the same index, and that nested call then stops at this check
		// instead of recolouring twice.
		if(mPosition != position){
			mPosition = position;
			mViewPager.setCurrentItem(position);
			changeColor(position);
		}
	}

	/**
	 * 改变所有fragment对应的引条颜色
	 * 
	 */
	private void changeColor(int position) {
		// Each case gives exactly one label the font_new_bule colour and one icon its selected
		// drawable, and resets the other three. A position outside 0 to 3 leaves the bar
		// unchanged.
		switch (position) {
		case 0:
			mTvGrab.setTextColor(getResources().getColor(
					R.color.font_new_bule));
			mTvMySelf.setTextColor(getResources().getColor(
					R.color.font_body_one));
			tv_my_task.setTextColor(getResources().getColor(
					R.color.font_body_one));
			tv_search.setTextColor(getResources()
					.getColor(R.color.font_body_one));

			iv_order.setBackgroundResource(R.drawable.qiangdanselect);
			iv_task.setBackgroundResource(R.drawable.icon_unselect_two);
			iv_search.setBackgroundResource(R.drawable.icon_search_driver);
			iv_my.setBackgroundResource(R.drawable.myunselect);
			break;
		case 1:
			mTvGrab.setTextColor(getResources()
					.getColor(R.color.font_body_one));
			mTvMySelf.setTextColor(getResources().getColor(
					R.color.font_body_one));
			tv_my_task.setTextColor(getResources().getColor(
					R.color.font_new_bule));
			tv_search.setTextColor(getResources()
					.getColor(R.color.font_body_one));
			iv_order.setBackgroundResource(R.drawable.qiangdanunselect);
			iv_task.setBackgroundResource(R.drawable.icon_select_two);
			iv_search.setBackgroundResource(R.drawable.icon_search_driver);
			iv_my.setBackgroundResource(R.drawable.myunselect);
			break;
		case 2:
			mTvGrab.setTextColor(getResources()
					.getColor(R.color.font_body_one));
			mTvMySelf.setTextColor(getResources().getColor(
					R.color.font_body_one));
			tv_my_task.setTextColor(getResources().getColor(
					R.color.font_body_one));
			tv_search.setTextColor(getResources()
					.getColor(R.color.font_new_bule));
			iv_order.setBackgroundResource(R.drawable.qiangdanunselect);
			iv_task.setBackgroundResource(R.drawable.icon_unselect_two);
			iv_search.setBackgroundResource(R.drawable.icon_search_pressed);
			iv_my.setBackgroundResource(R.drawable.myunselect);
			break;
		case 3:
			mTvGrab.setTextColor(getResources()
					.getColor(R.color.font_body_one));
			mTvMySelf.setTextColor(getResources().getColor(
					R.color.font_new_bule));
			tv_my_task.setTextColor(getResources().getColor(
					R.color.font_body_one));
			tv_search.setTextColor(getResources()
					.getColor(R.color.font_body_one));
			iv_order.setBackgroundResource(R.drawable.qiangdanunselect);
			iv_task.setBackgroundResource(R.drawable.icon_unselect_two);
			iv_search.setBackgroundResource(R.drawable.icon_search_driver);
			iv_my.setBackgroundResource(R.drawable.myselect);
			break;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long EXIT_START_TIME = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at 10000 ms sees 10000 - 0 > 2000, stores 10000 and shows the
			// toast. A second press at 11500 ms gives 1500, which is not above 2000, so exit()
			// runs.
			if (System.currentTimeMillis() - EXIT_START_TIME > 2 * 1000) {
				EXIT_START_TIME = System.currentTimeMillis();
				String double_exit_msg = getResources().getString(
						R.string.double_back_exit_toast);
				String app_name = getResources().getString(R.string.app_name);
				Tools.showToast(this, double_exit_msg + app_name);
			} else {
				exit();
			}
			// Returning true consumes the back key, so the base class never finishes the activity
			// on its own.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A submitted grab order switches to the task tab, and the finish action calls exit();
			// both checks run on every broadcast.
			if (action.equals("com.brinevan.logistics.broadcast.grabordersubmit")) {
				refreshPos(1);
			}
			if (action.equals("com.brinevan.location.broadcast.finish.activity")) {
				exit();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made from initView during onCreate.
		unregisterReceiver(mBroadcast);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads the display width on every call, unlike screenWidth, which was fixed in onCreate.
	 */
	public int getmeasurewidth() {
		WindowManager wm = this.getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	public int getmeasureheight() {
		WindowManager wm = this.getWindowManager();

		int height = wm.getDefaultDisplay().getHeight();
		return height;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
