/*
 * Fills the dialog_withbutton layout with a title, a message, optional left and right text buttons
 * and a close control. Every method looks up its view by id on each call, so each one depends on
 * the constructor having passed that layout to SetContentView.
 */
package com.brinevan.logistics.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

public class GeneralDialogWithButton extends PublicDialog {
	public GeneralDialogWithButton(Context context) {
		super(context);
		SetContentView(R.layout.dialog_withbutton);
	}

	public GeneralDialogWithButton(Context context, int style) {
		super(context, style);
		SetContentView(R.layout.dialog_withbutton);
	}

	/**
	 * The int is read as a string resource id, not as a number to print. It writes the same view
	 * as setContent(CharSequence).
	 */
	public void setContent(int resId) {
		TextView tvContent = (TextView) this.findViewById(R.id.tv_dialog_content);
		tvContent.setText(resId);
	}

	/**
	 * 设置标题
	 * 
	 * @param sTitle
	 */
	@Override
	public void setTitle(CharSequence sTitle) {
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(sTitle);
	}

	/**
	 * 设置提示内容
	 * 
	 * @param sTitle
	 */
	public void setContent(CharSequence sTitle) {
		TextView tvContent = (TextView) this.findViewById(R.id.tv_dialog_content);
		tvContent.setText(sTitle);
	}

	/**
	 * 设置左侧按钮文字及点击事件
	 * 
	 * @param sTitle
	 */
	public void showLeftButton(CharSequence sTitle, View.OnClickListener onClickListener) {
		// The button is made VISIBLE before it is filled, so it appears whatever visibility the
		// layout gives it.
		TextView btn_left = (TextView) this.findViewById(R.id.tv_button_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText(sTitle);
		btn_left.setOnClickListener(onClickListener);
	}

	/**
	 * 设置右侧按钮文字及点击事件
	 * 
	 * @param sTitle
	 */
	public void showRightButton(CharSequence sTitle, View.OnClickListener onClickListener) {
		TextView btn_right = (TextView) this.findViewById(R.id.tv_button_right);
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
		// This only attaches the listener; the dialog closes only if that listener dismisses it.
		TextView tv_cancle_dialog = (TextView) this.findViewById(R.id.tv_cancle_dialog);
		tv_cancle_dialog.setOnClickListener(onClick);
	}

	/**
	 * 隐藏关闭按钮
	 */
	public void invisible() {
		TextView tv_cancle_dialog = (TextView) this.findViewById(R.id.tv_cancle_dialog);
		// GONE, unlike INVISIBLE, also gives the control's space back to the layout.
		tv_cancle_dialog.setVisibility(View.GONE);
	}
}
