package com.brinevan.bgjxh.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brinevan.bgjxh.adapter.ImageListGridAdapter;
import com.brinevan.logistics.activity.AbsCameraOnlyActivity;
import com.brinevan.logistics.data.ThInfoData.ImageData;
import com.brinevan.logistics.plugin.activity.CameraOnlyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Photo list of a task. Entry 0 of the list is the add tile; every other entry is a file in the
 * app's picture folder. Confirming returns the images left, the ones added and the ones deleted.
 */
public class ImageListActivity extends Activity implements OnClickListener {

	/** Name of the app's picture folder; a path holding it is a local file. */
	public static final String PIC_BD = "bgjxh_pic";

	private ArrayList<ImageData> imageList;
	private ArrayList<String> addList = new ArrayList<String>();
	private ArrayList<String> delList = new ArrayList<String>();
	private ImageListGridAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imglist);

		imageList = (ArrayList<ImageData>) getIntent().getSerializableExtra("ImageList");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText(getIntent().getStringExtra("type"));
		findViewById(R.id.tv_outoback).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);

		GridView gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
		adapter = new ImageListGridAdapter(this, imageList, addList, delList);
		gv_imagelist.setAdapter(adapter);
		gv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add tile opens the photo screen.
				if (position == 0) {
					startActivityForResult(new Intent(ImageListActivity.this, CameraOnlyActivity.class), 100);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_outoback:
			finish();
			break;
		case R.id.tv_submit:
			Intent intent = new Intent();
			intent.putExtra("ImageListAll", new ArrayList<ImageData>(imageList.subList(1, imageList.size())));
			intent.putExtra("ImageListAdd", addList);
			intent.putExtra("imgdelList", delList);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			String filePath = data.getStringExtra("filePath");
			// type 0 is an album content Uri: its bytes are copied into the picture folder.
			if (data.getIntExtra("type", -1) == 0) {
				File file = new File(AbsCameraOnlyActivity.getPicDir(this), System.currentTimeMillis() + ".jpg");
				try {
					byte[] bytes = AbsCameraOnlyActivity.readStream(getContentResolver().openInputStream(Uri.parse(filePath)));
					FileOutputStream out = new FileOutputStream(file);
					out.write(bytes);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				filePath = file.getAbsolutePath();
			}
			imageList.add(new ImageData(filePath));
			addList.add(filePath);
			adapter.notifyDataSetChanged();
		}
	}
}
