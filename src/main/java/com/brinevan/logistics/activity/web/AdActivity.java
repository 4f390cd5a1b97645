package com.brinevan.logistics.activity.web;

import android.view.View;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

/**
 * Web page with a title bar showing the "title" extra and a back that closes it.
 */
public class AdActivity extends AbsWebActivity {

	@Override
	public void addJavascriptInterface() {
		findViewById(R.id.head).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.tv_title_content);
		tv.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.rlayout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
