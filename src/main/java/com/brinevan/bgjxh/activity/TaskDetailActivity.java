/*
 * Shows a delivery task whose details arrive as Intent extras and lets the driver sign it off with
 * an optional weight and photos. Photos are chosen in ImageListActivity, and onActivityResult
 * merges the added and deleted paths into mImgAddList, which both fills the two thumbnails and
 * picks the signing path. With photos, onClick starts an UpLoadThread against the
 * signing-with-pictures URL. Without photos, a confirm dialog leads to signWithoutImages, which
 * starts a GetDataThread against the plain signing URL. Both threads report back through mHandler,
 * which ends the progress dialog and clears the thread fields before showing the result.
 */
package com.brinevan.bgjxh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.logistics.activity.DriverLoginActivity;
import com.brinevan.logistics.data.BaseData;
import com.brinevan.logistics.data.ThInfoData.ImageData;
import com.brinevan.logistics.net.GetDataThread;
import com.brinevan.logistics.net.UpLoadThread;
import com.brinevan.logistics.ui.GeneralDialogWithButton;
import com.brinevan.logistics.ui.RoundCornerImageView;
import com.brinevan.logistics.util.Config;
import com.brinevan.logistics.util.Constants;
import com.brinevan.logistics.util.Tools;

import java.util.ArrayList;

public class TaskDetailActivity extends Activity implements OnClickListener{
    private LinearLayout liner_phone;
    private TextView tv_car_number,tv_waybill_id,tv_goods_name,tv_start_address;
    private TextView tv_end_address,tv_person_name,tv_task_type,tv_task_right;
    private TextView tv_title_left,tv_save,tv_total_number;
    private EditText et_weight;
    private RoundCornerImageView iv_first_img,iv_second_img;
    private LinearLayout liner_take_photo;
    /**
     * Replaced as a whole by the "ImageListAll" extra each time the picker returns data.
     */
    private ArrayList<ImageData> imArrayList;
    /**
     * Holds only the paths added in the most recent picker round; the running total lives in
     * mImgAddList.
     */
    private ArrayList<String> imgAddList;
    /**
     * The accumulated photo paths to upload. Its size decides whether signing uploads images or
     * asks for confirmation first, and its entries are sent back to the picker on the next round.
     */
    private ArrayList<String> mImgAddList;
    // 任务编号
    private String taskId;
    // 加载对话框
    private ProgressDialog mDialog;

    // 获取数据的线程
    private GetDataThread mGetDataThread;
    private GetDataThread mThread;
    private BaseData basedata;
    // 上传图片线程
    private UpLoadThread mUpThread;
    /**
     * The last upload URL built in onClick, carrying taskId and the typed weight.
     */
    private String url;

    // handler用于接收消息
    private Handler mHandler = new Handler() {
        // All replies from the upload and data threads arrive here on the main thread. Every
        // branch first calls CommonMethod, which hides the progress dialog and drops the thread
        // references.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 消息类别
            switch (msg.what) {
                // 网络连接不可用的时候
                case Constants.MSG_NET_NOT_CONNECTED:
                    // 结束提示对话框
                    CommonMethod();
                    // 提示用户“网络连接不可用”
                    Tools.showToast(TaskDetailActivity.this,
                            getResources().getString(R.string.net_not_connected));
                    break;
                // 签收成功
                case Constants.UPLOAD_IMG_SUCCESS:
                    // UPLOAD_IMG_SUCCESS and HAND_GET_DATA_SUCCESS both mean signing succeeded and
                    // are handled the same way.
                    CommonMethod();
                    Tools.commonDialogOneBtn(TaskDetailActivity.this, "提示", "签收成功！", "我知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The refresh broadcast is sent only after the user taps the dialog
                            // button, not when the success message arrives.
                            sendBroadcast(new Intent("com.brinevan.location.refresh.task.list"));
                            finish();
                        }
                    });
                    break;

