/*
 * A screen where the user changes the password. The confirm button runs verify on the three
 * fields; if they pass, the old and new passwords go into a URL from Config.
 * loadgetchangePasswordData then runs a GetDataThread that reports back through mHandler2, which
 * closes the progress dialog and shows success, an error toast or the login screen. Eye icons
 * switch each field between masked and plain text, and a TextWatcher on the new password colours
 * three strength bars. mThread and the progress dialog are shared by the request start, the
 * handler and onDestroy.
 */
package com.brinevan.logistics.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.data.GetChangePasswordData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.ui.GeneralDialogWithImage;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.Tools;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout  fanhui;
	private GetDataThread mThread;
	private ProgressDialog mDialog;
	private String url;
	private GetChangePasswordData changePwdData = new GetChangePasswordData();
	private TextView titlename,tv_title_left,pwdForceWeak,pwdForceWell,pwdForceStrong;
	private EditText  et_oldpaw,et_newpaw,et_newpaw2;
	private Button UpdateAcknowledge;
	private ImageView iv_old_pwd,iv_show_pwd,iv_show_again,iv_look_old,iv_look_pwd,iv_look_again;
	
	/**
	 * Every message first closes the progress dialog and drops the worker thread.
	 * HAND_GET_DATA_SUCCESS is success, HAND_TOCKEN_TIMEOUT sends the user to login, and anything
	 * else only shows msg.obj when present.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CommonMethod();
			switch(msg.what) {
			case Constants.HAND_GET_DATA_SUCCESS:
				changePwdData = (GetChangePasswordData)msg.obj;
				finshRegister();
				break;
			case Constants.HAND_GET_DATA_FAIL:
				if (msg.obj != null)
				Tools.showToast(ChangePwdActivity.this, msg.obj.toString());
				break;
			case Constants.HAND_TOCKEN_TIMEOUT:
				if (msg.obj != null)
					Tools.showToast(ChangePwdActivity.this, msg.obj.toString());
				Intent intent = new Intent(ChangePwdActivity.this, DriverLoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent("com.brinevan.location.broadcast.finish.activity"));
				finish();
				break ;
			default:
				if (msg.obj != null)
				Tools.showToast(ChangePwdActivity.this, msg.obj.toString());
				break;
			}
		}

	};

	/**
	 * Closes the progress dialog, then stops and forgets the current request thread. It is called
	 * from every handler message and from onDestroy.
	 */
	private void CommonMethod() {
		dismissProgressDialog();
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	protected void loadgetchangePasswordData(String url) {
		if (Tools.isNetworkConnected(this)) {
			// A request that is still running is interrupted before the new one replaces it in
			// mThread.
			if (mThread != null && mThread.isRunning()) {
				mThread.interrupt();
			}
			// changePwdData is handed to the thread along with the handler and URL, and on success
			// mHandler2 replaces it with msg.obj.
			mThread = new GetDataThread(this, mHandler2, url, changePwdData);
			showProgressDialog();
			mThread.start();
		} else {
			// This empty message carries no obj, so none of mHandler2's toasts shows text for it,
			// though CommonMethod still runs.
			mHandler2.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_psd);
		initView();
		setOnClick();
	}
	
	private void initView() {
		titlename = (TextView) findViewById(R.id.tv_title_content);
		titlename.setText("修改密码");
		fanhui = (RelativeLayout)findViewById(R.id.rlayout_back);
		
		tv_title_left=(TextView)findViewById(R.id.tv_title_left);
		tv_title_left.setVisibility(View.VISIBLE);
		tv_title_left.setText("我的");
		
		et_oldpaw = (EditText) findViewById(R.id.old_psd);
		et_newpaw = (EditText) findViewById(R.id.new_psd);
		et_newpaw2 = (EditText) findViewById(R.id.indent_startaddress);
		UpdateAcknowledge = (Button)findViewById(R.id.Update_Acknowledge);
		pwdForceWeak = (TextView)findViewById(R.id.pwd_force_weak);
		pwdForceWell = (TextView)findViewById(R.id.pwd_force_well);
		pwdForceStrong = (TextView)findViewById(R.id.pwd_force_strong);
		RelativeLayout rlayout_phone = (RelativeLayout)findViewById(R.id.rlayout_phone);
		
		iv_old_pwd = (ImageView) findViewById(R.id.iv_old_pwd);
		iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
		iv_show_again = (ImageView) findViewById(R.id.iv_show_again);
		iv_look_old = (ImageView) findViewById(R.id.iv_look_old);
		iv_look_pwd = (ImageView) findViewById(R.id.iv_look_pwd);
		iv_look_again = (ImageView) findViewById(R.id.iv_look_again);
		
		iv_look_old.setOnClickListener(this);
		iv_look_pwd.setOnClickListener(this);
		iv_look_again.setOnClickListener(this);
		iv_old_pwd.setOnClickListener(this);
		iv_show_pwd.setOnClickListener(this);
		iv_show_again.setOnClickListener(this);
		rlayout_phone.setOnClickListener(this);
		
		// The dialog is created and then dismissed at once, so the screen opens without it
		// showing.
		mDialog = Tools.createProgressDialog(this);
		dismissProgressDialog();
	}
	public void setOnClick (){
		UpdateAcknowledge.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		et_newpaw.addTextChangedListener(textWatcher);
	}
	
	/**
	 * Checks run in order and the first failure wins: empty old password, empty new password, a
	 * mismatch with the confirmation, then a length outside 6 to 20. Focus moves to the field that
	 * needs fixing, and null means every check passed. Example: "abc12" typed twice fails only the
	 * length check.
	 */
	private String verify (String oldpaw , String newpaw ,String newpaw2){
		String Message = null;
		if ("".equals(oldpaw)) {
			et_oldpaw.requestFocus();
			Message = "请输入原密码.";
		}else if ("".equals(newpaw)) {
			et_newpaw.requestFocus();
			Message = "请输入新密码.";
		}else if (!newpaw.equals(newpaw2)) {
			et_newpaw.requestFocus();
			Message = "两次输入的新密码不同,请修改.";
		} else if (newpaw.length() < 6 || newpaw.length() > 20) {
			et_newpaw.requestFocus();
			Message = "新密码长度为6位到20位.";
		} 
		return Message;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_old_pwd:
			// HideReturnsTransformationMethod shows the characters as typed. Each field has a pair
			// of icons, and only one icon of each pair is visible at a time.
			et_oldpaw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			iv_old_pwd.setVisibility(View.GONE);
			iv_look_old.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_look_old:
			et_oldpaw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			iv_old_pwd.setVisibility(View.VISIBLE);
			iv_look_old.setVisibility(View.GONE);
			break;
		case R.id.iv_show_pwd: 
			et_newpaw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			iv_show_pwd.setVisibility(View.GONE);
			iv_look_pwd.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_look_pwd: 
			et_newpaw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			iv_show_pwd.setVisibility(View.VISIBLE);
			iv_look_pwd.setVisibility(View.GONE);
			break;
		case R.id.iv_show_again: 
			et_newpaw2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			iv_show_again.setVisibility(View.GONE);
			iv_look_again.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_look_again: 
			et_newpaw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
			iv_show_again.setVisibility(View.VISIBLE);
			iv_look_again.setVisibility(View.GONE);
			break;
		case R.id.Update_Acknowledge:
			String message = verify(et_oldpaw.getText().toString(),et_newpaw.getText().toString()
					,et_newpaw2.getText().toString());
			if (message != null) {
				Tools.showToast(ChangePwdActivity.this, message);
			}else {
				// The URL is built from the field values read again, which are the same values
				// verify just accepted.
				url = Config.getInstance().getURL_updPassword(et_oldpaw.getText().toString(), 
						et_newpaw.getText().toString());
				loadgetchangePasswordData(url);
			}
			break;
		case R.id.rlayout_back:
			finish();
			break;
		case R.id.rlayout_phone:
			// ACTION_DIAL opens the dialer with the number filled in, and the user still has to
			// place the call.
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
	
	public boolean onKeyDown ( int keyCode ,KeyEvent event){
		
		// When the screen was started with the extra "hiddenButton" equal to "1", the back key
		// returns false and skips the base class's back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && "1".equals(getIntent().getStringExtra("hiddenButton"))) {
			return false ;
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	private void finshRegister(){
		// Shows a success dialog. Its middle button dismisses it and closes this screen, while the
		// other close action only dismisses it and keeps the screen open.
		final GeneralDialogWithImage dialogImage = new GeneralDialogWithImage(
				ChangePwdActivity.this, R.style.Theme_dialog);
		dialogImage.show();
		dialogImage.setContent("恭喜您,密码修改成功！");
		dialogImage.showMiddleButton("我知道了！", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogImage.dismiss();
				finish();
			}

		});
		dialogImage.dissmissDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialogImage.dismiss();
			}
		});
	}
	
	public void showProgressDialog() {
		if (mDialog != null) {
			mDialog.show();
		}
	}
	public void dismissProgressDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// A request still open is dropped, so its reply cannot show a dialog on this closed screen.
		CommonMethod();
		// Drops any messages still queued for mHandler2, so none is handled after the activity is
		// destroyed.
		mHandler2.removeCallbacksAndMessages(null);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence pwd, int start, int before,
				int count) {
			int S_level;
			int Lcolor,Mcolor,Hcolor;
			int L_color = R.color.bg_pwd_force_weak;
			int M_color = R.color.bg_pwd_force_well;
			int H_color = R.color.bg_pwd_force_strong;
			int O_color = R.color.font_tips2;
			// Empty text resets all three bars to the neutral colour.
			if (pwd.toString() == null || "".equals(pwd.toString())) {
				Lcolor = Mcolor = Hcolor = O_color;
			}else {
				S_level = checkStrong(pwd.toString());
				// Levels 0 and 1 colour only the weak bar. Level 2 colours the weak and medium
				// bars in the medium colour, and levels 3 and 4 colour all three bars in the
				// strong colour. Example: "abc123" mixes lower case and digits, so it scores level
				// 2.
				switch (S_level) {
				case 0:
				case 1:
					Mcolor = Hcolor = O_color;
					Lcolor = L_color;
					break;
				case 2:
					Lcolor = Mcolor = M_color;
					Hcolor = O_color;
					break;
				default:
					Hcolor = Mcolor = Lcolor = H_color; 
					break;
				}
			}
			pwdForceWeak.setBackgroundResource(Lcolor);
			pwdForceWell.setBackgroundResource(Mcolor);
			pwdForceStrong.setBackgroundResource(Hcolor);
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		
		/*
		* 返回值
		* 0：不合格密码
		* 1：弱度安全密码
		* 2：中度安全密码
		* 3：高度安全密码
		*/
		private int checkStrong( String sPW)
		{
			// Four or fewer characters always score 0, whatever their mix.
			if (sPW.length()<=4)
				return 0; //密码太短
			int Modes=0;
			// OR-ing the class bits keeps one bit for each kind seen, so repeats of one kind count
			// once.
			for (int i=0;i<sPW.length();i++){
				//测试每一个字符的类别并统计一共有多少种模式.
				Modes|=CharMode(sPW.charAt(i));
			}
			return bitTotal(Modes);
		}
		//字符类型//数字、大写字母、小写字母、其它符号
		private int CharMode(int iN){
			// Classes go by ASCII code: 48 to 57 are digits, 65 to 90 capitals and 97 to 122 lower
			// case. Any other character, including letters outside ASCII, counts as a symbol.
			if (iN>=48 && iN <=57) //数字
				return 1;
			if (iN >=65 && iN <=90) //大写字母
				return 2;
			if (iN >=97 && iN <=122) //小写
				return 4;
			else
				return 8; //特殊字符
		}
		//统计模式数
		private int bitTotal(int num){
			int modes=0;
			// Counts the set bits among the lowest four, which gives 0 to 4, since CharMode only
			// sets those four bits. Example: 13, binary 1101, gives 3.
			for (int i=0;i<4;i++){
				if ((num & 1)==1) modes++;
				num >>>= 1;
			}
			return modes;
		}
	};
}
