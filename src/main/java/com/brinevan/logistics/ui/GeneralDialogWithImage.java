/*
 * Fills the dialog_withimage layout with an image, a main message, an optional second message and
 * two button arrangements. One is a single middle button; the other is the liner_bottom row, which
 * showBottom reveals while hiding the middle button. Use showLeftButton and showRightButton for
 * the two-button form, and showMiddleButton for the single one. Every method finds its view by id
 * on each call after the constructor has passed the layout to SetContentView.
 */
package com.brinevan.logistics.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

public class GeneralDialogWithImage extends PublicDialog {
	public GeneralDialogWithImage(Context context) {
		super(context);
		SetContentView(R.layout.dialog_withimage);
	}

	public GeneralDialogWithImage(Context context, int style) {
		super(context, style);
		SetContentView(R.layout.dialog_withimage);
	}

	/**
	 * The drawable is applied as the view's background, not its image source.
	 */
	public void setImage(int resource) {
		ImageView image = (ImageView) this.findViewById(R.id.iv_imageview);
		image.setBackgroundResource(resource);
	}

	public void setContent(CharSequence sTitle) {
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_dialog_content);
		tvTitle.setText(sTitle);
	}

	public void setContentTwo(CharSequence sTitle) {
		TextView tv_second_title = (TextView) this.findViewById(R.id.tv_second_title);
		// The second line is made visible only when text is given for it.
		tv_second_title.setVisibility(View.VISIBLE);
		tv_second_title.setText(sTitle);
	}

	/**
	 * Returns the same view that setContentTwo fills without changing its visibility, so callers
	 * can style it directly.
	 */
	public TextView getTextView() {
		TextView tv_second_title = (TextView) this.findViewById(R.id.tv_second_title);
		return tv_second_title;
	}

	/**
	 * 设置中间按钮文字及点击事件
	 * 
	 * @param sTitle
	 */
	public void showMiddleButton(CharSequence sTitle, View.OnClickListener onClickListener) {
		// This is the middle button, tv_button_text, which showBottom later hides.
		TextView btn_left = (TextView) this.findViewById(R.id.tv_button_text);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText(sTitle);
		btn_left.setOnClickListener(onClickListener);
	}

	public void showBottom() {
		// Hiding the middle button and showing the row together keeps the two button arrangements
		// from appearing at once.
		TextView btn_left = (TextView) this.findViewById(R.id.tv_button_text);
		LinearLayout liner_bottom = (LinearLayout) this.findViewById(R.id.liner_bottom);
		btn_left.setVisibility(View.GONE);
		liner_bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置取消按钮文字及点击事件
	 * 
	 * @param sTitle
	 */
	public void showLeftButton(CharSequence sTitle, View.OnClickListener onClickListener) {
		TextView btn_left = (TextView) this.findViewById(R.id.tv_cancle);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText(sTitle);
		btn_left.setOnClickListener(onClickListener);
	}

	/**
	 * 设置确定按钮文字及点击事件
	 * 
	 * @param sTitle
	 */
	public void showRightButton(CharSequence sTitle, View.OnClickListener onClickListener) {
		TextView btn_right = (TextView) this.findViewById(R.id.tv_sure);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(sTitle);
		btn_right.setOnClickListener(onClickListener);
	}

	/**
	 * 点击关闭dialog事件
	 * 
	 * @param onClick
	 */
	public void dissmissDialog(View.OnClickListener onClick) {
		// The whole liner_close container gets the listener, so a tap anywhere inside it counts.
		// Closing the dialog is left to the listener.
		LinearLayout tv_cancle_dialog = (LinearLayout) this.findViewById(R.id.liner_close);
		tv_cancle_dialog.setOnClickListener(onClick);
	}
}