                case Constants.HAND_GET_DATA_SUCCESS:
                    CommonMethod();
                    Tools.commonDialogOneBtn(TaskDetailActivity.this, "提示",  "签收成功！", "我知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            sendBroadcast(new Intent("com.brinevan.location.refresh.task.list"));
                            finish();
                        }
                    });
                    break;
                // UPLOAD_IMG_FAIL and HAND_GET_DATA_FAIL both mean signing failed. Only
                // HAND_GET_DATA_FAIL also shows the message the thread sent in msg.obj.
                case Constants.UPLOAD_IMG_FAIL:
                    CommonMethod();
                    Tools.commonDialogOneBtn(TaskDetailActivity.this, "提示", "签收失败！", "我知道了");
                    break;
                case Constants.HAND_GET_DATA_FAIL:
                        CommonMethod();
                        Tools.commonDialogOneBtn(TaskDetailActivity.this, "提示", "签收失败！", "我知道了");
                        // msg.obj may be null, in which case only the failure dialog is shown.
                        if (msg.obj != null) {
                            // 提示用户错误信息
                            Tools.showToast(TaskDetailActivity.this,
                                    msg.obj.toString());
                        }
                    break;
                // 登录失效
                case Constants.HAND_TOCKEN_TIMEOUT:
                    // HAND_TOCKEN_TIMEOUT means the login has expired. The login screen opens, a
                    // broadcast closes MainActivity, and this screen closes.
                    CommonMethod();
                    if (msg.obj != null) {
                        Tools.showToast(TaskDetailActivity.this,
                                msg.obj.toString());
                    }
                    // 跳转到登录页面显示
                    Intent intent = new Intent(
                            TaskDetailActivity.this,
                            DriverLoginActivity.class);
                    startActivity(intent);
                    sendBroadcast(new Intent("com.brinevan.location.broadcast.finish.activity"));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run after setContentView because every findViewById call in it needs the
        // inflated layout.
        setContentView(R.layout.activity_task_detail);

        init();
    }

    // 初始化控件
    private void init(){
        // 创建带文字提示的对话框
        mDialog = Tools.createProgressDialog(this);
        // Dismissed straight after creation so the dialog stays hidden until showProgressDialog is
        // called.
        mDialog.dismiss();
        RelativeLayout rlayout_back = (RelativeLayout) findViewById(R.id.rlayout_back);
        rlayout_back.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
        tvTitle.setText("任务详情");
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_left.setVisibility(View.VISIBLE);
        tv_title_left.setText("任务");
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        iv_first_img = (RoundCornerImageView) findViewById(R.id.iv_first_img);
        iv_second_img = (RoundCornerImageView) findViewById(R.id.iv_second_img);
        tv_total_number = (TextView) findViewById(R.id.tv_total_number);
        liner_take_photo = (LinearLayout) findViewById(R.id.liner_take_photo);
        tv_car_number = (TextView) findViewById(R.id.tv_car_number);
        tv_waybill_id = (TextView) findViewById(R.id.tv_waybill);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods);
        tv_start_address = (TextView) findViewById(R.id.tv_start_address);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        tv_person_name = (TextView) findViewById(R.id.tv_person);
        tv_task_type = (TextView) findViewById(R.id.tv_task_type);
        tv_task_right = (TextView) findViewById(R.id.tv_task_right);
        liner_phone = (LinearLayout) findViewById(R.id.liner_phone);
        et_weight =  (EditText) findViewById(R.id.et_weight);
        liner_phone.setOnClickListener(this);
        liner_take_photo.setOnClickListener(this);

        // Every shown field is copied once from the launching Intent's extras, and none is
        // refreshed later.
        tv_waybill_id.setText(getIntent().getStringExtra("waybillId"));
        tv_car_number.setText(getIntent().getStringExtra("vehicleNumber"));
        tv_goods_name.setText(getIntent().getStringExtra("goodsName"));
        tv_start_address.setText(getIntent().getStringExtra("startAddr"));
        tv_end_address.setText(getIntent().getStringExtra("endAddr"));
        tv_person_name.setText(getIntent().getStringExtra("dispatchName"));
        tv_task_type.setText(getIntent().getStringExtra("unitBrief"));
        tv_task_right.setText(getIntent().getStringExtra("plannedUnit"));

        // taskId is read once here and later passed to both signing URL builders.
        taskId = getIntent().getStringExtra("taskId");
        // The lists start empty rather than null, so the addAll in onActivityResult and the size
        // checks in onClick work before any photo is picked.
        imArrayList = new ArrayList<ImageData>();
        imgAddList = new ArrayList<String>();
        mImgAddList = new ArrayList<String>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.liner_phone:
                // 打电话
                String phone = getIntent().getStringExtra("dispatchMobile");
                // The number comes from the "dispatchMobile" extra and is handed unchanged to
                // Tools.makeCall.
                Tools.makeCall(this, phone);
                break;
            case R.id.liner_take_photo: // 添加图片
                Intent intent=new Intent(this,ImageListActivity.class);
                ArrayList<ImageData> pathList = new ArrayList<ImageData>();
                // The picker list always begins with a placeholder entry labelled "添加图片", followed
                // by one ImageData per current path. For example, two chosen photos give the
                // picker three entries.
                pathList.add(new ImageData("添加图片"));
                if (mImgAddList != null
                        && mImgAddList.size() > 0) {
                    ImageData imageData = null;
                    for (int i = 0; i < mImgAddList.size(); i++) {
                        imageData = new ImageData();
                        imageData.setFilepath(mImgAddList.get(i));
                        pathList.add(imageData);
                    }
                }
                intent.putExtra("ImageList", pathList);
                intent.putExtra("special", "1");
                intent.putExtra("type", "新增图片");
                // onActivityResult does not check request code 200 or the result code; any result
                // that carries data is treated as a picker result.
                startActivityForResult(intent, 200);
                break;
            case R.id.tv_save: //签收
                // The weight is taken as raw text, possibly empty, and goes unchanged into
                // whichever signing URL is built below.
                final String weight = et_weight.getText().toString();
               // Any photo in mImgAddList sends signing through the upload thread; an empty list
               // leads to the confirmation dialog instead.
               if(mImgAddList != null && mImgAddList.size() > 0){
                   if (Tools.isNetworkConnected(this)) { // 网络可用
                       // 上传线程不为空且正在运行
                       if (mUpThread != null && mUpThread.isAlive()) {
                           // A still-running upload is interrupted and dropped before a new one
                           // starts, so mUpThread always refers to the newest request.
                           mUpThread.interrupt();
                           mUpThread = null;
                       }
                       url = Config.getInstance()
                               .getURL_SignPic(taskId,weight);
                       // The thread receives the whole mImgAddList and the URL holding taskId and
                       // weight. Its outcome messages are handled by mHandler's UPLOAD_IMG cases.
                       mUpThread = new UpLoadThread(mImgAddList, url,  mHandler);
                       // 开始线程
                       mUpThread.start();
                       // 显示提示对话
                       showProgressDialog();
                   } else {
                       // 发送消息，无网络连接
                       mHandler.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
                   }
               }else{
                   // Signing without photos needs an explicit yes. Only the right button "是" calls
                   // signWithoutImages, while "否" and the dialog's close listener just dismiss it.
                   final GeneralDialogWithButton dialog = new GeneralDialogWithButton(this, R.style.Theme_GeneralDialog);
                   dialog.setContent("您还没有上传图片，是否确认签收?");
                   dialog.showLeftButton("否", new OnClickListener() {

                       @Override
                       public void onClick(View arg0) {
                           dialog.dismiss();
                       }
                   });
                   dialog.showRightButton("是", new OnClickListener() {

                       @Override
                       public void onClick(View arg0) {
                           dialog.dismiss();
                           signWithoutImages(taskId,weight);
                       }
                   });
                   dialog.dissmissDialog(new OnClickListener() {

                       @Override
                       public void onClick(View arg0) {
                           dialog.dismiss();
                       }
                   });
                   // Guards against showing the same confirmation dialog twice.
                   if (!dialog.isShowing()) {
                       dialog.show();
                   }
               }
                break;
            case R.id.rlayout_back:// 返回
                // Back closes the screen without signing.
                finish();
                break;
        }
    }

    // 方法集合
    private void CommonMethod() {
        // 结束提示对话框
        dismissProgressDialog();
        // 停止上传线程
        if (mUpThread != null) {
            // Both thread fields are interrupted and set to null, so the next signing attempt
            // always builds a fresh thread.
            mUpThread.interrupt();
            mUpThread = null;
        }

        // 停止获取数据线程
        if (mGetDataThread != null) {
            mGetDataThread.interrupt();
            mGetDataThread = null;
        }
    }

    // 无图片签收
    private void signWithoutImages(String taskId,String weight) {
        // 判断网络是否可用
        if (Tools.isNetworkConnected(this)) {
            // 获取数据线程为空或未在运行
            if (mGetDataThread == null
                    || !mGetDataThread.isRunning()) {
                // 获取数据线程不为空且仍存活
                if (mGetDataThread != null
                        && mGetDataThread.isAlive()) {
                    // A thread that reports not running but is still alive is interrupted and
                    // dropped before it is replaced.
                    mGetDataThread.interrupt();
                    mGetDataThread = null;
                }

                // 获取提交数据的URL地址
               String url = Config.getInstance()
                        .getURL_Sign(taskId, weight);

                // 创建获取数据线程
                mGetDataThread = new GetDataThread(this, mHandler,
                        url, new BaseData());

                // 显示提示对话框
                showProgressDialog();

                // 开启线程
                mGetDataThread.start();
            }
        } else {
            // 发送消息，网络无法连接
            mHandler.sendEmptyMessage(Constants.MSG_NET_NOT_CONNECTED);
        }
    }

    /** 显示进度对话框 */
    public void showProgressDialog() {
        // mDialog is created in init, so these calls do nothing if they run before init.
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /** 关闭进度对话框 */
    public void dismissProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    // 回调图片展示方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent leaves the photo list and thumbnails exactly as they were.
        if (data != null) {
            imArrayList = (ArrayList<ImageData>) data
                    .getSerializableExtra("ImageListAll");// 界面返回的已删除原有图片后的图片路径
            imgAddList = (ArrayList<String>) data
                    .getSerializableExtra("ImageListAdd");//界面返回的新增图片集合
            ArrayList<String> imgdelList= (ArrayList<String>) data
                    .getSerializableExtra("imgdelList");//界面返回的已删除图片集合

            // New paths are appended to the running list, then every occurrence of each deleted
            // path is removed. For example, [a, b] plus added [c] and deleted [a] gives [b, c].
            mImgAddList.addAll(imgAddList);
            if(imgdelList!=null && imgdelList.size()>0){
                mImgAddList.removeAll(imgdelList);
            }
            // Two or more paths show the first two as thumbnails. For example, three paths show a
            // and b with the text "共3张图片". One path hides the second view, and none hides both.
            if (mImgAddList != null && mImgAddList.size() >= 2) {
                // BitmapDrawable(String) decodes the image file at that path directly on the main
                // thread.
                Drawable drawable = new BitmapDrawable(mImgAddList.get(0));
                iv_first_img.setVisibility(View.VISIBLE);
                iv_second_img.setVisibility(View.VISIBLE);
                iv_first_img.setImageDrawable(drawable);
                Drawable drawable2 = new BitmapDrawable(mImgAddList.get(1));
                iv_second_img.setImageDrawable(drawable2);
                tv_total_number.setText("共" + mImgAddList.size() + "张图片");
            } else if (mImgAddList != null && mImgAddList.size() >= 1) {
                Drawable drawable = new BitmapDrawable(mImgAddList.get(0));
                iv_first_img.setVisibility(View.VISIBLE);
                iv_first_img.setImageDrawable(drawable);
                iv_second_img.setVisibility(View.GONE);
                tv_total_number.setText("共" + mImgAddList.size() + "张图片");
            } else {
                iv_first_img.setVisibility(View.GONE);
                iv_second_img.setVisibility(View.GONE);
                tv_total_number.setText("共0张图片");
            }
        }
    }
}
