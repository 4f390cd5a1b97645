/*
 * Stand-in for the camera QR scanner (com.zxing.activity.CaptureActivity), which cannot run
 * here: instead of decoding the camera picture, the driver types the code's text into a field
 * and confirms. Like the scanner, it returns RESULT_OK with the text as the one entry of the
 * ArrayList<String> extra "result" (its callers ask for kind "one": a single code).
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CaptureActivity extends Activity {

	private EditText mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCode = new EditText(this);
		mCode.setHint("二维码内容");
		layout.addView(mCode);
		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> result = new ArrayList<String>();
				result.add(mCode.getText().toString());
				Intent data = new Intent();
				data.putStringArrayListExtra("result", result);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(confirm);
		setContentView(layout);
	}
}
