/*
 * Builds a dialog from the dialog_photo layout: a header that combines an image and text, plus
 * three clickable text buttons. Each setter looks up its view by id on every call and writes the
 * text and listener straight into it. A second call overwrites the earlier text and listener.
 */
package com.brinevan.logistics.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

public class GeneralDialogPhoto extends PublicDialog {

	public GeneralDialogPhoto(Context context) {
		super(context);
		SetContentView(R.layout.dialog_photo);
	}

	public GeneralDialogPhoto(Context context, int style) {
		super(context, style);
		SetContentView(R.layout.dialog_photo);
	}

	/**
	 * The image is set as the TextView's background, so the title text is drawn on top of the
	 * picture rather than beside it.
	 */
	public void setImage(int resource, CharSequence sTitle) {
		TextView imagePhoto = (TextView) this.findViewById(R.id.tv_photo_top);
		imagePhoto.setText(sTitle);
		imagePhoto.setBackgroundResource(resource);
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
	 * 设置第一个按钮的文字及事件
	 */
	public void showFirstButton(CharSequence sText, View.OnClickListener onClick) {
		TextView tv_first_text = (TextView) this.findViewById(R.id.tv_first_text);
		tv_first_text.setText(sText);
		tv_first_text.setOnClickListener(onClick);
	}

	/**
	 * 设置第二按钮的文字及事件
	 */
	public void showSecondButton(CharSequence sText, View.OnClickListener onClick) {
		TextView tv_second_text = (TextView) this.findViewById(R.id.tv_second_text);
		tv_second_text.setText(sText);
		tv_second_text.setOnClickListener(onClick);
	}

	/**
	 * 设置第三按钮的文字及事件
	 */
	public void showThreeButton(CharSequence sText, View.OnClickListener onClick) {
		TextView tv_three_text = (TextView) this.findViewById(R.id.tv_three_text);
		tv_three_text.setText(sText);
		tv_three_text.setOnClickListener(onClick);
	}
}
